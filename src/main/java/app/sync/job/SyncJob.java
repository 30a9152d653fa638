/*
 * Runs one account sync as a job. call() loads the active account, requires its auth token, and
 * hands over to executeCall, which wraps runSync with error or result recording and a finishing
 * step. runSync first attempts a best-effort license refresh, then runs a SyncTask inside a fresh
 * transaction. A 447 server error rebuilds the repository record and retries the loop. A 550 error
 * triggers a silent login that replaces the account row and throws AccountRedirection, so call()
 * reruns once with the reloaded account. The disconnected flag is written by an event listener and
 * read during account loading, both under this object's monitor.
 */
package app.sync.job;

import android.content.Context;

import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.data.SyncPrefs;
import com.sylalor.colornote.receiver.AutoSyncReceiver;
import com.sylalor.colornote.sync.errors.AccountRedirection;
import com.sylalor.colornote.sync.errors.AuthRequired;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.error.ActionException;
import app.layout.ApiEndpoints;
import app.layout.ServiceContainer;
import app.layout.SyncErrorMessages;
import app.store.SyncRecordControl;
import net.jalvovia.BodyFactory;
import net.jalvovia.ByteArrayBody;
import net.jalvovia.Headers;
import net.jalvovia.HttpStack;
import net.jalvovia.Request;
import net.jalvovia.Response;
import license.client.LicenseRpc;
import license.client.LicenseRpcFactory;
import license.client.LicenseVerifier;
import sm.license2.Result;
import app.billing.LicenseCheckException;
import app.billing.LicenseServerException;
import app.billing.ServerResponseException;
import sm.log.ErrorReporter;
import sm.json.JsonCodec;
import sm.json.JsonObjectMap;
import sm.license.PurchasedLicense;
import sm.sync.Account2;
import sm.sync.AccountManager;
import sm.sync.AccountRequest;
import sm.sync.AccountStateLocal;
import sm.sync.AccountTime;
import sm.sync.Authentication;
import sm.sync.AuthToken;
import sm.sync.DeviceWipeout;
import sm.sync.EventListener;
import sm.sync.EventRegistry;
import sm.sync.EventTracker;
import sm.sync.EventType;
import sm.sync.Identity;
import sm.sync.IdentityInfo;
import sm.sync.IdentityInfoTask;
import sm.sync.RepositoryCodec;
import sm.sync.StorageException;
import sm.sync.SyncNotifier;
import sm.sync.SyncOutcome;
import sm.sync.SyncRuntimeException;
import sm.sync.SyncTask;
import sm.job.SyncJobResult;
import sm.sync.ValueBase;
import sm.sync2.AuthRequest;
import sm.sync2.AuthRequestCodec;
import sm.sync2.AuthResult;
import sm.sync2.AuthResultCodec;
import sm.sync2.SyncResult;
import sm.rpc.LazyProvider;
import sm.rpc.ProviderFactory;
import sm.rpc.RemoteException2;
import sm.database.DatabaseConnection;
import sm.database.DatabaseFactory;
import sm.database.DatabaseTransaction;

public class SyncJob extends com.sylalor.colornote.sync.SyncJob {
    /** Logger for this job. */
    private static final Logger LOG;

    static {
        LOG = Logger.getLogger("ColorNote.SyncJobNG");
    }

    /**
     * Set by disconnectListener and read through isDisconnected; both sides lock on this SyncJob,
     * so the sync thread sees a write made from the event thread.
     */
    private boolean disconnected = false;
    /**
     * Identity whose disconnect events concern this job; unregisterDisconnectListener unregisters
     * it from eventBus and resets it to null.
     */
    private Identity connection;
    /**
     * Compares the event's identity with connection through isSameAs; only a match sets
     * disconnected, which loadAccount then uses to explain a missing active account.
     */
    private EventListener disconnectListener = new EventListener() {
        @Override
        public void onEvent(Identity connetion, Object jobId) {
            if (connetion.isSameAs(SyncJob.this.connection)) {
                ColorNote.logDebug("AuthRequiredJob: onDisconnected");
                synchronized (SyncJob.this) {
                    disconnected = true;
                }
            }
        }
    };


