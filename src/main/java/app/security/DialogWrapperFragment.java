package app.security;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

/**
 * This class is used as a fragment to show a dialog.
 * <p>
 * Usage:
 * <code>
 *     DialogWrapperFragment.newInstance(dialog, listener).show(fragmentManager, tag);
 * </code>
 *
 * Any cancel or dismiss listener that was initially assigned to the dialog is removed. Cancel
 * events of the fragment are forwarded to the listener passed to newInstance, which can be null.
 */
public class DialogWrapperFragment extends DialogFragment
{
    private Dialog dialog = null;
    private DialogInterface.OnCancelListener cancelListener = null;

    public static DialogWrapperFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener)
    {
        DialogWrapperFragment fragment = new DialogWrapperFragment();
        Dialog dialogParam = Preconditions.checkNotNull(dialog, "Cannot display null dialog");

        dialogParam.setOnCancelListener(null);
        dialogParam.setOnDismissListener(null);
        fragment.dialog = dialogParam;
        if(cancelListener!= null)
            fragment.cancelListener = cancelListener;
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if(this.cancelListener != null)
            this.cancelListener.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if(this.dialog == null)
            setShowsDialog(false);

        return this.dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        super.show(manager, tag);
    }
}
