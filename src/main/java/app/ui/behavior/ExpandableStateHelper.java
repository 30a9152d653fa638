/*
 * Keeps an expanded flag and a component id hint for a view that implements Expandable, and
 * round-trips both through a Bundle under the keys "expanded" and "expandedComponentIdHint". When
 * restoreState finds the view expanded, it asks a CoordinatorLayout parent to re-run its dependent
 * views.
 */
package app.ui.behavior;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class ExpandableStateHelper {
    private final View hostView;
    private boolean expanded = false;
    private int expandedComponentIdHint = 0;

    public ExpandableStateHelper(Expandable host) {
        // The host must also be a View, or this cast throws ClassCastException.
        this.hostView = (View) host;
    }

    private void notifyParentLayout() {
        ViewParent parent = hostView.getParent();
        // Parents other than CoordinatorLayout are not notified.
        if (parent instanceof CoordinatorLayout)
        {
            ((CoordinatorLayout)parent).dispatchDependentViewsChanged(hostView);
        }
    }

    public void restoreState(Bundle savedState) {
        // savedState must be non-null, and missing keys fall back to false and 0.
        expanded = savedState.getBoolean("expanded", false);
        expandedComponentIdHint = savedState.getInt("expandedComponentIdHint", 0);
        if (expanded)
        {
            notifyParentLayout();
        }
    }

    public Bundle saveState() {
        Bundle result = new Bundle();
        result.putBoolean("expanded", expanded);
        result.putInt("expandedComponentIdHint", expandedComponentIdHint);
        return result;
    }

    public int getExpandedComponentIdHint() {
        return expandedComponentIdHint;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpandedComponentIdHint(int id) {
        expandedComponentIdHint = id;
    }
}
