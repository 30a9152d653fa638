/*
 * Part of a stand-in for the Facebook SDK's suggested-events code (the SDK is an analytics and
 * sign-in service that is not rebuilt here; see sm.layout.ViewLogger). The crash shield turns off
 * an object of that code once it has thrown, so it fails only once.
 */
package sm.crashshield;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class CrashShield {
    private static final Logger LOG = Logger.getLogger("ColorNote.CrashShield");
    private static final Map<Object, Boolean> crashed = Collections.synchronizedMap(new WeakHashMap<Object, Boolean>());

    private CrashShield() {
    }

    public static boolean isObjectCrashing(Object o) {
        return crashed.containsKey(o);
    }

    public static void handleThrowable(Throwable e, Object o) {
        crashed.put(o, Boolean.TRUE);
        LOG.log(Level.WARNING, "Disabled after a crash: " + o, e);
    }
}
