/*
 * Takes the pending share whose id comes in the SHARE_ID extra, hands its subject and text to
 * ShareHelper as HTML, and closes without showing anything.
 */
package com.sylalor.colornote.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.sharing.ShareHelper;
import app.sharing.ShareHelper.PendingShare;

public class SendAsAttachment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        long id = intent.getLongExtra("SHARE_ID", 0);
        PendingShare share = ShareHelper.takePending(id);
        // A missing share is skipped, and null text is sent as an empty string.
        if (share != null) {
            ShareHelper.shareHtml(this, share.subject, share.text == null ? "" : share.text);
        }
        finish();
    }
}
