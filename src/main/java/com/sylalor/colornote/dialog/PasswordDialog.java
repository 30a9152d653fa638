/*
 * Shows a password prompt, built from the password_dialog layout, that closes only when the
 * caller's InputValidator accepts the entry. The constructor fills the title, header and info
 * texts, shows or hides the confirmation row and registers the buttons. onStart then replaces the
 * OK button's click handler, so AlertDialog no longer closes on OK by itself. That handler trims
 * the input, requires both fields to match when confirmation is on, and then either dismisses or
 * shakes and clears the input. The soft keyboard is shown on start and hidden on stop.
 */
package com.sylalor.colornote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.sylalor.colornote.R;
import app.gallarix.DebouncedClickListener;
import app.notify.ColorUtils;

public class PasswordDialog extends AlertDialog {

    private TextView infoText;
    private View confirmRow;
    private TextView headerText;
    private EditText confirmEdit;
    private boolean requireMatch;

    private EditText inputEdit;

    private InputValidator validator;

    /**
     * Receives the trimmed input. Returning true closes the dialog; returning false clears the
     * field for another try.
     */
    public interface InputValidator {
        boolean validate(String text);
    }

    public PasswordDialog(Context context, InputValidator validator, int dialogTitle, int hint, int infoRes, boolean showCancel, boolean confirmInput) {
        super(context);

        setTitle(dialogTitle);
        setIcon(0);

        View view =  LayoutInflater.from(getContext()).inflate(R.layout.password_dialog,null);

        setView(view);

        inputEdit = view.findViewById(R.id.edit_input_0);
        confirmEdit = view.findViewById(R.id.edit_input_2);
        infoText = view.findViewById(R.id.text_info);
        confirmRow = view.findViewById(R.id.confirm_row);
        headerText = view.findViewById(R.id.password_dialog_header_text);

        // The hint resource fills the header text view, and 0 hides that view. infoRes works the
        // same way for the info text.
        if (hint != 0) {
            headerText.setText(hint);
        } else {
            headerText.setVisibility(View.GONE);
        }
        if (infoRes != 0) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(infoRes);
        } else {
            infoText.setVisibility(View.GONE);
        }

        this.validator = validator;

        // Placeholder listener so that the OK button exists. onStart swaps in the real handler,
        // which also bypasses AlertDialog's automatic dismiss.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        if (showCancel) {
            setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Calls cancel() rather than dismiss(), so OnCancelListeners such as a hosting
                    // DialogFragment are notified.
                    cancel();
                }
            });
        }

        requireMatch = confirmInput;
        if (requireMatch) {
            confirmEdit.setVisibility(View.VISIBLE);
            confirmRow.setVisibility(View.VISIBLE);
        } else {
            confirmEdit.setVisibility(View.GONE);
            confirmRow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Own click handler so the dialog only closes on accepted input
        Button positiveButton = getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                // Surrounding spaces are dropped, so " abc " and "abc" are treated the same, and a
                // blank entry arrives as an empty string.
                String password = inputEdit.getText().toString().trim();
                if (requireMatch) {
                    String confirm = confirmEdit.getText().toString().trim();
                    // On a mismatch both fields shake and a toast is shown. The validator is not
                    // called, and neither field is cleared.
                    if (!password.equals(confirm)) {
                        Animation animation;
                        animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                        inputEdit.startAnimation(animation);

                        animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                        confirmEdit.startAnimation(animation);

                        if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.dialog_password_mismatch, Toast.LENGTH_LONG).show();
                        }
                        return;
                    }
                }
                // Accepted input dismisses rather than cancels, so cancel listeners are not
                // notified. Rejected input clears only the first field.
                if (validator.validate(password)) {
                    dismiss();
                } else {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
                    inputEdit.startAnimation(animation);
                    inputEdit.setText("");
                }
            }
        });

        // Each start begins with an empty first field. The posted call shows the keyboard on a
        // later pass of the UI thread, once the field has focus.
        inputEdit.setText("");
        inputEdit.requestFocus();
        getWindow().setSoftInputMode(
                        WindowManager.LayoutParams
                                .SOFT_INPUT_STATE_VISIBLE);
        inputEdit.post(new Runnable() {
            @Override
            public void run() {
                ColorUtils.showKeyboard(getContext(), inputEdit);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding the keyboard is posted too, so it runs after the stop has finished.
        inputEdit.post(new Runnable() {
            @Override
            public void run() {
                ColorUtils.hideKeyboard(getContext(), inputEdit, true);
            }
        });
    }

    /**
     * Returning false keeps the search key from opening search while the prompt is up.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
