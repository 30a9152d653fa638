/*
 * Per-Context container for the sync, account, billing and storage services. The synchronized
 * getters create their object on the first call, keep it, and chain into each other: the session
 * needs the request factory, which needs device info, which needs the database provider. The
 * create methods build fresh objects on each call that share those cached collaborators. The event
 * bus and error reporter are process-wide and come from AppRoot, and nearly everything depends on
 * the Context that subclasses supply through getContext.
 */
package app.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.sylalor.colornote.data.NoteDataCleaner;
import com.sylalor.colornote.data.NoteDatabaseManager;
import com.sylalor.colornote.data.NoteProvider;
import com.sylalor.colornote.data.Preferences;
import com.sylalor.colornote.data.SyncPrefs;
import com.sylalor.colornote.service.LocalBackupService;

import java.io.File;
import java.net.URI;
import java.util.UUID;
import java.util.concurrent.Callable;

import sm.database.BackupReader;
import sm.postprocess.PostProcessor;
import sm.database.DatabaseFactory;
import app.database.LockingDatabase;
import sm.util.DeviceUtils;
import net.jalvovia.DefaultStackFactory;
import net.jalvovia.HttpStack;
import net.jalvovia.HttpStackFactoryWithHeaders;
import net.jalvovia.StackFactory;
import app.sync.job.AuthJob;
import app.sync.job.AuthJobCallback;
import app.sync.job.AuthJobParams;
import app.sync.job.JobRequest;
import sm.job.SyncJobResult;
import app.sync.job.SyncJob;
import app.sync.job.SyncJobListener;
import license.client.LicenseRpcFactory;
import sm.log.ErrorReporter;
import sm.rpc.LazyProvider;
import sm.rpc.ProviderFactory;
import sm.rpc.RpcEndpoint;
import sm.rpc.TimeoutProviderFactory;
import app.store.RemoteConfig;
import app.store.SyncRecordControl;
import app.store.SyncRecordJsonMapper;
import app.store.SyncRecordPreferencesMapper;
import app.store.SyncRecordStore;
import sm.sync.AccountDesyncDetector;
import sm.sync.AccountRequest;
import sm.sync.AccountService;
import sm.sync.ClientInfoFactory;
import sm.sync.DatabaseProvider;
import sm.sync.DeviceIdControl;
import sm.sync.DeviceIdHasher;
import sm.sync.DeviceService;
import sm.sync.DeviceWipeout;
import sm.sync.EventRegistry;
import sm.sync.EventTracker;
import sm.sync.EventType;
import sm.sync.IdentityInfoTask;
import sm.sync.LocalSyncSession;
import sm.sync.LogoutOperations;
import sm.sync.NotificationProgressReporter;
import sm.sync.SyncNotifier;
import sm.sync.SyncRecordEncoder;
import sm.sync.SyncStateHolder;
import sm.sync.UserAgentBuilder;
import app.widget.WidgetBuilder;

public abstract class ServiceContainer {

    protected final AppRoot appRoot;

    /**
     * As a method reference, every createStack call runs initSessionManager and yields a new
     * stack; the header wrapper and createConnection build on this base factory.
     */
    private final StackFactory stackFactory = this::initSessionManager;
    /**
     * The sync task and every sync logger from this container share this holder, so they see the
     * same state.
     */
    private SyncStateHolder stateHolder;

    private HttpStack session;
    private StackFactory requestFactory;
    private UserAgentBuilder deviceInfo;
    private DatabaseProvider settingsStore;
    private LicenseRpcFactory billingProvider;
    private DatabaseFactory billingClient;
    private DeviceIdControl syncService;
    private NoteDatabaseManager noteDatabase;
    private IdentityInfoTask updateManager;

    protected ServiceContainer(AppRoot appRoot) {
        this.appRoot = appRoot;
    }

    private synchronized SyncStateHolder getStateHolder() {
        if (stateHolder == null) {
            stateHolder = new SyncStateHolder();
        }
        return stateHolder;
    }

    protected StackFactory getStackFactory() {
        return stackFactory;
    }

    private HttpStack initSessionManager() {
        RemoteConfig config = RemoteConfig.getInstance(getContext());
        config.isInChina();

        return DefaultStackFactory.DEFAULT.createStack();
    }

