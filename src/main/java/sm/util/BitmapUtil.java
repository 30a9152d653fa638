/*
 * Static wrappers that guard platform calls by API level. They cover a bitmap with the display's
 * density, notification channels from O, and status and navigation bar colours from Lollipop.
 * Callers pass in the window or context, and nothing is kept between calls.
 */
package sm.util;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * Bitmap and window helpers that depend on the platform version.
 */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** A bitmap of the given size whose density is that of the display. */
    public static Bitmap createBitmap(DisplayMetrics metrics, int width, int height, Bitmap.Config config) {
        // The DisplayMetrics overload gives the new bitmap its density from metrics.
        return Bitmap.createBitmap(metrics, width, height, config);
    }

    /** Registers the notification channels; the platform keeps a channel's settings once it exists. */
    public static void createNotificationChannels(android.content.Context context, app.notify.NotificationHelper.ChannelSpec[] specs) {
        // Channels exist only from O. On older versions the method returns without touching the
        // notification manager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (app.notify.NotificationHelper.ChannelSpec spec : specs) {
            // Each spec is copied field by field onto a new channel. Its id is the channel id that
            // notifications later name.
            android.app.NotificationChannel channel = new android.app.NotificationChannel(spec.id, spec.name, spec.importance);
            channel.setDescription(spec.description);
            channel.enableVibration(spec.enableVibration);
            channel.setVibrationPattern(spec.vibrationPattern);
            channel.enableLights(spec.enableLights);
            channel.setLightColor(spec.lightColor);
            channel.setShowBadge(spec.showBadge);
            channel.setBypassDnd(spec.bypassDnd);
            // Each channel is registered in turn, in the order of the specs array.
            manager.createNotificationChannel(channel);
        }
    }

    /** Lets the app colour the system bars. */
    public static void setupWindow(Window window) {
        // The translucent status flag must be cleared and bar background drawing enabled, or a
        // status bar colour set later would not show.
        if (FeatureFlags.supportsStatusBarColor()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public static void setWindowStatusBarColor(Window window, int color) {
        // setStatusBarColor exists from Lollipop. On older versions the call is skipped and the
        // bar keeps its default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }

    public static void setWindowNavigationBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(color);
        }
    }

    public static void setWindowBackground(Window window, int color) {
        // A plain ColorDrawable replaces the window background drawn behind all content.
        window.setBackgroundDrawable(new ColorDrawable(color));
    }
}
