/*
 * Adds action-mode hooks to AppCompatCallback: supplying an ActionMode for a request, and notices
 * of its start and finish.
 */
package app.dialog;

import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.view.ActionMode;

public interface SupportCallbacks extends AppCompatCallback {
    ActionMode onWindowStartingSupportActionMode(ActionMode.Callback request);
    void onSupportActionModeStarted(ActionMode delegate);
    void onSupportActionModeFinished(ActionMode delegate);
}