    private final Context context;
    private final EventRegistry eventBus;
    private final ErrorReporter reporter;
    private final DatabaseFactory databaseFactory;
    /**
     * May be null when billing is not enabled; checkLicense then returns early, and create()
     * leaves billingSession null as well.
     */
    private final LicenseRpcFactory billingFactory;
    private final File dataFile;
    private final String syncType;
    /**
     * AccountManager used to look up the account and to rewrite account rows after a repository
     * rebuild or a silent login.
     */
    private final AccountManager licenseStore;
    private final LicenseVerifier billingSession;
    /**
     * Called for the SyncTask, for the silent-login request and for the license request;
     * checkLicense wraps any exception it throws in RuntimeException.
     */
    private final Callable<IdentityInfo> identityProvider;
    private final Runnable startCallback;
    private final EventTracker syncTrace;
    private final SyncNotifier syncNotifier;
    private final SyncRecordControl syncReporter;
    private final SyncErrorMessages errorClassifier;
    private final DeviceWipeout accountWiper;
    private final HttpStack httpTransport;
    private final LazyProvider<AccountRequest> licenseRequests;
    /**
     * Non-null only when the request asked to notify the user; finish() runs it when it is
     * present.
     */
    private final Runnable finishCallback;
    /**
     * When true, checkLicense contacts the license server even if the stored license does not yet
     * need an update.
     */
    private final boolean forceLicenseCheck;

    /**
     * Returns the active account, or throws IllegalStateException with the first matching reason:
     * the job was disconnected after scheduling, the account exists but is inactive ("hidden"), or
     * there is no account. The connection is closed on every path.
     */
    private Account2 loadAccount() throws ActionException {
        final DatabaseConnection connection = this.databaseFactory.openConnection();
        try {
            Account2 account = this.licenseStore.findActiveAccount(connection);
            if (account == null) {
                if (isDisconnected()) {
                    throw new IllegalStateException("account is disconnected after job scheduled");
                }
                if (this.licenseStore.findInactiveAccount(connection) != null) {
                    throw new IllegalStateException("account is hidden");
                }
                throw new IllegalStateException("account is null");
            }
            return account;
        } finally {
            connection.close();
        }
    }

    /**
     * Callback failures must never replace the real outcome. A throwing onCallException or
     * onCallResult is only reported, and the sync's own exception or result is what leaves.
     * finish() runs on every path, so the trace is always stopped and the finish callback always
     * fires.
     */
    private SyncJobResult executeCall(Account2 account) throws Exception {
        try {
            final SyncJobResult result;

            try {
                result = runSync(account);
            } catch (Exception exception) {
                try {
                    onCallException(exception);
                } catch (RuntimeException exception2) {
                    logError("onCallException()", exception2);
                }
                // The original exception is rethrown so call() can still catch an
                // AccountRedirection. That redirection also passes through onCallException first,
                // so it is recorded as a sync error before the retry.
                throw exception;
            }

            try {
                onCallResult(result);
            } catch (RuntimeException e) {
                logError("onCallResult()", e);
            }

            return result;
        } finally {
            try {
                finish();
            } catch(RuntimeException e) {
                logError("onCallEnd()", e);
            }
        }
    }

