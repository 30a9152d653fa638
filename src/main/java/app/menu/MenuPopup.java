package app.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.sylalor.colornote.R;

import sm.log.ErrorReporter;

/**
 * Builds on the appcompat MenuBuilder, whose use is lint-restricted outside the library.
 */
@SuppressLint("RestrictedApi")
public class MenuPopup extends androidx.appcompat.view.menu.MenuBuilder {
    public MenuPopup(Context context) {
        super(context);
    }

    @Override
    public MenuItem findItem(int id) {
        return super.findItem(id);
    }

    public void setPopupTitle(CharSequence charSequence) {
        setHeaderTitleInt(charSequence);
    }

    /**
     * x and y are passed to show unchanged. On a RuntimeException the menu is retried once without
     * its header. A second failure is reported and shown as a toast instead of being thrown.
     */
    public void showAt(View view, int x, int y) {
        final Context context = getContext();
        try {
            androidx.appcompat.view.menu.MenuPopupHelper m = new androidx.appcompat.view.menu.MenuPopupHelper(context, this);
            m.setAnchorView(view);
            m.show(x, y);
        } catch (RuntimeException e) {
            try {
                // retry without the header
                clearHeader();
                androidx.appcompat.view.menu.MenuPopupHelper m = new androidx.appcompat.view.menu.MenuPopupHelper(context, this);
                m.setAnchorView(view);
                m.show(x, y);
            } catch (RuntimeException e2) {
                ErrorReporter.defaultReport()
                        .severe()
                        .title("MENU_POPUP_HELPER")
                        .exception(e2)
                        .send();
                Toast.makeText(context, R.string.android_error_popup_window_message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
