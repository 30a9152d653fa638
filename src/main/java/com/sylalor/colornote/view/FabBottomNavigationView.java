/*
 * BottomNavigationView whose background is a cradle drawable for a floating action button, tinted
 * with two ColorTheme colors. updateFabForVisibility shows or hides the FAB and the cradle
 * together, so the bar's curve follows the button.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.icons.ColorTheme;
import app.layout.AppSettings;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import app.gallarix.BottomBarCradle;

public class FabBottomNavigationView extends BottomNavigationView {

    private BottomBarCradle backgroundDrawable;
    public FabBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundDrawable = new BottomBarCradle(context, true);
        ColorTheme theme = AppSettings.getColorTheme(context);
        int backgroundColor = theme.getColor(23);
        int curveColor = theme.getColor(24);
        backgroundDrawable.setTint(backgroundColor);
        backgroundDrawable.setTintColor(curveColor);
        setBackgroundDrawable(backgroundDrawable.getDrawable());
    }

    public void updateFabForVisibility(boolean show, FloatingActionButton fabButton) {
        // The two early returns skip the call when the FAB is already shown or hidden as
        // requested, or is already on its way there. Otherwise it is switched to the other state.
        // Example: show true while the FAB is hiding means show() is called.
        if (fabButton.isOrWillBeHidden() && !show) {
            return;
        }
        if (fabButton.isOrWillBeShown() && show) {
            return;
        }
        if (fabButton.isOrWillBeShown()) {
            fabButton.hide();
            backgroundDrawable.hide();
        } else {
            fabButton.show();
            backgroundDrawable.show();
        }
    }
}