    /**
     * Each pass of the loop builds a new SyncTask in its own transaction, which is closed at the
     * end of that pass. Only the 447 rebuild path repeats the loop; every other path returns a
     * result or throws.
     */
    private SyncJobResult runSync(Account2 account) throws Exception {
        this.syncTrace.onSyncStarted();
        this.syncTrace.addEvent("SyncJob.start");
        // The license check is best effort. Any failure is logged and reported, and the sync goes
        // ahead with the stored license state.
        try {
            checkLicense(account);
        } catch(Exception e) {
            LOG.log(Level.SEVERE, "checkLicense", e);
            this.reporter.newReport().title("checkLicense").exception(e).send();
        }
        // Taken from the account as loaded; the returned SyncJobResult carries it as its start
        // time, including after a rebuild retry.
        final long startTime = account.accountTime.millis;
        while (true) {
            // Opened fresh on every attempt. The outer finally closes it even when the 447 path
            // continues the loop.
            final DatabaseTransaction transaction = this.databaseFactory.beginTransaction();
            try {
                final SyncTask task = new SyncTask(
                    this.jobUuid,
                    this.reporter,
                    this.eventBus,
                    transaction,
                    account.id,
                    this.identityProvider,
                    this.startCallback,
                    this.licenseRequests,
                    this.billingSession,
                    this.progressListener,
                    this.syncType,
                    this.syncTrace);
                final SyncOutcome outcome;
                try {
                    outcome = task.call();
                } catch (RemoteException2 exception) {
                    // Code 447 means the repository must be rebuilt. repository_built is parsed
                    // from the error data, stored with 0L as passed, and the account rows are
                    // cleared inside an explicit begin/commit/end. The loop then runs again with a
                    // new task and transaction.
                    if (exception.getCode() == 447) {
                        this.syncTrace.addEvent("RepositoryRebuild");
                        AccountTime repository = toRepository(exception);
                        transaction.begin();
                        try {
                            this.licenseStore.updateRepositoryBuilt(transaction, account.id, repository, 0L);
                            this.licenseStore.clearAccountRows(transaction, 0L);
                            transaction.commit();
                        } finally {
                            // end() runs even if an update or the commit throws; the outer finally
                            // still closes the transaction afterward.
                            transaction.end();
                        }
                        continue;
                    }
                    // Code 550 starts a silent re-login. It needs map-shaped error data and stored
                    // credentials; if either is missing, the original error is rethrown unchanged.
                    if (exception.getCode() == 550) {
                        Map data = (Map) exception.getData();
                        if (data == null) {
                            throw exception;
                        }

                        Authentication authentication = account.deviceState.authentication;
                        ValueBase credentials = authentication.credentials;
                        if (credentials == null) {
                            this.reporter.newReport()
                                .message("T1031 credentials (required for silent login) is null")
                                .detail(account.id)
                                .send();
                            throw exception;
                        }

                        // Token supplied by the server in the error data; it is sent back in the
                        // login body under "token".
                        String deviceToken = (String) data.get("token");

                        // Make session
                        URI loginUri = ApiEndpoints.baseUri.resolve("/api/v1/login/silent");
                        Headers headers = new Headers();
                        headers.add("Content-Type", "application/json");
                        Map<String, Object> content = new HashMap<String, Object>();

                        IdentityInfo identity = this.identityProvider.call();
                        AuthRequest request = new AuthRequest(authentication.authority, credentials, identity, null, null);
                        new AuthRequestCodec().formatNotNull(request, content);

                        content.put("token", deviceToken);
                        content.put("authid", authentication.id);

                        String body = new JsonCodec(true).format(content);
                        BodyFactory bodyFactory = new BodyFactory();
                        ByteArrayBody byteArrayBody = bodyFactory.fromString(body);

                        Request httpRequest = new Request("POST", loginUri, headers, byteArrayBody);
                        Response httpResponse = this.httpTransport.execute(httpRequest);
                        try {
                            // Any status other than 200 rethrows the original 550 error before the
                            // account rows are touched.
                            if (httpResponse.statusCode != 200) {
                                throw exception;
                            }

                            JsonObjectMap responseBody = JsonObjectMap.fromJson(httpResponse.getString("UTF-8"));
                            AuthResult authResult = new AuthResultCodec().parseNotNull(responseBody);

                            // Replaces the account: the old row is deleted and a new one is
                            // inserted under a random UUID, with the same credentials plus the
                            // account and device returned by the server.
                            this.licenseStore.deleteAccount(transaction, account.id);
                            UUID uuid = UUID.randomUUID();
                            this.licenseStore.insertAccount(transaction,
                                this.eventBus,
                                this.billingSession,
                                uuid,
                                credentials,
                                authResult.account,
                                authResult.device);

                        } finally {
                            // The response is closed on success and on failure alike.
                            httpResponse.close();
                        }

                        // Reached only after a successful re-login. AccountRedirection makes
                        // call() reload the account and run executeCall once more.
                        throw new AccountRedirection(exception);
                    }

                    // Other RPC error codes are recorded on the trace and propagate out of the
                    // job.
                    this.syncTrace.addError("JsonRpcError", exception);
                    throw exception;
                } catch (StorageException e) {
                    this.syncTrace.addEvent("DeviceWipeout");
                    final AuthToken authToken = account.token;
                    this.accountWiper.clearOnMainThread();
                    this.accountWiper.sendWipeoutComplete(authToken);
                    throw e;
                }
                // Normal success: the task's statistics, the server-side notes count, the start
                // time and the result base go into the job result.
                final SyncResult result = outcome.result;
                return new SyncJobResult(outcome.statistics, result.account.notesCount, startTime, result.base);
            } finally {
                transaction.close();
            }
        }
    }