    /**
     * Pairs the base stack factory with the UserAgentBuilder. It is built once, and getSession
     * takes its single stack from it.
     */
    public synchronized StackFactory getRequestFactory() {
        if (requestFactory == null) {
            requestFactory = new HttpStackFactoryWithHeaders(getStackFactory(), getDeviceInfo());
        }
        return requestFactory;
    }

    public abstract Context getContext();

    public synchronized DatabaseProvider getDatabaseProvider() {
        if (settingsStore == null) {
            Context context = getContext();
            settingsStore = new DatabaseProvider(context);
        }
        return settingsStore;
    }

    public synchronized UserAgentBuilder getDeviceInfo() {
        if (deviceInfo == null) {
            DatabaseProvider provider = getDatabaseProvider();
            // Device info reads the database lazily through the provider's getDatabase reference,
            // along with OS release, SDK level, brand, model and manufacturer from Build.
            deviceInfo = new UserAgentBuilder(provider::getDatabase, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.BRAND, Build.MODEL, Build.MANUFACTURER);
        }
        return deviceInfo;
    }

    /**
     * Built once over the shared session from getSession, with a fixed package name, endpoint, key
     * algorithm and key resource path.
     */
    public synchronized LicenseRpcFactory getBillingProvider() {
        if (billingProvider == null) {
            HttpStack session = getSession();
            billingProvider = new LicenseRpcFactory("com.sylalor.colornote", "https://api.billing-service.example/api/v2/billing/", "RSA", "com/sylalor/colornote/billing/files/colornote-server.der", session);
        }
        return billingProvider;
    }

    public synchronized DatabaseFactory getBillingClient() {
        if (billingClient == null) {
            // Wraps the note database in a BackupReader and then a LockingDatabase. This one
            // object serves as the billing client here and as the database factory returned by
            // getDatabaseFactory.
            billingClient = new LockingDatabase(new BackupReader(getNoteDatabase()));
        }
        return billingClient;
    }

    public synchronized DeviceIdControl getSyncService() {
        if (syncService == null) {
            // Built once from the reporter, a callable that reads the device id, and a new
            // DeviceIdHasher over Build fields.
            syncService = new DeviceIdControl(getReporter(), getDeviceIdProvider(), getDeviceDescriptor());
        }
        return syncService;
    }

    public synchronized IdentityInfoTask getUpdateManager() {
        if (updateManager == null) {
            // Calls getSyncService under the same lock, which is re-entrant; the client info
            // factory receives the context, database provider and device info.
            updateManager = new IdentityInfoTask(getSyncService(), new ClientInfoFactory(getContext(), getDatabaseProvider(), getDeviceInfo()));
        }
        return updateManager;
    }

    /**
     * The manager is fetched from NoteProvider only on the first call.
     */
    public synchronized NoteDatabaseManager getNoteDatabase() {
        Context context = getContext();
        if (noteDatabase == null) {
            noteDatabase = NoteProvider.getDataManager(context);
        }
        return noteDatabase;
    }

    /**
     * Only builds the path under the cache directory; the file is neither created nor read here.
     */
    public File getProductCatalogFile() {
        Context context = getContext();
        File cache = context.getCacheDir();
        return new File(cache, "ProductCatalog.json");
    }

    public EventRegistry getEventBus() {
        return appRoot.getEventBus();
    }

    public ErrorReporter getReporter() {
        return appRoot.getReporter();
    }

    /**
     * Not cached: the config is consulted on every call, so each new RPC endpoint gets whichever
     * URI the config selects at that moment.
     */
    public URI getServerUri() {
        Context context = getContext();
        RemoteConfig config = RemoteConfig.getInstance(context);
        if (config.isInChina()) {
            return ApiEndpoints.CHINA_URI;
        }
        return ApiEndpoints.DEFAULT_URI;
    }

    public DeviceIdHasher getDeviceDescriptor() {
        return new DeviceIdHasher(Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT);
    }

