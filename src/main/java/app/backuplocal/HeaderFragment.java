/*
 * Shows a header view whose background follows theme color 5 and sets the action menu to MENU mode
 * with a click-label title. It enables the options menu but handles no item selections. Its
 * hideMenu and setMenu do nothing, and it reports a span count of 7.
 */
package app.backuplocal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylalor.colornote.R;

import app.icons.ColorTheme;
import app.gallarix.NoteToolbar;
import app.menu.MenuBuilder;
import app.menu.MenuItemListener;

public class HeaderFragment extends SelectableListFragment {
    ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns on the options-menu callbacks (prepare and item selected) for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the root view is kept so onThemeChanged can tint it.
        View v = inflater.inflate(R.layout.header_fragment, null);
        this.container = (ViewGroup) v;
        return v;
    }

    @Override
    protected void onThemeChanged(Context context, ColorTheme colorTheme) {
        int color = colorTheme.getColor(5);
        // Assumes onCreateView has already stored container.
        container.setBackgroundColor(color);
    }

    @Override
    public void showMenu(MenuBuilder menu) {
        menu.setListener(NoteToolbar.ToolbarMode.MENU);
        menu.getType();

        menu.setTitle(getString(R.string.click_label));
    }

    @Override
    public boolean onMenuItemSelected(int itemId, String menuItemTag, MenuItemListener.MenuSource menuSource) {
        // Every selection is reported as unhandled.
        return false;
    }

    @Override
    public void hideMenu(MenuBuilder menu) {

    }

    @Override
    public void setMenu(MenuBuilder menu) {

    }


    @Override
    public int getSpanCount() {
        return 7;
    }
}
