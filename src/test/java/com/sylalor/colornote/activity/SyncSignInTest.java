package com.sylalor.colornote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylalor.colornote.R;
import com.sylalor.colornote.sync.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.store.IntentFactory;

/** Sign-in in the app itself: it stops where the licence check is, in the code's own error path. */
@RunWith(RobolectricTestRunner.class)
public class SyncSignInTest {

    @Test
    public void emailSignInEndsInTheLicenceErrorShownToTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        // The system binds the sync service for the screen.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), service.onBind(null));

        Intent signIn = IntentFactory.syncLoginIntent(app, false);
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class, signIn).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.emailField)).setText("pat@example.com");
        ((EditText) activity.findViewById(R.id.passwordField)).setText("secret");
        activity.findViewById(R.id.emailSigninButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = activity.findViewById(R.id.messageView);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString(), message.getText().toString().contains("InitializationException"));
    }
}
