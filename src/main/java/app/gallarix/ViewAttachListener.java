/*
 * Callback pair for a view being attached to or detached from a window.
 */
package app.gallarix;

import android.view.View;

public interface ViewAttachListener {
    public void onViewAttachedToWindow(View view);
    public void onViewDetachedFromWindow(View view);
}
