/*
 * Receives the OAuth redirect URI, checks it, and forwards it to the screen named by its path. A
 * URI is accepted only when its scheme is the app's redirect scheme and its state parameter
 * matches the token held by OAuthSessionStore. Otherwise the activity logs, may send a report and
 * show an expired-request toast, and then finishes. Each accepted redirect starts the target
 * activity with the original URI as its data and then finishes, so this activity never stays on
 * screen.
 */
package com.sylalor.colornote.oauth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.AccountSettings;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.activity.SyncActivity;

import oauth.OAuthSessionStore;
import sm.log.ErrorReporter;
import sm.util.Toaster;
import app.notify.DebugLog;

public class RedirectOauthReceiverActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data == null || !"com.googleusercontent.apps.YOUR_CLIENT_ID".equals(data.getScheme())) {
            ColorNote.logWarning("Invalid Ouath redirect data");
            if (data != null) {
                ColorNote.logWarning("Redirect Data : " + data.toString());
            }
            finish();
            return;
        }

        String state = data.getQueryParameter("state");
        // A state mismatch means the response does not belong to the stored request, and the
        // stored state is attached to the report for comparison.
        if (!OAuthSessionStore.getInstance(this).matchesStoredToken(state)) {
            ColorNote.logWarning("Response received for unknown request with state " + state);
            ErrorReporter.defaultReport()
                    .title("UNKNOWN GOOGLE AUTH REQUEST")
                    .message("" + OAuthSessionStore.getInstance(this).getState())
                    .send();

            Toaster.makeText(this, R.string.expired_request, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        String path = data.getPath();
        if ("/account_settings".equals(path)) {
            final Intent redirect = new Intent(this, AccountSettings.class);
            redirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            redirect.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            redirect.setData(getIntent().getData());
            startActivity(redirect);
            finish();
        } else if ("/main".equals(path)) {
            final Intent redirect = new Intent(this, Main.class);
            redirect.setAction("note.sylalor.intent.action.OAUTH");
            redirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            redirect.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            redirect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            redirect.setData(getIntent().getData());
            startActivity(redirect);
            finish();
        } else {
            // Any other path, including a null one, falls back to SyncActivity, and only paths
            // other than /sync_activity are logged.
            if (!"/sync_activity".equals(path)) {
                DebugLog.log("invalid oauth redirect path : " + path);
            }
            final Intent redirect = new Intent(this, SyncActivity.class);
            redirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            redirect.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            redirect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            redirect.setData(getIntent().getData());
            startActivity(redirect);
            finish();
        }
    }
}
