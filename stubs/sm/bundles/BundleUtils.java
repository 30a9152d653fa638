/* Part of the Firebase user-actions stand-in (see sm.actions.ShareClient): stores an action's string values. */
package sm.bundles;

import android.os.Bundle;

public final class BundleUtils {
    private BundleUtils() {
    }

    public static void put(Bundle bundle, String key, String... values) {
        bundle.putStringArray(key, values);
    }
}
