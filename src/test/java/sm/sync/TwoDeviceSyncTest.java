/*
 * Runs sync scenarios between two Device containers signed in to one account on a local
 * SyncServer. Most tests call the auth and sync jobs directly; the account screen tests drive the
 * app's real activities. Each Device subclasses the app's ServiceContainer and supplies its own
 * device id, its own notes database when given a name, a private event bus, no licence factory,
 * and an HTTP stack that records every request body. setUp starts the server and points the
 * endpoints at it. Each test then calls signInBoth first, edits rows directly in each device's
 * database, syncs, and compares rows or the server's device and account lists.
 */
package sm.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.AccountSettings;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.activity.SyncActivity;

import com.sylalor.colornote.data.NoteDatabaseManager;
import com.sylalor.colornote.data.NoteProvider;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.oauth.RedirectOauthReceiverActivity;
import com.sylalor.colornote.sync.errors.AuthRequired;
import com.sylalor.colornote.sync.errors.UnsupportedClientVersion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import app.layout.ApiEndpoints;
import app.layout.AppRoot;
import app.layout.ServiceContainer;
import app.sync.job.AuthJob;
import app.sync.job.AuthJobCallback;
import app.sync.job.AuthJobParams;
import app.sync.job.JobRequest;
import app.sync.job.SyncJob;
import app.sync.job.SyncJobListener;
import license.client.LicenseRpcFactory;
import net.jalvovia.HttpStack;
import signin.GoogleSignIn;
import sm.util.io.Streams;
import sm.database.DatabaseConnection;
import sm.database.DatabaseTransaction;
import sm.job.SyncJobResult;
import syncserver.SyncMethods;
import syncserver.SyncServer;

