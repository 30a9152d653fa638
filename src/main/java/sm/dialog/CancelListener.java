/*
 * Callback that `NoRestoreDialogFragment.onCancel` invokes with the cancelled fragment.
 */
package sm.dialog;

public interface CancelListener {
  public void onCancelled(androidx.fragment.app.DialogFragment dialog);
}
