/*
 * Runs one sign-up, login or re-login as a job, recording its log lines to a file for the duration
 * of the job. The work first loads identity info, then reads the active local account through a
 * connection that is closed before any network traffic. It builds a request whose shape depends on
 * the login mode, sends it to the remote provider, and optionally verifies a license token from
 * the response. It then writes the account inside one transaction and returns the stored account
 * state and device state. Failures are logged at SEVERE and rethrown, and an existing account
 * during sign-up also triggers an error report carrying the compressed log.
 */
package app.sync.job;

import android.content.Context;

import sm.log.ErrorReporter;
import com.sylalor.colornote.sync.SyncJob;
import com.sylalor.colornote.sync.errors.UnexpectedLocalAccountException;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import static java.util.logging.Level.INFO;
import static java.util.logging.Level.SEVERE;
import static java.util.logging.Level.WARNING;

import app.error.ActionException;
import app.layout.ServiceContainer;
import sm.util.io.Streams;
import app.store.SyncRecordControl;
import license.client.LicenseRpcFactory;
import license.client.LicenseVerifier;
import sm.license.PurchasedLicense;
import sm.converter.NullSafeConverter;
import sm.license2.Result;
import sm.sync.AccountManager;
import sm.sync.Account2;
import sm.sync.AccountRequest;
import sm.sync.AccountType;
import sm.sync.EmailCredential;
import sm.sync.EncryptionKeys;
import sm.sync.EventRegistry;
import sm.sync.IdentityInfo;
import sm.sync.IdentityInfoTask;
import sm.sync.LogFileHandler;
import sm.sync.LoginMode;
import sm.sync.SyncProtocolException;
import sm.sync.ValueBase;
import sm.sync2.AuthRequest;
import sm.sync2.AuthRequestCodec;
import sm.sync2.AuthResult;
import sm.sync2.AuthResultCodec;
import sm.database.DatabaseConnection;
import sm.database.DatabaseFactory;
import sm.database.DatabaseTransaction;
import sm.rpc.LazyProvider;
import sm.rpc.ProviderFactory;
import sm.rpc.RemoteException2;

public class AuthJob extends SyncJob {
    /**
     * Level given to the log file handler built in create.
     */
    public static final Level logLevel = INFO;

    /**
     * Every instance logs through this one named logger, so a handler attached by one job also
     * receives records that other jobs log while it is attached.
     */
    private static final Logger logger = Logger.getLogger("ColorNote.AuthJobNG");

    private final LogFileHandler logFile;
    private final IdentityInfoTask httpClient;
    private final DatabaseFactory databaseProvider;
    private final AccountManager accountRepository;
    private final SyncRecordControl settings;
    /**
     * Null when the container has no billing provider, in which case license verification is
     * skipped.
     */
    private final LicenseVerifier entityLocator;
    private final LazyProvider<AccountRequest> remoteCaller;
    private final EventRegistry authConfig;
    private final AccountType accountType;
    private final LoginMode authMode;
    /**
     * Credentials as supplied by the caller; a re-login for an email account with stored
     * credentials uses only their password.
     */
    private final ValueBase credentials;

    public AuthJob(UUID uuid,
                   EventRegistry authConfig,
                   LogFileHandler logFile,
                   SyncRecordControl settings,
                   DatabaseFactory databaseProvider,
                   AccountManager accountRepository,
                   IdentityInfoTask httpClient,
                   LazyProvider<AccountRequest> remote,
                   LicenseVerifier locator,
                   AccountType accountType,
                   LoginMode authMode,
                   ValueBase credentials,
                   AuthJobCallback listener) {
        super(uuid, listener);
        this.authConfig = authConfig;
        this.logFile = logFile;
        this.settings = settings;
        this.databaseProvider = databaseProvider;
        this.accountRepository = accountRepository;
        this.httpClient = httpClient;
        this.remoteCaller = remote;
        this.entityLocator = locator;
        this.accountType = accountType;
        this.authMode = authMode;
        this.credentials = credentials;
    }