    /**
     * Combines the shared state holder, the cached sync service and billing client, a new sync
     * logger and a JSON record encoder; action is passed through unchanged.
     */
    public AccountDesyncDetector createSyncTask(Runnable action) {
        ErrorReporter reporter = getReporter();
        SyncStateHolder stateHolder = getStateHolder();
        DeviceIdControl syncService = getSyncService();
        SyncRecordControl logger = createSyncLogger(reporter);
        SyncRecordJsonMapper mapper = new SyncRecordJsonMapper();
        SyncRecordEncoder encoder = new SyncRecordEncoder(mapper);
        DatabaseFactory billingClient = getBillingClient();

        return new AccountDesyncDetector(stateHolder, billingClient, logger, syncService, encoder, reporter, action);
    }

    /**
     * Unlike getSession, each call yields a new stack straight from the base factory rather than
     * the header-wrapped one.
     */
    public HttpStack createConnection() {
        StackFactory stackFactory = getStackFactory();
        return stackFactory.createStack();
    }

    public Callable<String> getDeviceIdProvider() {
        Context context = getContext();
        // The id is read when the callable runs, not when this method is called, and the callable
        // can throw whatever readDeviceId throws.
        return () -> readDeviceId(context);
    }

    public DeviceService createRemoteCallService() {
        ProviderFactory<AccountRequest> e = createRpcEndpoint();
        // The endpoint factory is wrapped in a LazyProvider; the service also shares the cached
        // billing client and sync service.
        LazyProvider<AccountRequest> rpcEndpoint = new LazyProvider<>(e);

        DatabaseFactory billingClient = getBillingClient();
        DeviceIdControl syncService = getSyncService();

        return new DeviceService(rpcEndpoint, billingClient, syncService);
    }

    /**
     * This is the only synchronized create method, and it passes the endpoint factory on without a
     * LazyProvider.
     */
    public synchronized DeviceWipeout createSyncController() {
        Context context = getContext();
        EventRegistry eventBus = getEventBus();
        ProviderFactory<AccountRequest> e = createRpcEndpoint();
        DeviceIdControl syncService = getSyncService();

        return new DeviceWipeout(context, eventBus, e, syncService);
    }

    public AccountService createJsonRpcClient() {
        ProviderFactory<AccountRequest> e = createRpcEndpoint();
        LazyProvider<AccountRequest> rpcEndpoint = new LazyProvider<>(e);

        DatabaseFactory billingClient = getBillingClient();
        EventRegistry eventBus = getEventBus();
        DeviceIdControl syncService = getSyncService();

        return new AccountService(rpcEndpoint, billingClient, eventBus, syncService);
    }

    public ProviderFactory<AccountRequest> createRpcEndpoint() {
        HttpStack connection = getSession();
        URI serverUri = getServerUri();
        // Each call builds a new endpoint over the shared session, appends the JSON-RPC path to
        // the current server URI, and wraps the result with a timeout value of 2000.
        RpcEndpoint session = new RpcEndpoint(connection, serverUri, "/api/v1/jsonrpc");
        return new TimeoutProviderFactory<>(session, 2000L);
    }

    public LogoutOperations createSyncCoordinator() {
        ErrorReporter reporter = getReporter();
        EventRegistry eventBus = getEventBus();
        Context context = getContext();
        DatabaseFactory billingClient = getBillingClient();
        DeviceIdControl deviceIdControl = getSyncService();
        ProviderFactory<AccountRequest> factory = createRpcEndpoint();
        LazyProvider<AccountRequest> provider = new LazyProvider<>(factory);

        return new LogoutOperations(reporter, eventBus, context, billingClient, deviceIdControl, provider);
    }

    /**
     * The application context and event bus are captured now, so the returned processor only needs
     * the static handler when it runs later.
     */
    public PostProcessor<Object> createRenewalCallback(UUID accountId) {
        EventRegistry eventBus = getEventBus();
        Context applicationContext = getContext().getApplicationContext();

        return result -> {
            handleRenewalResult(applicationContext, eventBus, accountId, result);
        };
    }

