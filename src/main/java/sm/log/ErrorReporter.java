/*
 * Builds and hands out ErrorReporter objects that wrap a ReportDispatcher and produce
 * ReportBuilder instances. create configures a dispatcher with an endpoint, ignored package
 * prefixes and a thread name resolver. init stores one such reporter as the shared instance.
 * getOrCreate returns that instance, loading ReporterService implementations first and otherwise
 * falling back to a cached backup reporter, with all access to both static instances held under
 * lock. Signature checking is lazy: once a context and prefix are set, the first newReport hashes
 * the app's signing certificates and tells the dispatcher whether any hash starts with the prefix.
 */
package sm.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.util.Base64;

import com.sylalor.commons.reporter.ReporterService;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.logging.Logger;

public class ErrorReporter {
    protected static final Logger logger = Logger.getLogger("snmcommons.Reporter");
    private static ErrorReporter instance = null;
    private static ErrorReporter fallbackInstance = null;
    private static final Object lock = new Object();
    /**
     * Global switch copied into each builder when newReport creates it, so changing it later does
     * not affect builders already handed out.
     */
    private static boolean enabled = true;

    private Context context;
    private String signaturePrefix;
    /**
     * Null means not yet checked; after the first check in newReport the result is kept, so later
     * setContext or setSignaturePrefix calls do not cause a recheck.
     */
    private Boolean signatureMatch;

    private final ReportDispatcher dispatcher;

    public ErrorReporter(ReportDispatcher reporterService) {
        this.dispatcher = reporterService;
    }

