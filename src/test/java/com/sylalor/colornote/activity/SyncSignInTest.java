/*
 * Drives the app's sign-in from its launch screen under Robolectric, through the side menu's
 * account row to SyncActivity's email form. The shared helper binds a SyncService instance for the
 * screen and can swap that service's private appComponents container by reflection. It keeps the
 * Main activity in a field so a test can read the side menu afterwards. One test signs in with no
 * container and expects the exception text on the screen. The other starts a local SyncServer,
 * signs in through a container whose billing provider is null, and waits for a new note to reach
 * the server.
 */
package com.sylalor.colornote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteProvider;
import com.sylalor.colornote.sync.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.layout.ApiEndpoints;
import app.layout.AppRoot;
import app.layout.ServiceContainer;
import license.client.LicenseRpcFactory;
import sm.sync.LoginMode;
import sm.sync.TwoDeviceSyncTest;
import syncserver.SyncServer;

/** Sign-in in the app itself: it stops where the licence check is, in the code's own error path. */
@RunWith(RobolectricTestRunner.class)
public class SyncSignInTest {
    /**
     * Robolectric's application: the bind registration, the content resolver and the
     * started-activity checks all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by every signInOnTheScreen call, each call replacing it; the second test reads it
     * afterwards to check the side menu's account row.
     */
    private Main main;

    /**
     * From the app's start: the side menu's account row opens the sign-in screen, where the user
     * signs in. The service's job factories get the jobs container when one is given.
     */
    private SyncActivity signInOnTheScreen(String email, String password, ServiceContainer jobs) throws Exception {
        // The system binds the sync service for the screen.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // With null the service keeps its own container, which is how the first test reaches the
        // licence error.
        if (jobs != null) {
            // The container sits in a private field, so reflection replaces it after create() and
            // before onBind hands out the binder.
            Field field = SyncService.class.getDeclaredField("appComponents");
            field.setAccessible(true);
            field.set(service, jobs);
        }
        // Registers this service's binder for the component, so when the sign-in screen binds
        // SyncService it gets this very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), service.onBind(null));

        // Starting from the launcher intent opens Main as a tap on the app icon would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.sylalor.colornote");
        main = Robolectric.buildActivity(Main.class, launch).setup().visible().get();
        main.findViewById(R.id.primaryButton).performClick();
        // Idling runs what the primaryButton click posted, before the account row inside
        // premium_banner is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.premium_banner).findViewById(R.id.clickArea).performClick();
        // The click only records the started activity; the test reads that intent and builds
        // SyncActivity from it itself.
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), signIn.getComponent().getClassName());

        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class, signIn).setup().get();
        // Lets work posted during setup, such as a service connection callback, run before the
        // fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.emailField)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordField)).setText(password);
        activity.findViewById(R.id.emailSigninButton).performClick();
        // The result views are read only after the work posted by the sign-in click has run.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void emailSignInEndsInTheLicenceErrorShownToTheUser() throws Exception {
        // A null container leaves the service's own factories in place, so sign-in reaches the
        // licence check and fails there.
        SyncActivity activity = signInOnTheScreen("pat@example.com", "secret", null);

        TextView message = activity.findViewById(R.id.messageView);
        assertEquals(View.VISIBLE, message.getVisibility());
        // The message text is also the assertion's failure text, so a failure shows what the
        // screen actually said.
        assertTrue(message.getText().toString(), message.getText().toString().contains("InitializationException"));
    }

    @Test
    public void signInBehindTheLicenceShowsInTheSideMenuWhoseSyncThenSyncs() throws Exception {
        NoteProvider.closeDatabase();
        // The server is stopped in finally so a failed assertion does not leave it running.
        SyncServer server = SyncServer.start();
        try {
            // Points the app's API calls at this local server's URI.
            ApiEndpoints.setServer(server.uri());
            // Another device signs up first through the shared two-device helper, in its own
            // database file.
            TwoDeviceSyncTest.signIn(new TwoDeviceSyncTest.Device("other-device", "other.db"), LoginMode.SIGNUP);
            // Behind the licence check: a container without the licence factory.
            SyncActivity screen = signInOnTheScreen("ann@example.com", "secret", new ServiceContainer(AppRoot.instance) {
                @Override
                public Context getContext() {
                    return app;
                }

                @Override
                public synchronized LicenseRpcFactory getBillingProvider() {
                    return null;
                }
            });
            // Signed in, the screen runs the first sync and closes.
            TwoDeviceSyncTest.await(screen::isFinishing);
            assertTrue(AppHolder.isSignedIn(app));
            // Main is the same activity that opened the sign-in screen, so its account row shows
            // the signed-in email without being rebuilt.
            TextView row = main.findViewById(R.id.premium_banner).findViewById(R.id.messageText);
            assertEquals("ann@example.com", row.getText().toString());

            ContentValues note = new ContentValues();
            note.put("type", 0);
            note.put("note_type", NoteColumns.TYPE.NOTE);
            note.put("color_index", 1);
            note.put("title", "Shopping");
            note.put("note", "milk");
            app.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, note);
            // After the insert the test clicks the fab and then polls the server until its first
            // account reports one note.
            main.findViewById(R.id.fab).performClick();
            // Integer.valueOf(1).equals avoids a NullPointerException while notes_count is still
            // absent from the account state.
            TwoDeviceSyncTest.await(() -> Integer.valueOf(1).equals(server.accountState(server.accounts.get(0)).get("notes_count")));
        } finally {
            server.stop();
        }
    }
}
