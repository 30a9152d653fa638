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

/** Sign-in in the app itself: it stops where the licence check is, in the code's own error path. */
@RunWith(RobolectricTestRunner.class)
public class SyncSignInTest {

    @Test
    public void emailSignInEndsInTheLicenceErrorShownToTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        // The system binds the sync service for the screen.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), service.onBind(null));

        // From the app's start: the side menu's account row opens the sign-in screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.sylalor.colornote");
        Main main = Robolectric.buildActivity(Main.class, launch).setup().visible().get();
        main.findViewById(R.id.primaryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.premium_banner).findViewById(R.id.clickArea).performClick();
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), signIn.getComponent().getClassName());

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