    /**
     * Acts only on a non-null SyncJobResult with a count above zero; a count of 0, or a result of
     * another type, does nothing. Otherwise it clears note data, resets the checks and refreshes
     * all widgets before dispatching the completion event with the account id.
     */
    private static void handleRenewalResult(Context context, EventRegistry eventBus, UUID accountId, Object result) {
        if (result == null) {
            return;
        }
        if (!(result instanceof SyncJobResult)) {
            return;
        }
        SyncJobResult renewalResult = (SyncJobResult) result;

        boolean renewed = renewalResult.getCount() > 0;
        if (!renewed) {
            return;
        }

        NoteDataCleaner.clear();
        NoteChecks.reset(context);

        WidgetBuilder.refreshAllWidgets(context);

        // notify: renewal process is completed
        eventBus.dispatch(EventType.OnSyncRenewalProcessCompleted, accountId);
    }

    public Runnable createFlagRunnable() {
        Context context = getContext();
        Preferences prefs = Preferences.getInstance(context);
        // Preferences are looked up once, now; each run turns the enabled flag on only if it is
        // off.
        return () -> ensureEnabled(prefs);
    }

    private static void ensureEnabled(Preferences prefs) {
        if (!prefs.isEnabled()) {
            prefs.setEnabled(true);
        }
    }

    public Runnable createBackupRunnable() {
        Context context = getContext();
        // Each run starts the automatic local backup with the captured context.
        return () -> runLocalBackup(context);
    }

    private static void runLocalBackup(Context context) {
        LocalBackupService.startAutoBackup(context);
    }

    public SyncErrorMessages createErrorMessenger() {
        Context context = getContext();
        return new SyncErrorMessages(context);
    }

    public SyncNotifier createStatusSink() {
        Context context = getContext();
        return new NotificationProgressReporter(context);
    }

    public SyncRecordControl getSyncLogger() {
        ErrorReporter reporter = getReporter();
        return createSyncLogger(reporter);
    }

    /**
     * Each call builds a new store and control over the shared state holder. The store reads the
     * SYNC_LOG_PREF file in private mode (0) and fetches the record preferences from SyncPrefs
     * lazily through the provider.
     */
    public SyncRecordControl createSyncLogger(ErrorReporter reporter) {
        Context context = getContext();
        SyncStateHolder stateHolder = getStateHolder();
        SharedPreferences sharedPreferences = context.getSharedPreferences("SYNC_LOG_PREF", 0);
        SyncRecordPreferencesMapper mapper = new SyncRecordPreferencesMapper();
        SyncRecordStore.PreferencesProvider provider = () -> getRecordPreferences(context);
        SyncRecordStore store = new SyncRecordStore(provider, sharedPreferences, mapper);

        return new SyncRecordControl(stateHolder, store, reporter);
    }

    /**
     * The local session and the tracker both receive the same token.
     */
    public EventTracker createTokenRequest(String token) {
        Context context = getContext();
        ErrorReporter reporter = getReporter();
        LocalSyncSession session = new LocalSyncSession(context, reporter, token);
        return new EventTracker(session, token);
    }

    private static SharedPreferences getRecordPreferences(Context context) {
        return SyncPrefs.recordPrefs(context);
    }

    /**
     * Created once from the header-wrapped request factory; billing and every RPC endpoint share
     * this one stack.
     */
    public synchronized HttpStack getSession() {
        if (session == null) {
            StackFactory requestFactory = getRequestFactory();
            session = requestFactory.createStack();
        }
        return session;
    }

    private static String readDeviceId(Context context) throws Exception {
        return DeviceUtils.getDeviceId(context);
    }

    // The names the jobs and the sync service call these collaborators by.
    public EventRegistry getEventRegistry() {
        return getEventBus();
    }

    public DatabaseFactory getDatabaseFactory() {
        return getBillingClient();
    }

    /**
     * Despite the getter name, each call creates a new notification reporter.
     */
    public SyncNotifier getSyncNotifier() {
        return createStatusSink();
    }

    /**
     * Passes this container to the job so the job can reach the collaborators above.
     */
    public com.sylalor.colornote.sync.SyncJob createSyncWorker(AuthJobParams params, AuthJobCallback callback) {
        return AuthJob.create(params, this, callback);
    }

    public com.sylalor.colornote.sync.SyncJob createSyncWorkerWithCallback(JobRequest request, SyncJobListener listener) {
        return SyncJob.create(request, this, listener);
    }
}
