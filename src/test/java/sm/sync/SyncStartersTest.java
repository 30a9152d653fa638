/*
 * Checks which automatic triggers start the background sync service, and with which START_PARAM,
 * with one account signed up against a local SyncServer. Before each test the app's notes database
 * is closed, the server starts, the endpoints point at it, and device-a signs up through
 * TwoDeviceSyncTest's helper. After each test the server stops. startedSync waits for the next
 * service start the shadow application records. The side-menu test instead checks the exception
 * name stored as the sync error.
 */
package sm.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.data.NoteProvider;
import com.sylalor.colornote.data.SyncPrefs;
import com.sylalor.colornote.service.BackgroundSyncService;
import com.sylalor.colornote.service.DailySyncJobService;
import com.sylalor.colornote.sync.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.layout.ApiEndpoints;
import sm.error.InitializationException;
import syncserver.SyncServer;

/** The automatic starters of a background sync, with an account signed in on this device. */
@RunWith(RobolectricTestRunner.class)
public class SyncStartersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncServer server;

    @Before
    public void signIn() throws Exception {
        NoteProvider.closeDatabase();
        server = SyncServer.start();
        // Every request the app makes from here on, sign-in included, goes to this server.
        ApiEndpoints.setServer(server.uri());
        // A null database name makes device-a use the app's own notes database and event bus, so
        // the app's starters see this account.
        TwoDeviceSyncTest.signIn(new TwoDeviceSyncTest.Device("device-a", null), LoginMode.SIGNUP);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The START_PARAM of the sync service start that follows, waiting for background work. */
    private int startedSync() throws InterruptedException {
        // Polls every 10 ms for up to 10 s, idling the main looper so broadcasts and posted work
        // run. On timeout started is still null and assertNotNull fails. A start without the
        // START_PARAM extra reads as 0.
        long end = System.currentTimeMillis() + 10000;
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(started);
        assertEquals(BackgroundSyncService.class.getName(), started.getComponent().getClassName());
        return started.getIntExtra("START_PARAM", 0);
    }

    @Test
    public void powerConnectedAfterAFailedSyncStartsThePowerSync() throws Exception {
        // A sync error recorded first is the state in which a power-connected broadcast must start
        // the sync with param 4.
        SyncPrefs.saveSyncError(app, System.currentTimeMillis(), new IOException("offline"));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(4, startedSync());
    }

    /** In the app itself the sync stops at the licence check, in SyncService's own error path. */
    @Test
    public void sideMenuSyncEndsInTheLicenceErrorPath() {
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // Registers the service's binder for its component name, so a bind from the app reaches
        // this SyncService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncService.class), service.onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.sylalor.colornote");
        // Launched with the package's launch intent, then built, set up and made visible as a user
        // would open it.
        Main main = Robolectric.buildActivity(Main.class, launch).setup().visible().get();
        main.findViewById(R.id.primaryButton).performClick();
        // Each click is followed by idling, so its result is in place before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored error name is the simple class name of InitializationException.
        assertEquals(InitializationException.class.getSimpleName(), SyncPrefs.getSyncErrorExceptionName(app));
    }

    @Test
    public void dailyJobStartsTheDailySync() throws Exception {
        // Passes null job parameters, as the daily job test does; the daily path must start the
        // sync service with param 1.
        Robolectric.setupService(DailySyncJobService.class).onStartJob(null);
        assertEquals(1, startedSync());
    }
}