    /**
     * Uses the calling app's own package name, version code and version name as the report
     * identity; throws if the package manager cannot find the package.
     */
    static ErrorReporter fromPackage(Context context, String type,
                                     String endpoint) throws NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
        return create(info.packageName, info.versionCode, info.versionName,
                type, endpoint);
    }

    public static ErrorReporter create(String name, int build, String version,
                                       String path, String endpoint) {
        URI endpointURI = null;
        try {
            // A malformed endpoint is swallowed and leaves endpointURI null, so the dispatcher is
            // still built.
            endpointURI = new URI(endpoint);
        } catch (URISyntaxException e) {
        }
        ReportDispatcher dispatcher = new ReportDispatcher(name, build, version, path,
                endpointURI);
        // These prefixes are registered before initialize runs; ignorePackage can add more
        // afterwards.
        dispatcher.addPackagePrefix("com.sylalor");
        dispatcher.addPackagePrefix("android.support");
        dispatcher.addPackagePrefix("androidx");
        try {
            dispatcher.initialize();
            // Reached only if initialize did not throw; on any exception the resolver is not
            // installed, yet a reporter is still returned.
            dispatcher.setThreadNameResolver(new ReportDispatcher.ThreadNameResolver() {
                @Override
                public String resolve(String input) {
                    // For example, pool-3-thread-7 and pool-1-thread-2 both become pool-thread,
                    // while a name such as main passes through unchanged.
                    String name = super.resolve(input);
                    // merge java thread pool names
                    if (name.startsWith("pool"))
                        return "pool-thread";
                    return name;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ErrorReporter(dispatcher);
    }

    public static String signatureHash(Signature signature) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            // Flag 10 is Base64.NO_WRAP (2) plus Base64.URL_SAFE (8), giving one line of output
            // with no + or / characters.
            return Base64.encodeToString(md.digest(signature.toByteArray()), 10);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(
                    "Platform does not supportSHA-512 hashing");
        }
    }

    public static Set<String> signatureHashes(Signature[] signatures) {
        // A set, so identical signatures yield one hash; an empty array yields an empty set.
        final Set<String> result = new HashSet<String>();
        for (Signature signature : signatures) {
            result.add(signatureHash(signature));
        }
        return result;
    }

    public static ErrorReporter getOrCreate(Context context) {
        synchronized (lock) {
            if (instance != null) {
                return instance;
            }
            // Service initialization runs here, so instance is checked again afterwards; init is
            // the only method shown that assigns it.
            loadServices();
            if (instance != null) {
                return instance;
            }
            // The fallback is built at most once and then reused on every later call, whatever
            // context is passed.
            if (fallbackInstance == null) {
                if (context != null) {
                    try {
                        fallbackInstance = fromPackage(context, "backup",
                                "https://reports.example");
                    } catch (NameNotFoundException e) {
                    }
                }
                // Reached when context is null or the package lookup failed, giving a fixed
                // identity instead of the app's own.
                if (fallbackInstance == null) {
                    fallbackInstance = create("XXXX.XXXX.XXXX", 1, "1.0",
                            "backup", "https://reports.example");
                }
            }
            return fallbackInstance;
        }
    }

    public static ErrorReporter init(String packageName, int build,
                                     String version, String endpointPath, String endpoint) {
        synchronized (lock) {
            // Only the first call's arguments take effect; later calls return the existing
            // reporter unchanged.
            if (instance == null) {
                instance = create(packageName, build, version, endpointPath,
                        endpoint);
            }
            return instance;
        }
    }

    /**
     * Loads and initializes every {@link ReporterService} implementation.
     *
     * @return true if at least one implementation was found.
     */
    public static boolean loadServices() {
        Thread.currentThread().setContextClassLoader(
                ReporterService.class.getClassLoader());
        boolean found = false;
        ServiceLoader<ReporterService> reporterServices = ServiceLoader.load(
                ReporterService.class);
        for (ReporterService reporterService : reporterServices) {
            reporterService.initializeService();
            found = true;
        }
        // With no implementation found, the severe message is logged five times and false is
        // returned, and getOrCreate then falls through to the fallback reporter.
        if (!found) {
            for (int i = 0; i < 5; i++) {
                logger.severe("REPORTER CANNOT FIND REPORTER SERVICE IMPL!!!!!");
            }
        }
        return found;

    }

    /**
     * Returns true when any signing certificate's SHA-512 hash string starts with prefix, and
     * false for a null context or an unknown package.
     */
    public static boolean checkSignature(Context context, String prefix) {
        if (context == null)
            return false;
        try {
            Set<String> hashes = signatureHashes(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES).signatures);
            for (String hash : hashes) {
                if (hash != null && hash.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        } catch (NameNotFoundException e) {
            return false;
        } catch (RuntimeException e) {
            // ignore any unknown error
            return true;
        }
    }

    /**
     * Passes a class name prefix to the dispatcher for stack trace handling.
     */
    public void ignorePackage(String prefix) {
        try {
            dispatcher.addPackagePrefix(prefix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ReportBuilder newReport() {
        // The check runs only once both a prefix and a context are set, and only on the first
        // newReport after that.
        if (signatureMatch == null && signaturePrefix != null
                && context != null) {
            signatureMatch = checkSignature(context, signaturePrefix);
            dispatcher.setSignatureValid(signatureMatch);
        }
        ReportBuilder report = new ReportBuilder(dispatcher);
        report.setEnabled(enabled);
        return report;
    }

    /**
     * With a null context, a newly built fallback can only use the fixed identity.
     */
    public static ErrorReporter getDefault() {
        return getOrCreate(null);
    }

    public static ReportBuilder defaultReport() {
        return ErrorReporter.getDefault().newReport();
    }

    public static ReportBuilder reportFor(Context context) {
        return ErrorReporter.getOrCreate(context).newReport();
    }

    public static void setEnabled(boolean enabled) {
        ErrorReporter.enabled = enabled;
    }

    /**
     * Provides the {@link Context} used for signature checking
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sets the signature hash prefix used by
     * {@link ErrorReporter#checkSignature(Context, String)}
     */
    public void setSignaturePrefix(String signaturePrefix) {
        this.signaturePrefix = signaturePrefix;
    }
}