/**
 * Two devices signed in to one account on the sync server's stand-in, behind the licence check:
 * their containers have no licence factory, the path the job factories allow.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoDeviceSyncTest {
    private SyncServer server;
    private Device a;
    private Device b;
    /**
     * Set by openAccountScreen and read later by the sign-out test to check the side menu built
     * before sign-out.
     */
    private Main main;

    /**
     * A device: its device id, its notes database (the app's own one when dbName is null) and a
     * record of what it sent.
     */
    public static class Device extends ServiceContainer {
        final String id;
        /**
         * null means the app's own notes database and event bus; any other name means a separate
         * database file, opened lazily.
         */
        final String dbName;
        /**
         * Every request body this device sends, decoded as UTF-8 and appended in order; nothing
         * ever clears it.
         */
        final List<String> sent = new ArrayList<>();
        private NoteDatabaseManager db;
        private HttpStack stack;
        /**
         * This device's own bus, posting to the main looper, used in place of the app's whenever
         * dbName is set.
         */
        private final EventRegistry events = new EventRegistry(new Handler(Looper.getMainLooper()));

        public Device(String id, String dbName) {
            super(AppRoot.instance);
            this.id = id;
            this.dbName = dbName;
        }

        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public synchronized NoteDatabaseManager getNoteDatabase() {
            if (dbName == null) {
                return super.getNoteDatabase();
            }
            if (db == null) {
                db = new NoteDatabaseManager(new NoteProvider.DatabaseHelper(getContext(), dbName));
            }
            return db;
        }

        /** Another device is another phone: its account events don't reach this app's screens. */
        @Override
        public EventRegistry getEventBus() {
            return dbName == null ? super.getEventBus() : events;
        }

        @Override
        public Callable<String> getDeviceIdProvider() {
            return () -> id;
        }

        @Override
        public synchronized LicenseRpcFactory getBillingProvider() {
            return null;
        }

        @Override
        public synchronized HttpStack getSession() {
            if (stack == null) {
                HttpStack real = super.getSession();
                stack = request -> {
                    sent.add(new String(Streams.readAll(request.body.openStream()), "UTF-8"));
                    return real.execute(request);
                };
            }
            return stack;
        }
    }

    /**
     * Both callbacks ignore every outcome; the tests read the value that call() returns, or the
     * exception it throws.
     */
    private static final AuthJobCallback AUTH = new AuthJobCallback() {
        public void onResult(Object result) { }
        public void onFailure(Exception exception) { }
        public void onCancel() { }
    };

    private static final SyncJobListener SYNC = new SyncJobListener() {
        public void onResult(Object result) { }
        public void onFailure(Exception exception) { }
        public void onCancel() { }
        public void onError(AuthRequired exception) { }
        public void onError(UnsupportedClientVersion exception) { }
    };

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start();
        ApiEndpoints.setServer(server.uri());
    }

    /** Signs up on device a, whose notes are in aDb, and logs in on b. */
    private void signInBoth(String aDb) throws Exception {
        // With aDb null, device a is the app itself, so the app's open database is closed before
        // sign-in.
        if (aDb == null) {
            NoteProvider.closeDatabase();
        }
        a = new Device("device-a", aDb);
        b = new Device("device-b", "b.db");
        // Sign-up must come first, because b logs in with the same email and password to the
        // account that a created.
        signIn(a, LoginMode.SIGNUP);
        signIn(b, LoginMode.LOGIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Public and static so SyncStartersTest can sign a device in. It runs the auth job on the
     * calling thread with a fresh job id.
     */
    public static void signIn(Device d, LoginMode mode) throws Exception {
        AuthJobParams params = new AuthJobParams(UUID.randomUUID(), AccountType.EMAIL, mode,
                new EmailCredential("ann@example.com", "secret"));
        AuthJob.create(params, d, AUTH).call();
    }

    private static SyncJobResult sync(Device d) throws Exception {
        // Runs a manual sync job on the calling thread with a fresh id and returns its result,
        // statistics included.
        return SyncJob.create(new JobRequest(UUID.randomUUID(), "manual", null, false), d, SYNC).call();
    }

    /**
     * Writes straight into the notes table inside a transaction, not through the content provider,
     * and returns the new row id. Both dates are fixed at 1000, and close runs whether or not the
     * insert throws.
     */
    private static long insertNote(Device d, String title, String text) throws Exception {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("note", text);
        v.put("type", 0);
        v.put("note_type", 0);
        v.put("color_index", 1);
        v.put("created_date", 1000L);
        v.put("modified_date", 1000L);
        DatabaseTransaction tx = d.getDatabaseFactory().beginTransaction();
        try {
            return tx.insert("notes", null, v);
        } finally {
            tx.close();
        }
    }

    /**
     * Changes every row whose column equals value, and v is modified in place. Setting dirty and a
     * current modified_date is what the tests rely on to have the next sync of that device send
     * the change.
     */
    private static void update(Device d, String column, String value, ContentValues v) throws Exception {
        v.put("dirty", 1);
        v.put("modified_date", System.currentTimeMillis());
        DatabaseTransaction tx = d.getDatabaseFactory().beginTransaction();
        try {
            tx.update("notes", v, column + " = ?", new String[]{value});
        } finally {
            tx.close();
        }
    }

    /** "title|note|active_state" of every note, ordered by title and text. */
    private static List<String> notes(Device d) throws Exception {
        List<String> rows = new ArrayList<>();
        DatabaseConnection c = d.getDatabaseFactory().openConnection();
        try {
            // Ordering by title and then note makes the lists from two devices comparable with
            // equals.
            Cursor cursor = c.rawQuery("SELECT title, note, active_state FROM notes ORDER BY title, note", null);
            while (cursor.moveToNext()) {
                // Each row becomes, for example, Shopping|milk, eggs|0.
                rows.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getInt(2));
            }
            cursor.close();
        } finally {
            c.close();
        }
        return rows;
    }

    @Test
    public void noteTravelsEncryptedToTheOtherDevice() throws Exception {
        signInBoth("a.db");
        insertNote(a, "Shopping", "milk, eggs");
        SyncJobResult up = sync(a);
        // checkin counts notes sent up. The recorded wire text must name the AES128_CBC_PKCS5
        // cipher and contain neither the title nor the text in clear.
        assertEquals(1, up.statistics.checkin);
        String wire = String.join("\n", a.sent);
        assertTrue(wire.contains("AES128_CBC_PKCS5"));
        assertFalse(wire.contains("milk"));
        assertFalse(wire.contains("Shopping"));

        SyncJobResult down = sync(b);
        // checkout counts notes b took down.
        assertEquals(1, down.statistics.checkout);
        assertEquals(Collections.singletonList("Shopping|milk, eggs|0"), notes(b));
    }

    @Test
    public void editsOnBothSidesKeepBothTextsAndDeleteReachesTheOtherSide() throws Exception {
        signInBoth("a.db");
        insertNote(a, "Plan", "draft");
        // Both devices hold the same synced note before each side edits it.
        sync(a);
        sync(b);
        ContentValues mine = new ContentValues();
        mine.put("note", "from a");
        update(a, "title", "Plan", mine);
        ContentValues theirs = new ContentValues();
        theirs.put("note", "from b");
        update(b, "title", "Plan", theirs);
        // a's edit reaches the server first, so b's sync meets a changed server copy of a row it
        // also changed, and it reports one conflict.
        sync(a);
        SyncJobResult conflict = sync(b);
        assertEquals(1, conflict.statistics.conflict);
        // a syncs again to take down what b's conflict produced; both sides then hold two Plan
        // rows, one for each text.
        sync(a);
        assertEquals(notes(a), notes(b));
        assertEquals(2, notes(b).size());

        ContentValues deleted = new ContentValues();
        deleted.put("active_state", NoteQuery.STATE_DELETED);
        // Deletion is a state change marked dirty, not a row removal, so b keeps the row with the
        // deleted state.
        update(a, "note", "from b", deleted);
        sync(a);
        sync(b);
        assertTrue(notes(b).contains("Plan|from b|" + NoteQuery.STATE_DELETED));
    }

    @Test
    public void rebuiltRepositoryOnTheServerMakesTheDeviceSendItsNotesAgain() throws Exception {
        signInBoth("a.db");
        insertNote(a, "Kept", "local copy");
        sync(a);
        // Rebuilds the server's store for the first account. a's next sync must send its note
        // again, counting one checkin.
        server.syncMethods.rebuild(server.accounts.get(0));
        assertEquals(1, sync(a).statistics.checkin);
        sync(b);
        assertEquals(Collections.singletonList("Kept|local copy|0"), notes(b));
    }

    /** Runs the main looper until the background work makes the condition true (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idling plus a 10 ms sleep; the final assertTrue fails the test if
        // the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The account screen as the user of the app (device a) reaches it: through the side menu's account row. */
    private ActivityController<AccountSettings> openAccountScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.sylalor.colornote");
        // Kept in the main field so a later test can check how this Main's side menu changes.
        main = Robolectric.buildActivity(Main.class, launch).setup().visible().get();
        main.findViewById(R.id.primaryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = main.findViewById(R.id.premium_banner);
        // The side menu's row must show the email signed in on device a.
        assertEquals("ann@example.com", ((TextView) row.findViewById(R.id.messageText)).getText().toString());
        row.findViewById(R.id.clickArea).performClick();
        // Building SyncActivity from the intent the row click started is what starts
        // AccountSettings, whose intent is taken next.
        Robolectric.buildActivity(SyncActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        return Robolectric.buildActivity(AccountSettings.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Idles so the dialog shows, presses the positive button of the latest dialog, then idles
     * again so the result runs.
     */
    private static void confirmDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The browser sign-in started on the account screen: the browser picked in the dialog ends on
     * the redirect, which the system hands to the receiver, and it back to the screen.
     */
    private static void browserSignIn(ActivityController<AccountSettings> screen) {
        Application app = RuntimeEnvironment.getApplication();
        confirmDialog();
        Intent redirect = shadowOf(app).getNextStartedActivity();
        // The redirect must resolve to the receiver activity through the manifest, as the system
        // would route it.
        assertEquals(RedirectOauthReceiverActivity.class.getName(), app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        Robolectric.buildActivity(RedirectOauthReceiverActivity.class, redirect).setup();
        // The intent the receiver starts goes to the screen that is already open through
        // newIntent, not to a new activity.
        screen.newIntent(shadowOf(app).getNextStartedActivity());
    }

    private SyncServer.Device serverDevice(String id) {
        // Holds the server's monitor while walking its device list; returns null when no device
        // has that id.
        synchronized (server) {
            for (SyncServer.Device device : server.devices) {
                if (device.id.equals(id)) {
                    return device;
                }
            }
            return null;
        }
    }

    @Test
    public void deviceWipedFromTheAccountScreenClearsItselfOnItsNextSync() throws Exception {
        signInBoth(null);
        AccountSettings screen = openAccountScreen().get();
        ListView devices = screen.findViewById(R.id.account_settings_devices);
        // The device list fills in the background and must show both devices before one is picked.
        await(() -> devices.getAdapter() != null && devices.getAdapter().getCount() == 2);
        String idB = b.getSyncService().deviceId();
        // Each row's text ends with its device id, so b's row is picked whichever position it has.
        int position = devices.getAdapter().getItem(0).toString().endsWith(idB) ? 0 : 1;
        devices.performItemClick(null, position, 0);
        confirmDialog();
        // The wipe must reach the server's record of b before b syncs.
        await(() -> serverDevice(idB).state == SyncMethods.STATE_WIPE);

        // The sync runs on its own thread while this thread keeps idling the main looper, so any
        // work the sync posts there can run.
        Future<SyncJobResult> run = Executors.newSingleThreadExecutor().submit(() -> sync(b));
        while (!run.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        try {
            // A wiped device's sync must fail with a StorageException, after which the server no
            // longer lists b.
            run.get();
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof StorageException);
        }
        assertNull(serverDevice(idB));
    }

    @Test
    public void signOutOnTheAccountScreenClearsTheAppsAccountAndEndsTheSession() throws Exception {
        signInBoth(null);
        AccountSettings screen = openAccountScreen().get();
        screen.findViewById(R.id.account_settings_logout).performClick();
        await(screen::isFinishing);
        assertFalse(AppHolder.isSignedIn(screen));
        // Main's side menu, built before, shows the change.
        TextView row = main.findViewById(R.id.premium_banner).findViewById(R.id.messageText);
        // The side menu row built before sign-out must switch from the email to this string.
        await(() -> main.getString(R.string.nb_labels_nb_trashed_description_no_labels).equals(row.getText().toString()));
        DatabaseConnection c = a.getDatabaseFactory().openConnection();
        try {
            // a's own database holds no active account any more.
            assertNull(new AccountManager().findActiveAccount(c));
        } finally {
            c.close();
        }
        // Only b is still registered, and b can still sync.
        assertEquals(1, server.devices.size());
        assertNotNull(sync(b));
    }

    @Test
    public void disconnectOnTheAccountScreenKeepsTheNotesAndEndsTheSession() throws Exception {
        signInBoth(null);
        insertNote(a, "Kept", "here");
        AccountSettings screen = openAccountScreen().get();
        screen.findViewById(R.id.account_settings_disconnect).performClick();
        await(screen::isFinishing);
        assertFalse(AppHolder.isSignedIn(screen));
        // Disconnecting keeps a's local note unchanged while the server drops a's device.
        assertEquals(Collections.singletonList("Kept|here|0"), notes(a));
        assertNull(serverDevice(a.getSyncService().deviceId()));
    }

    /** The identity rows of the account screen, laid out, by the id each one shows. */
    private static Map<String, View> rows(RecyclerView identities) {
        // Measuring at 480 wide and at most 2000 high, then laying out, makes the RecyclerView
        // create its rows as children. Rows past that height would be missing from the map, and
        // two rows showing the same text3 would overwrite each other.
        identities.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        identities.layout(0, 0, 480, identities.getMeasuredHeight());
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < identities.getChildCount(); i++) {
            View row = identities.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.text3)).getText().toString(), row);
        }
        return rows;
    }

    private static int icon(View row) {
        // The resource id the row icon's drawable was created from, as Robolectric records it.
        return shadowOf(((ImageView) row.findViewById(R.id.img1)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A long click opens the removal dialog; button picks the answer, and each step is idled.
     */
    private static void answerRemoval(View row, int button) {
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void googleIdentitiesAddedThroughTheBrowserRedirectShowAsRowsSignTheDeviceInAndOneIsRemovedByItsRowThenTheAccountDeleted() throws Exception {
        signInBoth(null);
        Application app = RuntimeEnvironment.getApplication();
        ShadowAccountManager deviceAccounts = shadowOf(android.accounts.AccountManager.get(app));
        // Only kim is in the device's Google account list during the first browser sign-in.
        deviceAccounts.addAccount(new Account("kim@example.com", GoogleSignIn.ACCOUNT_TYPE));
        ActivityController<AccountSettings> controller = openAccountScreen();
        AccountSettings screen = controller.get();
        RecyclerView identities = screen.findViewById(R.id.account_settings_identities);
        screen.findViewById(R.id.account_settings_add_google).performClick();
        browserSignIn(controller);
        await(() -> rows(identities).containsKey("kim@example.com"));
        // The Google identity joins the existing server account instead of creating another.
        assertEquals(server.accounts.get(0), server.findAccount("google", "kim@example.com"));

        // The user picks another Google account in the browser for a second identity.
        deviceAccounts.removeAllAccounts();
        deviceAccounts.addAccount(new Account("lee@example.com", GoogleSignIn.ACCOUNT_TYPE));
        screen.findViewById(R.id.account_settings_add_google).performClick();
        browserSignIn(controller);
        // Three rows: ann's email identity plus kim and lee.
        await(() -> rows(identities).size() == 3);
        Map<String, View> shown = rows(identities);
        assertEquals(R.drawable.ic_email_primary_dark_24dp, icon(shown.get("ann@example.com")));
        assertEquals(R.drawable.ic_google_plus_circle_primary_dark_24dp, icon(shown.get("kim@example.com")));
        assertEquals(R.drawable.ic_google_plus_circle_primary_dark_24dp, icon(shown.get("lee@example.com")));

        // The device then signs in with the identity picked.
        screen.findViewById(R.id.account_settings_change_google).performClick();
        browserSignIn(controller);
        String idA = a.getSyncService().deviceId();
        // After change_google and the browser sign-in, a's server device must record google as its
        // authority.
        await(() -> "google".equals(serverDevice(idA).authority));

        answerRemoval(rows(identities).get("kim@example.com"), DialogInterface.BUTTON_NEGATIVE);
        // The negative answer leaves all three rows.
        assertEquals(3, rows(identities).size());
        answerRemoval(rows(identities).get("kim@example.com"), DialogInterface.BUTTON_POSITIVE);
        await(() -> rows(identities).size() == 2 && !rows(identities).containsKey("kim@example.com"));
        // Only kim's identity is gone; lee and ann still belong to the first account.
        assertNull(server.findAccount("google", "kim@example.com"));
        assertEquals(server.accounts.get(0), server.findAccount("google", "lee@example.com"));
        assertEquals(server.accounts.get(0), server.findAccount("email", "ann@example.com"));

        screen.findViewById(R.id.account_settings_delete).performClick();
        confirmDialog();
        await(screen::isFinishing);
        // Deleting the account empties the server's account list and signs the app out.
        assertTrue(server.accounts.isEmpty());
        assertFalse(AppHolder.isSignedIn(screen));
    }
}