    /**
     * Updates the stored license only if every precondition holds: a license token, a verified
     * license, a forced check or a license that needs updating now, billing enabled, and a device
     * token. Each missing precondition is logged at FINE and the method returns.
     */
    private void checkLicense(Account2 account)
    throws LicenseCheckException, ServerResponseException, IOException, ActionException {
        Logger logger = LOG;
        Level levelFine = Level.FINE;
        logger.log(levelFine, "checkLicense: licenseToken={0}", account.state.common.licenseTokenString);
        logger.log(levelFine, "checkLicense: verifiedLicense={0}", account.state.license);

        final AccountStateLocal state = account.state;
        final String token = state.common.licenseTokenString;
        if (token == null) {
            logger.log(levelFine, "checkLicense: No licenseToken");
            return;
        }

        final PurchasedLicense license = state.license;
        if (license == null) {
            logger.log(levelFine, "checkLicense: No license");
            return;
        }

        final long currentTime = System.currentTimeMillis();
        if (!this.forceLicenseCheck && !license.needsLicenseUpdate(currentTime)) {
            logger.log(levelFine, "checkLicense: License active.");
            return;
        }

        final LicenseRpcFactory rpcFactory = this.billingFactory;
        if (rpcFactory == null) {
            logger.log(levelFine, "checkLicense: Billing is not enabled.");
            return;
        }

        final AuthToken deviceToken = account.deviceState.token;
        if (deviceToken == null) {
            logger.log(levelFine, "checkLicense: No device token.");
            return;
        }

        logger.log(levelFine, "checkLicense: updateLicense");
        final IdentityInfo identity;
        try {
            identity = this.identityProvider.call();
        } catch (Exception exception) {
            // A failure from identityProvider is rethrown as RuntimeException; runSync catches it
            // with everything else and continues.
            throw new RuntimeException(exception);
        }
        final AccountRequest request = new AccountRequest(identity.id, deviceToken);

        final LicenseRpc rpc = rpcFactory.createRpc(request, this.dataFile);
        final AccountManager accountManager = new AccountManager();
        final Result<PurchasedLicense> result;
        try {
            result = rpc.updateLicense(token);
        } catch (LicenseServerException exception) {
            // Server code 40305 clears the stored license token in its own transaction; any other
            // server error is only logged. In both cases no license result is applied.
            if (exception.code == 40305) {
                final DatabaseTransaction licenseTransaction;
                licenseTransaction = this.databaseFactory.beginTransaction();
                try {
                    accountManager.clearLicenseToken(licenseTransaction, this.eventBus, account.id);
                } finally {
                    licenseTransaction.close();
                }
            } else {
                LOG.log(Level.SEVERE, "checkLicense: updateLicense failed", exception);
            }
            return;
        }

        // A successful update is applied in a separate transaction, which is closed in finally.
        final DatabaseTransaction licenseTransaction;
        licenseTransaction = this.databaseFactory.beginTransaction();
        try {
            accountManager.applyLicenseToken(licenseTransaction, this.eventBus, account.id, result);
        } finally {
            licenseTransaction.close();
        }
    }

