package com.sylalor.colornote.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.icons.ColorTheme;
import app.layout.AppSettings;
import sm.navigation.BottomBarView;
import app.gallarix.BottomBarCradle;

public class FabBottomNavigationView extends BottomBarView {

    private BottomBarCradle backgroundDrawable;
    public FabBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundDrawable = new BottomBarCradle(context, true);
        ColorTheme theme = AppSettings.getColorTheme(context);
        int backgroundColor = theme.getUiColor(23);
        int curveColor = theme.getUiColor(24);
        backgroundDrawable.setTint(backgroundColor);
        backgroundDrawable.setTintColor(curveColor);
        setBackgroundDrawable(backgroundDrawable.getDrawable());
    }

    /**
     * Toggles the FAB and the cradle shape together. It returns early when the FAB is already
     * moving to the requested state.
     */
    public void updateFabForVisibility(boolean show, FloatingActionButton fabButton) {
        if (fabButton.o() && !show) {
            return;
        }
        if (fabButton.p() && show) {
            return;
        }
        if (fabButton.p()) {
            fabButton.l();
            backgroundDrawable.onFabHidden();
        } else {
            fabButton.t();
            backgroundDrawable.onFabShown();
        }
    }
}
