/*
 * Lazily builds one PackageChecker that is shared across the process, using the context of the
 * first caller.
 */
package app.permission;

import android.content.Context;

public class PackageInfoProvider {

    private static PackageInfoProvider instance = new PackageInfoProvider();

    private PackageChecker checker = null;

    /**
     * Synchronized so that concurrent first calls create only one checker.
     */
    private final synchronized PackageChecker createChecker(Context context) {
        if (checker == null) {
            // The application context is used when available; contexts passed after the first call
            // are ignored because the checker already exists.
            Context c = (context.getApplicationContext() != null) ?
                    context.getApplicationContext() : context;
            checker = new PackageChecker(c);
        }
        return checker;
    }

    public static PackageChecker getChecker(Context context) {
        return instance.createChecker(context);
    }

}
