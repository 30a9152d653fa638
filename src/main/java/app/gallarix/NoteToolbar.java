/*
 * Declares what a note toolbar exposes: an anchor view, buttons by index, and a text field, plus a
 * menu/search mode enum.
 */
package app.gallarix;

import android.widget.EditText;

import com.sylalor.colornote.view.AnchorView;
import com.sylalor.colornote.view.MyImageButton;

public interface NoteToolbar {

    static enum ToolbarMode {
        MENU,
        SEARCH,
    }

    public AnchorView getAnchorView();

    public MyImageButton getButton(int i);

    public EditText getEditText();

}
