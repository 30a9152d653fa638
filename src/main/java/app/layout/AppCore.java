/*
 * Process-wide singleton, created eagerly, that reports whether the app has started in this
 * process and sets one-shot alarms through the system AlarmManager.
 */
package app.layout;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.sylalor.colornote.AppHolder;

/**
 * The app's process-wide core: whether the app has started in this process, and its alarms.
 */
public class AppCore {
    private static final AppCore instance = new AppCore();

    public static AppCore getInstance() {
        return instance;
    }

    /** True once an entry component of the app has started in this process. */
    public boolean isRunning() {
        return AppHolder.isInitialized();
    }

    public void scheduleAlarm(Context context, int type, long triggerAtMillis, PendingIntent operation) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getSystemService can return null, and then the alarm is silently not set; set replaces
        // any alarm with a matching PendingIntent.
        if (am != null) {
            am.set(type, triggerAtMillis, operation);
        }
    }
}
