/*
 * Copies the text of the pending share named by the SHARE_ID extra to the clipboard, confirms with
 * a toast and closes at once.
 */
package com.sylalor.colornote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sylalor.colornote.R;
import sm.log.ErrorReporter;
import app.sharing.ShareHelper;
import app.sharing.ShareHelper.PendingShare;
import sm.util.Toaster;

public class SendToClipboard extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            // A missing extra reads as id 0; the copy and toast run only when both the share and
            // the clipboard service exist.
            long id = intent.getLongExtra("SHARE_ID", 0);
            PendingShare share = ShareHelper.takePending(id);
            ClipboardManager clipboardManager;
            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (share != null && clipboardManager != null) {
                clipboardManager.setText(share.text);
                Toaster.makeText(this, R.string.toaster_copied_to_clipboard, Toast.LENGTH_LONG).show();
            }
        } catch  (IllegalStateException e) {
            ErrorReporter.defaultReport().title("SendToClipboard")
                    .message(e.getMessage())
                    .send();
        }
        finish();
    }
}
