/*
 * Shows a one-line text prompt from the single_input_dialog layout and passes the trimmed text to
 * an InputCallback when OK is pressed; Cancel only closes it. Text set through setInitialText
 * before the dialog starts is placed in the field by onStart, which also shows the keyboard;
 * onStop hides it again.
 */
package com.sylalor.colornote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.sylalor.colornote.R;
import app.notify.ColorUtils;

public class SingleInputDialog extends AlertDialog {

    public interface InputCallback {
        void onSubmit(String name);
    }

    public SingleInputDialog(Context context, int headerRes, InputCallback callback) {

        super(context);

        setTitle(headerRes);
        setView(LayoutInflater.from(getContext()).inflate(R.layout.single_input_dialog ,null));
        this.callback = callback;
        // okListener and cancelListener are field initializers, which Java runs before this
        // constructor body, so both are already set here.
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(android.R.string.ok), okListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel), cancelListener);
    }

    EditText inputEdit;
    String text = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is looked up only after the layout is created; onStart and okListener rely on
        // it.
        inputEdit = findViewById(R.id.input_edit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start resets the field to the stored text, which is empty unless setInitialText was
        // called.
        inputEdit.setText(text);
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
        inputEdit.post(new Runnable() {
            @Override
            public void run() {
                ColorUtils.hideKeyboard(getContext(), inputEdit, true);
            }
        });
    }

    InputCallback callback;

    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A blank entry reaches the callback as an empty string.
            String name = inputEdit.getText().toString().trim();
            callback.onSubmit(name);
        }
    };

    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    };


    @Override
    public boolean onSearchRequested() {
        return false;
    }

    public void setInitialText(String text) {
        this.text = text;
    }
}