    /**
     * Gathers every collaborator from the container and builds the job. finishCallback exists only
     * when notifyUser is set, billingSession is null without a billing provider, and licenseStore
     * is a new AccountManager.
     */
    public static SyncJob create(
        JobRequest request,
        ServiceContainer components,
        SyncJobListener listener) {
        final Context context = components.getContext();
        final EventRegistry eventBus = components.getEventRegistry();
        final ErrorReporter reporter = ErrorReporter.getOrCreate(context);
        final DatabaseFactory databaseFactory = components.getDatabaseFactory();
        final AccountManager licenseStore = new AccountManager();

        final IdentityInfoTask identityProvider = components.getUpdateManager();
        final Runnable startCallback = components.createBackupRunnable();
        final EventTracker syncTrace = components.createTokenRequest(request.syncType);
        final SyncNotifier syncNotifier = components.getSyncNotifier();
        final SyncRecordControl syncReporter = components.getSyncLogger();
        final SyncErrorMessages errorClassifier = components.createErrorMessenger();
        final DeviceWipeout accountWiper = components.createSyncController();
        final HttpStack httpTransport = components.getSession();
        final ProviderFactory providerFactory = components.createRpcEndpoint();

        final LazyProvider<AccountRequest> licenseRequests;
        licenseRequests = new LazyProvider<>(providerFactory);

        final Runnable finishCallback;
        if (request.notifyUser) {
            finishCallback = components.createFlagRunnable();
        } else {
            finishCallback = null;
        }

        final LicenseRpcFactory billingFactory = components.getBillingProvider();
        final LicenseVerifier billingSession;
        if (billingFactory != null) {
            billingSession = billingFactory.getVerifier();
        } else {
            billingSession = null;
        }
        final File dataFile = components.getProductCatalogFile();

        return new SyncJob(
            request.deviceUuid,
            context,
            reporter,
            eventBus,
            databaseFactory,
            licenseStore,
            billingFactory,
            billingSession,
            dataFile,
            listener,
            request.syncType,
            identityProvider,
            startCallback,
            syncTrace,
            syncNotifier,
            syncReporter,
            errorClassifier,
            accountWiper,
            httpTransport,
            licenseRequests,
            finishCallback,
            request.forceLicense
        );
    }

    /**
     * Extracts repository_built from the error data and parses it with RepositoryCodec. A non-map,
     * a null map, a missing key or a parse failure becomes SyncRuntimeException. That exception
     * leaves runSync instead of looping.
     */
    private AccountTime toRepository(RemoteException2 exception) {
        Object data = exception.getData();
        Map dataMap;
        try {
            dataMap = (Map) data;
        } catch (ClassCastException e) {
            throw new SyncRuntimeException(e);
        }
        if (dataMap == null) {
            throw new SyncRuntimeException("data is null");
        }
        Object repositoryValue = dataMap.get("repository_built");
        if (repositoryValue == null) {
            throw new SyncRuntimeException("repository_built is null");
        }

        try {
            return RepositoryCodec.INSTANCE
                .toObjectRepresentation()
                .parseNotNull(repositoryValue);
        } catch (Exception e) {
            throw new SyncRuntimeException(e);
        }
    }

    /**
     * Locks the same monitor that disconnectListener uses for its write.
     */
    private boolean isDisconnected() {
        synchronized (this) {
            return this.disconnected;
        }
    }

    public SyncJob(
        UUID sessionUuid,
        Context context,
        ErrorReporter reporter,
        EventRegistry eventBus,
        DatabaseFactory databaseFactory,
        AccountManager licenseStore,
        LicenseRpcFactory billingFactory,
        LicenseVerifier billingSession,
        File dataFile,
        SyncJobListener listener,
        String syncType,
        Callable<IdentityInfo> identityProvider,
        Runnable startCallback,
        EventTracker syncTrace,
        SyncNotifier syncNotifier,
        SyncRecordControl syncReporter,
        SyncErrorMessages errorClassifier,
        DeviceWipeout accountWiper,
        HttpStack httpTransport,
        LazyProvider<AccountRequest> licenseRequests,
        Runnable finishCallback,
        boolean forceLicenseCheck) {
        // sessionUuid goes to the superclass along with the listener; every other argument is
        // stored as given, with no null checks.
        super(sessionUuid, listener);
        this.context = context;
        this.reporter = reporter;
        this.eventBus = eventBus;
        this.databaseFactory = databaseFactory;
        this.billingFactory = billingFactory;
        this.dataFile = dataFile;
        this.syncType = syncType;
        this.licenseStore = licenseStore;
        this.billingSession = billingSession;
        this.identityProvider = identityProvider;
        this.startCallback = startCallback;
        this.syncTrace = syncTrace;
        this.syncNotifier = syncNotifier;
        this.syncReporter = syncReporter;
        this.errorClassifier = errorClassifier;
        this.accountWiper = accountWiper;
        this.httpTransport = httpTransport;
        this.licenseRequests = licenseRequests;
        this.finishCallback = finishCallback;
        this.forceLicenseCheck = forceLicenseCheck;
    }

