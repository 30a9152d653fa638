/*
 * Runs the app's authentication jobs and its confirm-account screen against a sync server started
 * in-process for each test. The service container returns null for the billing provider and uses a
 * note database in a new, randomly named file. setUp starts the server, points ApiEndpoints at it,
 * and makes bindService hand out a real SyncService's binder. The auth helper runs a job on the
 * calling thread and requires every exception to be routed to the listener, so tests read results
 * from the listener's outcome. localAccount and confirm then check what was stored locally and how
 * the confirm screen ends.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.SyncActivity;
import com.sylalor.colornote.data.NoteDatabaseManager;
import com.sylalor.colornote.data.NoteProvider;
import com.sylalor.colornote.dialog.PasswordDialog;
import com.sylalor.colornote.sync.SyncService;
import com.sylalor.colornote.sync.errors.AccountNotMatch;
import com.sylalor.colornote.sync.errors.PasswordNotMatch;
import com.sylalor.colornote.sync.errors.UserNotFound;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.store.IntentFactory;
import app.sync.job.AuthJob;
import app.sync.job.AuthJobParams;
import license.client.LicenseRpcFactory;
import signin.GoogleSignIn;
import sm.database.DatabaseConnection;
import sm.sync.Account2;
import sm.sync.AccountManager;
import sm.sync.AccountType;
import sm.sync.AuthenticateTask;
import sm.sync.CredentialsSerializer;
import sm.sync.EmailCredential;
import sm.sync.EncryptionKeys;
import sm.sync.EncryptionKeysCodec;
import sm.sync.EventListener;
import sm.sync.EventType;
import sm.sync.IdentityGroup;
import sm.sync.LoginMode;
import sm.sync.ValueBase;
import syncserver.SyncServer;

/**
 * Sign-in behind the licence check: the jobs get a container of the test's own whose licence
 * factory is null ("without a license RPC factory the verifier stays null"), and talk to the sync
 * server's replacement on a loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInBehindLicenceTest {
    /**
     * Started before each test and stopped after it. Tests also call its "signup" handler directly
     * and look up the accounts it holds.
     */
    private SyncServer server;
    private Context context;
    /**
     * The same container backs the jobs built in auth and the reads in localAccount, so both see
     * one database.
     */
    private ServiceContainer container;

    /** What the jobs' error routing hands the sign-in screens' listeners. */
    static class Listener implements AuthenticateTask.AuthenticateListener {
        /**
         * Holds the string "ok" after a success, or the exception from a failure or error
         * callback. onCancel leaves it unchanged, so a reused Listener keeps the previous outcome
         * when a call reports nothing.
         */
        Object outcome;

        @Override public void onResult(Object result) { outcome = "ok"; }
        @Override public void onFailure(Exception e) { outcome = e; }
        @Override public void onCancel() { }
        @Override public void onError(PasswordNotMatch e) { outcome = e; }
        @Override public void onError(UserNotFound e) { outcome = e; }
        @Override public void onError(AccountNotMatch e) { outcome = e; }
    }

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start();
        // The URI is read only after the server has started, so every job request goes to this
        // test's instance.
        ApiEndpoints.setServer(server.uri());
        context = RuntimeEnvironment.getApplication();
        // The system binds the sync service for the screens.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // Any bindService call on the application for this component now receives this service's
        // binder, including the one SyncActivity makes.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, SyncService.class), service.onBind(null));
        // A random file name gives each test an empty database, so localAccount finds no account
        // left over from an earlier test.
        final NoteDatabaseManager db = new NoteDatabaseManager(new NoteProvider.DatabaseHelper(context, UUID.randomUUID() + ".db"));
        container = new ContextServiceContainer(AppRoot.instance, context) {
            @Override
            public synchronized LicenseRpcFactory getBillingProvider() {
                return null;
            }

            @Override
            public NoteDatabaseManager getNoteDatabase() {
                return db;
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object auth(AccountType type, LoginMode mode, ValueBase credentials, Listener listener) throws Exception {
        // Each job gets a new random UUID as its id.
        AuthJob job = AuthJob.create(new AuthJobParams(UUID.randomUUID(), type, mode, credentials), container, listener);
        try {
            // call() runs the whole job on the test thread. Its value is returned only on success.
            return job.call();
        } catch (Exception e) {
            // dispatchException must claim the exception, otherwise the test fails here. A null
            // return means the result is only in the listener.
            assertTrue("routed to the listener: " + e, job.dispatchException(e));
            return null;
        }
    }

    private Account2 localAccount() throws Exception {
        // The connection is closed in the finally block even when the lookup throws.
        DatabaseConnection connection = container.getDatabaseFactory().openConnection();
        try {
            // Null when no account is active, which the first test asserts after its failed
            // logins.
            return new AccountManager().findActiveAccount(connection);
        } finally {
            connection.close();
        }
    }

    /** The confirm-account screen for the account, with the password typed into its dialog: how it ends. */
    private Object confirm(String password, Account2 account) throws Exception {
        final List<Object> events = new ArrayList<>();
        // Records the event's data when present, otherwise the key's publicKey. The first test
        // expects success to arrive as EventType.ConfirmAccountSuccess and a wrong password as a
        // PasswordNotMatch.
        EventListener listener = (key, data) -> events.add(data != null ? data : key.publicKey);
        // Registered before the screen is built, so an event fired while the screen starts is not
        // missed.
        IdentityGroup registration = AppRoot.instance.getEventBus().registerAll(listener,
                EventType.ConfirmAccountSuccess, EventType.ConfirmAccountFailure);
        SyncActivity screen = Robolectric.buildActivity(SyncActivity.class,
                IntentFactory.syncConfirmAccountIntent(context, account)).setup().get();
        screen.findViewById(R.id.confirmButton).performClick();
        // Idling lets the click's work run so that the password dialog is showing before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_input_0)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 500 times at 10 ms (about five seconds), idling the main looper each round
        // so results posted back from other threads reach the listener. The loop stops at the
        // first event.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The registry holds listeners weakly: this one is kept until here.
        AppRoot.instance.getEventBus().unregisterAll(registration);
        // Null on timeout, so the caller's assertion fails instead of the test hanging.
        return events.isEmpty() ? null : events.get(0);
    }

    @Test
    public void emailLoginStoresAccountAndWrongPasswordOrUnknownUserComeBackTyped() throws Exception {
        // The address was signed up from another device.
        Map<String, Object> credentials = new HashMap<>();
        credentials.put("email", "pat@example.com");
        credentials.put("password", "secret");
        Map<String, Object> device = new HashMap<>();
        device.put("id", "other-device");
        Map<String, Object> signUp = new HashMap<>();
        signUp.put("authority", "email");
        signUp.put("credentials", credentials);
        signUp.put("device", device);
        signUp.put("nek", new EncryptionKeysCodec().format(EncryptionKeys.generate()));
        // Calls the server's handler directly with a null second argument, so the account exists
        // only on the server and no local account is created.
        server.methods.get("signup").call(signUp, null);

        Listener listener = new Listener();
        // A known address with the wrong password comes back as PasswordNotMatch.
        auth(AccountType.EMAIL, LoginMode.LOGIN, new EmailCredential("pat@example.com", "wrong"), listener);
        assertTrue(listener.outcome instanceof PasswordNotMatch);
        // The same listener is reused; its outcome is overwritten, so this check does not depend
        // on the previous one.
        auth(AccountType.EMAIL, LoginMode.LOGIN, new EmailCredential("nobody@example.com", "secret"), listener);
        assertTrue(listener.outcome instanceof UserNotFound);
        // Neither failed login may leave an active local account.
        assertNull(localAccount());

        auth(AccountType.EMAIL, LoginMode.LOGIN, new EmailCredential("pat@example.com", "secret"), listener);
        Account2 account = localAccount();
        // The local account takes the id that the server stored under the "email" authority for
        // this address.
        assertEquals(server.findAccount("email", "pat@example.com").id, account.id);
        assertTrue(account.hasToken());

        // The confirm-account screen re-checks the password through authenticate-only.
        assertEquals(EventType.ConfirmAccountSuccess, confirm("secret", account));
        // The wrong password is reported as a PasswordNotMatch carried by the failure event.
        assertTrue(confirm("wrong", account) instanceof PasswordNotMatch);
    }

    @Test
    public void signUpWithTheGoogleStandInsCredentialCreatesTheAccount() throws Exception {
        // Adds a device account of GoogleSignIn's type with this address. The server lookup below
        // expects the new account under the same address.
        shadowOf(android.accounts.AccountManager.get(context))
                .addAccount(new android.accounts.Account("kim@example.com", GoogleSignIn.ACCOUNT_TYPE));
        // The GOOGLE serializer turns the sign-in result into the credential value that the job
        // takes.
        ValueBase credential = new CredentialsSerializer(AccountType.GOOGLE).parse(GoogleSignIn.signIn(context, null));

        // SIGNUP mode; the outcome is not asserted here, the account lookups below are.
        auth(AccountType.GOOGLE, LoginMode.SIGNUP, credential, new Listener());

        Account2 account = localAccount();
        // The server stores the account under the "google" authority and the address.
        assertEquals(server.findAccount("google", "kim@example.com").id, account.id);
        assertEquals(AccountType.GOOGLE, account.getType());
    }
}
