/*
 * Named yes/no checks on the running API level, so callers test a feature rather than a version
 * code. A few methods return constants that fix one behaviour for every device. All the version
 * checks go through atLeast, and the answers can't change while the process runs.
 */
package sm.util;

import android.os.Build;

/**
 * What the platform the app runs on offers, by API level.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /**
     * True when the device's API level is sdk or higher, so atLeast(O) is true on O and on every
     * later release.
     */
    private static boolean atLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean supportsNotificationChannels() {
        // Notification channels were added in O.
        return atLeast(Build.VERSION_CODES.O);
    }

    /** Pinned notes' notifications are marked ongoing as well as no-clear. */
    public static boolean useOngoingFlag() {
        // Constant, so callers always take the ongoing branch whatever the platform.
        return true;
    }

    /** Runtime storage permissions exist from M; from T the media permissions replace them. */
    public static boolean requiresReadStoragePermission() {
        // True from M up to, but not including, Tiramisu. For example, API 30 gives true, while
        // API 22 and API 33 give false.
        return atLeast(Build.VERSION_CODES.M) && !atLeast(Build.VERSION_CODES.TIRAMISU);
    }

    public static boolean supportsImmutableFlag() {
        // PendingIntent.FLAG_IMMUTABLE exists from M.
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean supportsMutableFlag() {
        // PendingIntent.FLAG_MUTABLE exists from S, where every PendingIntent must state its
        // mutability.
        return atLeast(Build.VERSION_CODES.S);
    }

    public static boolean canJumpDrawables() {
        // Drawable.jumpToCurrentState exists from Honeycomb.
        return atLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isDeviceThemeEnabled() {
        // Several checks share the Lollipop threshold but stay separate methods, so each caller
        // names the feature it depends on.
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isTutorialAvailable() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /** Before L alpha-only icons can't be tinted by a filter, so the tint is drawn in. */
    public static boolean usesBitmapTinting() {
        // Inverted, so it is true only below Lollipop.
        return !atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /** From N the density can change while the app runs. */
    public static boolean isDensityTracked() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isStateListSupported() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean supportsWidgetOptions() {
        // AppWidgetManager.getAppWidgetOptions exists from Jelly Bean.
        return atLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    /** From N a file is shared through the app's file provider, not a file: URI. */
    public static boolean useInternalTempDir() {
        return atLeast(Build.VERSION_CODES.N);
    }

    /** From Q the share sheet offers copying itself. */
    public static boolean hasBuiltInCopy() {
        return atLeast(Build.VERSION_CODES.Q);
    }

    public static boolean canPrint() {
        // The printing framework exists from KitKat.
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean shouldExcludeComponents() {
        // Intent.EXTRA_EXCLUDE_COMPONENTS for the chooser exists from N.
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isDarkModeEnabled() {
        // The system-wide dark theme setting exists from Q.
        return atLeast(Build.VERSION_CODES.Q);
    }

    public static boolean isLightStatusBarEnabled() {
        // Light status bar icons can be requested from M.
        return atLeast(Build.VERSION_CODES.M);
    }

    /** From P the state is saved after onStop, so dialogs are dismissed in onStop. */
    public static boolean isDialogCleanupEnabled() {
        return atLeast(Build.VERSION_CODES.P);
    }

    /** From N a too large saved state throws TransactionTooLargeException. */
    public static boolean isLargeTransactionCheckEnabled() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isNavigationBarThemingEnabled() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean supportsStatusBarColor() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAboveLollipop() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean supportsPendingJobLookup() {
        // JobScheduler.getPendingJob exists from N.
        return atLeast(Build.VERSION_CODES.N);
    }

    /** This build starts BackgroundSyncService directly. */
    public static boolean usesWorkManager() {
        return false;
    }

    /** From O background apps may not start services. */
    public static boolean isBackgroundLaunchRestricted() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean supportsSelectionCallback() {
        return atLeast(Build.VERSION_CODES.M);
    }

    /** Before L the editor may keep a stale layout when its line count changes. */
    public static boolean needsLayoutFix() {
        // Inverted like usesBitmapTinting, so it is true only below Lollipop.
        return !atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean hasPointerIcon() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean hasPasteAsPlainText() {
        return atLeast(Build.VERSION_CODES.M);
    }
}
