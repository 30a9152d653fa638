/*
 * Dialog asking which browser should open the sign-in flow. The host activity must implement
 * BrowserSelectionListener. onAttach takes the listener and reads the account hint and title
 * resource that newInstance stored in the arguments. buildDialog fills a spinner from a
 * BrowserAdapter, and the positive button reports the chosen package through onAccountSelected.
 * onStart makes links in the message tappable, using a movement method that shows a toast when no
 * app can open a link.
 */
package oauth;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.sylalor.colornote.R;

import sm.dialog.NoRestoreDialogFragment;
import sm.log.ErrorReporter;
import sm.util.Toaster;

public class SignInDialog extends NoRestoreDialogFragment {
    BrowserSelectionListener callback;
    String accountHint;
    int title;

    public static SignInDialog newInstance(String accountHint, int titleRes) {
        SignInDialog dialog = new SignInDialog();
        Bundle b = new Bundle();
        b.putString("ACCOUNT_HINT", accountHint);
        b.putInt("TITLE", titleRes);
        dialog.setArguments(b);
        return dialog;
    }
    
    public static interface BrowserSelectionListener {
        void onAccountSelected(String accountHint, String appPackageName);
        FragmentActivity getHostActivity();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // The cast throws ClassCastException if the host activity does not implement the listener.
        callback = (BrowserSelectionListener) activity;
        
        Bundle b = getArguments();
        // Without arguments, accountHint stays null and title stays 0.
        if (b != null) {
            accountHint = b.getString("ACCOUNT_HINT");
            title = b.getInt("TITLE");
        }
    };

    @Override
    public Dialog createDialog() {
        return buildDialog(getActivity());
    }

    public Dialog buildDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_auth_browser, null);
        final Spinner spinner = view.findViewById(R.id.account_fields_spinner);
        // The adapter starts its browser loader on the host activity's loader manager.
        final BrowserAdapter adapter = new BrowserAdapter(callback.getHostActivity());
        spinner.setAdapter(adapter);
        
        final AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(title);
        b.setMessage(R.string.dialog_choose_browser_message);
        b.setPositiveButton(R.string.dialog_go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Position 0 is the null default entry. Choosing it picks the first loaded browser
                // at position 1 when one exists; otherwise a null package is passed on.
                BrowserAdapter.BrowserItem item = (BrowserAdapter.BrowserItem) spinner.getSelectedItem();
                if (item == null && adapter.getCount() > 1) {
                    item = adapter.getItem(1);
                    
                }
                String packageName = item == null ? null : item.info.packageName;
                callback.onAccountSelected(accountHint, packageName);
            }
        });
        b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the Cancel button through the fragment's onCancel handling.
                onCancel(dialog);
            }
        });
        b.setView(view);
        return b.create();
    }

    /**
     * Shows a toast instead of crashing when no activity can open a tapped link.
     */
    public static final class SafeLinkMovementMethod extends LinkMovementMethod {
        private static SafeLinkMovementMethod instance;
        
        @SuppressWarnings("hiding")
        public static SafeLinkMovementMethod getInstance () {
            if (instance == null) {
                instance = new SafeLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent (TextView widget, Spannable buffer, MotionEvent event) {
            try {
                // Link taps launch activities from inside onTouchEvent; catching the failure here
                // turns a missing handler into a toast and reports the touch as unhandled.
                return super.onTouchEvent(widget, buffer, event);
            } catch (ActivityNotFoundException e) {
                Toaster.makeText(widget.getContext(), R.string.oauth_token_failed_activity_not_found, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        try {
            // The lookup and cast are wrapped so that a missing or different message view is
            // reported instead of thrown.
            TextView message = ((TextView) getDialog().findViewById(android.R.id.message));
            message.setMovementMethod(SafeLinkMovementMethod.getInstance());
        } catch (Exception e) {
            ErrorReporter.defaultReport().error("BROWSER DIALOG MESSAGE SET LINK FAILED")
                           .exception(e)
                           .send();
        }
    }
}