    /**
     * Stops the sync trace, then runs the notify callback when one was configured.
     */
    private void finish() {
        this.syncTrace.onSyncStopped();
        if (this.finishCallback != null) {
            this.finishCallback.run();
        }
    }

    /**
     * Records the failure with a message from errorClassifier. A daily sync also schedules its
     * next daily run after a failure.
     */
    private void onCallException(Exception exception) {
        this.syncTrace.addEvent("SyncJob.onCallException");
        String errorMessage = this.errorClassifier.describeError(exception);
        this.syncReporter.addSyncErrorRecord(exception, errorMessage);

        if ("daily".equals(this.syncType)) {
            AutoSyncReceiver.scheduleDaily(this.context);
        }

        LOG.log(Level.FINE, "SyncJob.onCallException exiting");
    }

    /**
     * Records the job result. A daily sync saves the current time as its last auto-sync time. Note
     * listeners are notified only for a non-null result that has changes.
     */
    private void onCallResult(Object result) {
        this.syncTrace.addEvent("SyncJob.onCallResult");
        SyncJobResult syncResult = (SyncJobResult) result;

        this.syncReporter.addSyncJobRecord(syncResult);

        if ("daily".equals(this.syncType)) {
            SyncPrefs.saveLastAutoSyncTime(this.context, System.currentTimeMillis());
        }
        if (syncResult != null && syncResult.hasChanges()) {
            this.syncNotifier.notifyNoteChanged();
        }
        LOG.log(Level.FINE, "SyncJob.onCallResult exiting");
    }

    /**
     * If sending the report itself throws, the error is printed instead, so callback error
     * handling never throws on its own.
     */
    private void logError(String method, Throwable throwable) {
        try {
            this.reporter.newReport()
                .title(getClass().getName() + ":" + method)
                .exception(throwable)
                .send();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards each SyncTask progress step both as an event and to the notifier; for example,
     * onProgress(3, 10) dispatches JobProgress(jobUuid, 3, 10) and calls publishProgress(3, 10).
     */
    private final SyncTask.ProgressListener progressListener = new SyncTask.ProgressListener() {
        @Override
        public void onProgress(int current, int max) {
            final JobProgress progress = new JobProgress(SyncJob.this.jobUuid, current, max);
            SyncJob.this.eventBus.dispatch(EventType.SyncJobProgress, progress);
            SyncJob.this.syncNotifier.publishProgress(current, max);
        }
    };

    /**
     * Under the lock, logs a warning and does nothing when no connection is set. Otherwise it
     * unregisters the connection and clears it, so a second call does nothing.
     */
    private void unregisterDisconnectListener() {
        synchronized (this) {
            if (this.connection == null) {
                ColorNote.logWarning("AuthRequiredJob: onDisconnected is not registered; skipping");
                return;
            }
            ColorNote.logDebug("AuthRequiredJob: unlistening Disconnected");
            this.eventBus.unregister(this.connection);
            this.connection = null;
        }
    }

    /**
     * AuthRequired goes to the listener's onError and counts as handled, even when there is no
     * listener. Every other exception goes to the superclass.
     */
    @Override
    public boolean dispatchException(Exception exception) {
        this.syncTrace.addEvent("SyncJob.exception");
        if (exception instanceof AuthRequired) {
            AuthRequired authRequired = (AuthRequired) exception;
            AuthRequired.Listener listener = (SyncJobListener) getListener();
            if (listener != null) {
                listener.onError(authRequired);
            }
            return true;
        }
        return super.dispatchException(exception);
    }

    /**
     * The token check happens before any sync work, so an AuthRequired thrown here skips the trace
     * and all callbacks. An AccountRedirection gets exactly one retry; a second one propagates.
     * The disconnect listener is unregistered only after the try block is entered.
     */
    @Override
    public final SyncJobResult call() throws Exception {
        Account2 account = loadAccount();
        if (account.token == null) {
            throw new AuthRequired("AuthToken is required");
        }

        try {
            return executeCall(account);
        } catch (AccountRedirection exception) {
            // Call again with fresh account
            return executeCall(loadAccount());
        } finally {
            unregisterDisconnectListener();
        }
    }

}