    /**
     * Returns the handler it added to the logger, or null when none could be created or added;
     * every failure is swallowed so logging problems never stop authentication.
     */
    private Handler attachLogHandler(LogFileHandler logFile) {
        Handler handler;
        try {
            handler = openLogHandler(logFile);
            if (handler == null) {
                return null;
            }
            logger.addHandler(handler);
            return handler;
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * Any exception from creating the handler becomes a null result.
     */
    private Handler openLogHandler(LogFileHandler handler) {
        try {
            return handler.createHandler();
        } catch (Exception e) {
            // ignore
            return null;
        }
    }

    /**
     * Logs with the mode in the message, e.g. "LOGIN failed", then rethrows the same exception
     * unchanged.
     */
    private AuthJobResult authenticate() throws Exception {
        try {
            return executeAuth();
        } catch (Exception e) {
            logger.log(SEVERE, authMode + " failed", e);
            throw e;
        }
    }

    private AuthJobResult executeAuth() throws Exception {
        // 1. ensure identity info
        IdentityInfo identity = httpClient.loadIdentityInfo();

        // 2. build request from local account
        DatabaseConnection conn = databaseProvider.openConnection();
        AuthRequest request;
        Account2 localAccount;
        try {
            localAccount = accountRepository.findActiveAccount(conn);

            EncryptionKeys keys;
            try {
                switch (authMode) {
                    // Sign-up refuses to run over an existing active account and is the only mode
                    // that generates new encryption keys.
                    case SIGNUP:
                        if (localAccount != null) {
                            throw new UnexpectedLocalAccountException(localAccount.id);
                        }
                        keys = EncryptionKeys.generate();
                        request = new AuthRequest(accountType, credentials, identity, keys, null);
                        break;
                    // Login tolerates an existing account and sends neither keys nor an account
                    // id; the later transaction then updates that account.
                    case LOGIN:
                        if (localAccount != null) {
                            logger.log(WARNING, "Login request but local account already exists - just login again");
                        }
                        request = new AuthRequest(accountType, credentials, identity, null, null);
                        break;
                    // Re-login without a local account falls back to a plain login request with no
                    // account id.
                    case RELOGIN:
                        if (localAccount == null) {
                            logger.log(WARNING, "Relogin request but local account not found - just login");
                            request = new AuthRequest(accountType, credentials, identity, null, null);
                            break;
                        }
                        // For an email account with stored credentials, the stored email is kept
                        // and only the password comes from the supplied credentials, so stored
                        // email E and supplied password P send the pair (E, P); the cast requires
                        // the supplied credentials to be EmailCredential.
                        if (accountType.equals(AccountType.EMAIL)) {
                            EmailCredential currentCredential = (EmailCredential) localAccount.deviceState.authentication.credentials;
                            if (currentCredential != null) {
                                EmailCredential requestCredential = (EmailCredential) credentials;
                                EmailCredential relogInCredential = new EmailCredential(currentCredential.email, requestCredential.password);
                                request = new AuthRequest(accountType, relogInCredential, identity, null, localAccount.id);
                                break;
                            }
                        }
                        // Other account types, or an email account without stored credentials,
                        // send the supplied credentials together with the local account id.
                        request = new AuthRequest(accountType, credentials, identity, null, localAccount.id);
                        break;
                    default:
                        throw new IllegalArgumentException("" +authMode);
                }
            } catch (UnexpectedLocalAccountException e) {
                reportFailureInBackground(logFile, e);
                throw e;
            }
        } finally {
            conn.close();
        }

        // network protocol
        AuthResult response = sendAuthRequest(remoteCaller, request);

        // fetch license
        Result<PurchasedLicense> license = null;
        // Verification happens only when a verifier exists and the response carries a token;
        // otherwise license stays null and the account writers receive null.
        if (entityLocator != null) {
            String licenseToken = response.account.licenseTokenString;
            if (licenseToken != null) {
                license = entityLocator.verifyAndParseEntry(licenseToken, PurchasedLicense.class);
            }
        }

        // on success, update local account
        DatabaseTransaction tx = databaseProvider.beginTransaction();
        Account2 updated;
        try {
            tx.begin();
            try {
                // update local account information

                if (localAccount == null) {
                    updated = createAccount(tx, request, response, license);
                } else {
                    updated = updateAccount(tx, request, response, license, localAccount);
                }

                tx.commit();
            } finally {
                tx.end();
            }
        } finally {
            tx.close();
        }

        AuthJobResult result = new AuthJobResult(updated.state, updated.deviceState);

        // update settings
        settings.addAuthRecord();

        return result;
    }

    /**
     * Builds a job from the params and the service container: the log goes to auth.log in the
     * cache directory, the remote endpoint is wrapped in a LazyProvider, and the license verifier
     * stays null without a billing provider.
     */
    public static AuthJob create(AuthJobParams params,
                                 ServiceContainer container,
                                 AuthJobCallback listener) {
        UUID accountId = params.uuid;
        EventRegistry authConfig = container.getEventRegistry();

        Context context = container.getContext();
        File logDir = context.getCacheDir();
        File logFilePath = new File(logDir, "auth.log");
        LogFileHandler logFile = new LogFileHandler(logFilePath, 4096L, logLevel, Streams.DEFAULT);

        SyncRecordControl settings = container.getSyncLogger();
        DatabaseFactory databaseProvider = container.getDatabaseFactory();
        AccountManager accountRepository = new AccountManager();

        ProviderFactory remoteCallerCreator = container.createRpcEndpoint();
        LazyProvider<AccountRequest> remoteCaller = new LazyProvider<>(remoteCallerCreator);

        LicenseRpcFactory licenseRpcFactory = container.getBillingProvider();
        LicenseVerifier entityLocator = null;
        if (licenseRpcFactory != null) {
            entityLocator = licenseRpcFactory.getVerifier();
        }

        IdentityInfoTask httpClient = container.getUpdateManager();

        return new AuthJob(accountId,
                authConfig,
                logFile, settings, databaseProvider,
                accountRepository, httpClient, remoteCaller, entityLocator,
                params.accountType, params.authMode, params.credentials,
                listener);
    }

    /**
     * Removes the handler before flushing and closing it, so no further records reach a closed
     * handler; null from a failed attach is a no-op, and runtime errors are swallowed so cleanup
     * never replaces the job's own outcome.
     */
    private void removeLogHandler(Handler handler) {
        if (handler == null)
            return;

        try {
            logger.removeHandler(handler);
            handler.flush();
            handler.close();
        } catch (RuntimeException e) {
            // ignore
        }
    }

    /**
     * The report message is the exception message prefixed with "AuthFailure: ", and the
     * compressed log is its detail; an IOException while reading the log propagates.
     */
    private static void sendFailureReport(LogFileHandler logFile, Exception e) throws IOException {
        String log = logFile.readCompressed();

        ErrorReporter.getDefault().newReport().message("AuthFailure: " + e.getMessage())
                .detail(log)
                .send();
    }

    /**
     * Sends on a new thread so the failing job does not wait on the report; a runtime error while
     * starting the thread is swallowed.
     */
    private static void reportFailureInBackground(final LogFileHandler logFile,
                                                  final Exception e) {
        try {
            Runnable sending = new Runnable() {
                @Override
                public void run() {
                    reportFailureSafely(logFile, e);
                }
            };
            new Thread(sending).start();
        } catch (RuntimeException ex) {
            // ignore
        }
    }

    /**
     * Swallows only IOException, so runtime exceptions from the reporter still reach the caller or
     * end the background thread.
     */
    private static void reportFailureSafely(LogFileHandler logFile, Exception e) {
        try {
            sendFailureReport(logFile, e);
        } catch (IOException e1) {
            // ignore;
        }
    }

    /**
     * Used when an active account existed before the request. The server must return that same
     * account id, otherwise IllegalStateException is thrown and nothing is written.
     */
    private Account2 updateAccount(DatabaseTransaction tx, AuthRequest request,
                                    AuthResult response, Result<PurchasedLicense> license,
                                    Account2 local) throws ActionException {
        if (local.id != response.account.id) {
            logger.log(SEVERE, "update: account id not match with initial");
            throw new IllegalStateException("returned account " + response.account.id + " not match with local account id " + local.id);
        }

        // Ensure local account
        Account2 localAccount = accountRepository.findActiveAccount(tx);

        // If the active account vanished meanwhile, a new row is inserted under a random UUID, and
        // the license is not passed to that insert; a different active id throws, and a matching
        // one is rewritten with the license.
        if (localAccount == null) {
            // active account missing from db
            UUID accountUuid = UUID.randomUUID();
            localAccount = accountRepository.insertAccount(tx, authConfig, null, accountUuid,
                    request.credentials, response.account, response.device);
            logger.log(INFO, "update: new active account");
        } else if (localAccount.id != response.account.id) {
            // internal error
            logger.log(SEVERE, "update: account id not match with db");
            throw new IllegalStateException("Local account id not match: " + localAccount.id + " " + response.account.id);
        } else {
            // normal
            localAccount = accountRepository.insertAccountWithIdentity(tx, authConfig,
                    request.credentials, response.account, response.device, license);
            logger.log(INFO, "update: updated");
        }

        // authentication saved into local account
        return localAccount;
    }

    /**
     * Used when no active account was seen before the request. An inactive account with the
     * returned id is reactivated, and an inactive one with another id is deleted. Then an active
     * account with the returned id is updated, one with a different id throws, and with none a new
     * account is inserted. E.g. returned id 7, inactive 5 and no active account: 5 is deleted and
     * 7 inserted.
     */
    private Account2 createAccount(DatabaseTransaction tx, AuthRequest request,
                                    AuthResult response, Result<PurchasedLicense> license) throws ActionException {
        long accountId = response.account.id;

        Account2 deleted = accountRepository.findInactiveAccount(tx);
        if (deleted != null) {
            if (accountId == deleted.id) {
                // user deleted and log in again => making it visible
                Account2 reactivated = accountRepository.insertAccountWithIdentity(tx, authConfig,
                        request.credentials, response.account, response.device, license);
                logger.log(INFO, "create: reactivate hidden account");
                return reactivated;
            } else {
                // hidden account of another id is removed
                accountRepository.deleteAccountById(tx, deleted.id);
            }
        }

        // Checked again because an account may have become active after the earlier read.
        Account2 localAccount = accountRepository.findActiveAccount(tx);
        if (localAccount != null) {
            // an active account already exists
            if (accountId == localAccount.id) {
                // updating account
                Account2 updated = accountRepository.insertAccountWithIdentity(tx, authConfig,
                        request.credentials, response.account, response.device, license);
                logger.log(INFO, "create: updated active account");
                return updated;
            } else {
                // wrong circumstance
                logger.log(SEVERE, "create: account id not match");
                throw new IllegalStateException("Local account id not match: " + localAccount.id + " " + response.account.id);
            }
        }

        // The new account gets a random UUID, and the license is not stored by this insert.
        UUID accountUuid = UUID.randomUUID();
        Account2 created = accountRepository.insertAccount(tx, authConfig, null, accountUuid,
                request.credentials, response.account, response.device);
        logger.log(INFO, "create: new active account");

        return created;
    }

    /**
     * The handler is removed in the finally on success and failure alike; an
     * UnexpectedLocalAccountException is also reported here synchronously before being rethrown.
     */
    @Override
    public final AuthJobResult call() throws Exception {
        Handler logHandler = attachLogHandler(logFile);

        try {
            return authenticate();
        } catch (UnexpectedLocalAccountException e) {
            reportFailureSafely(logFile, e);
            throw e;
        } finally {
            removeLogHandler(logHandler);
        }
    }

    /**
     * Calls the remote method "signup" for SIGNUP and "login" for every other mode, taken from the
     * field rather than the request. Codecs convert the request to a map and the reply map back to
     * a result.
     */
    public AuthResult sendAuthRequest(LazyProvider<AccountRequest> remote,
                                      AuthRequest request)
            throws RemoteException2, IOException, SyncProtocolException {
        NullSafeConverter<Map<String, Object>, AuthRequest> requestPacket =
                new AuthRequestCodec();
        NullSafeConverter<Map<String, Object>, AuthResult> resultParser =
                new AuthResultCodec();

        String method = authMode == LoginMode.SIGNUP ? "signup" : "login";

        AuthResult response =
                remote.call(method, request,
                        null,
                        requestPacket.toObjectRepresentation(),
                        resultParser.toObjectRepresentation());

        // A null reply becomes SyncProtocolException, so callers can dereference response.account.
        if (response == null) {
            throw new SyncProtocolException("unexpected null result");
        }

        return response;
    }
}
