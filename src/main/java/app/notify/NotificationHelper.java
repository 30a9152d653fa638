/*
 * Builds and posts the app's status-bar notifications through one shared instance. Creating the
 * instance registers the pin, agenda, alarm and sync channels when FeatureFlags reports channel
 * support. Each build method then routes through buildNotification with one of those channel ids,
 * so the ids used here must stay equal to the ones in initChannels. The specialised builders fix
 * the channel, group tag and priority, then adjust flags or fields on the built Notification.
 * Callers pass the result to postNotification with an id of their choosing and remove it with
 * cancelNotification under the same id.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;

import sm.log.ErrorReporter;
import sm.util.BitmapUtil;
import sm.util.FeatureFlags;

public class NotificationHelper {
    /**
     * Plain holder for one channel's settings, filled in initChannels and handed as an array to
     * BitmapUtil.createNotificationChannels. Fields left unset keep Java defaults, such as a null
     * description or vibrationPattern.
     */
    public static class ChannelSpec {
        public String id;
        public String name;
        public String description;
        public int importance;
        public boolean enableVibration;
        public long[] vibrationPattern;
        public int lightColor;
        public boolean enableLights;
        public boolean showBadge;
        public boolean bypassDnd;
    }

    /**
     * Created lazily by getInstance, so the context of the first call decides the instance and
     * later calls ignore their argument.
     */
    static NotificationHelper instance;

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * Holds the application context taken from the first caller's context, not an Activity, and is
     * used for strings, channels and PendingIntents.
     */
    Context appContext;

    private NotificationHelper(Context context) {
        appContext = context.getApplicationContext();
        initChannels();
    }

    /**
     * Makes a PendingIntent that opens Main as a launcher entry in a new task. The context
     * argument only builds the Intent; the PendingIntent itself is created from appContext. With
     * flags 0, plus FLAG_IMMUTABLE where supported, and request code 0 in the factory, an existing
     * matching PendingIntent is returned as it is.
     */
    private PendingIntent createMainPendingIntent(Context context) {
        Intent intent = new Intent(context, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        int flags = 0;
        return PendingIntentFactory.getImmutableActivity(appContext, intent, flags);
    }

    private void initChannels() {
        if (FeatureFlags.supportsNotificationChannels()) {
            try {
                ChannelSpec pinSpec = new ChannelSpec();
                pinSpec.id = "channel_pin_v2";
                pinSpec.name = appContext.getString(R.string.notification_channel_pin);
                pinSpec.importance = NotificationManager.IMPORTANCE_DEFAULT;
                pinSpec.enableVibration = false;
                pinSpec.enableLights = false;
                pinSpec.showBadge = true;
                pinSpec.bypassDnd = false;

                ChannelSpec reminderSpec = new ChannelSpec();
                reminderSpec.id = "channel_agenda";
                reminderSpec.name = appContext.getString(R.string.notification_channel_agenda);
                reminderSpec.importance = NotificationManager.IMPORTANCE_DEFAULT;
                reminderSpec.enableVibration = false;
                reminderSpec.enableLights = false;
                reminderSpec.showBadge = true;
                // Agenda differs from pin only in its id, its name and bypassDnd.
                reminderSpec.bypassDnd = true;

                ChannelSpec alarmSpec = new ChannelSpec();
                alarmSpec.id = "channel_alarm";
                alarmSpec.name = appContext.getString(R.string.notification_channel_alarm);
                // Only the alarm channel uses high importance, vibration, lights and a vibration
                // pattern, and only it hides the badge.
                alarmSpec.importance = NotificationManager.IMPORTANCE_HIGH;
                alarmSpec.enableVibration = true;
                alarmSpec.lightColor = 0xFFFFFF00;
                alarmSpec.enableLights = true;
                alarmSpec.showBadge = false;
                // The pattern alternates off and on durations in milliseconds, starting with a 0
                // ms wait.
                alarmSpec.vibrationPattern = new long[] { 0, 200, 200, 500, 500, 400, 400 };
                alarmSpec.bypassDnd = true;

                ChannelSpec syncSpec = new ChannelSpec();
                syncSpec.id = "channel_sync_v2";
                syncSpec.name = appContext.getString(R.string.notification_sync);
                // Low importance means the sync, backup and progress notifications, which all
                // share this channel, make no sound.
                syncSpec.importance = NotificationManager.IMPORTANCE_LOW;
                syncSpec.enableVibration = false;
                syncSpec.enableLights = false;
                syncSpec.showBadge = true;
                syncSpec.bypassDnd = false;
                BitmapUtil.createNotificationChannels(appContext,
                        new ChannelSpec[] { pinSpec, reminderSpec, alarmSpec, syncSpec });
            } catch (Resources.NotFoundException e) {
                ErrorReporter.defaultReport().error("Notification Init Error").exception(e).send();
            }
        }
    }

    /**
     * Each optional field is applied only when it holds a non-default value: non-null text or
     * intent, or non-zero color or progressMax. Callers pass null or 0 to leave a field unset.
     * Priority only matters where channels are not in use; on channel-capable platforms the
     * channel's importance governs.
     */
    public Notification buildNotification(String channelId, String tag, int priority, int smallIcon,
            int color, CharSequence contentTitle, CharSequence contentText,
            CharSequence contentInfo, CharSequence subText, long time, int progressMax,
            int progress, boolean ongoing,
            PendingIntent contentIntent) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(appContext, channelId);
        // Grouping by tag is only applied from API 20 on; a null tag leaves the notification
        // ungrouped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (tag != null) {
                builder.setGroup(tag);
            }
        }
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setSmallIcon(smallIcon);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        builder.setPriority(priority);
        // A progressMax of 0 means no bar. For example, progressMax 10 with progress 3 shows a
        // determinate bar at 3 of 10.
        if (progressMax != 0) {
            builder.setProgress(progressMax, progress, false);
        }
        if (subText != null) {
            builder.setSubText(subText);
        }
        if (color != 0) {
            builder.setColor(color);
        }
        // A non-zero time is set together with setShowWhen(true). A time of 0 sets 0L with setShowWhen(false).
        if (time != 0) {
            builder.setWhen(time);
            builder.setShowWhen(true);
        } else {
            builder.setWhen(0L);
            builder.setShowWhen(false);
        }
        if (contentInfo != null) {
            builder.setContentInfo(contentInfo);
        }
        // Ongoing is only set when true; false leaves the builder's default.
        if (ongoing) {
            builder.setOngoing(true);
        }
        return builder.build();
    }

    /**
     * Builds the alarm notification at maximum priority on the alarm channel with tag "alarm". The
     * caller's contentInfo is passed in the subText position and contentInfo itself is null, so
     * that text appears as sub text.
     */
    public Notification buildAlarmNotification(int smallIcon, int color, CharSequence contentTitle,
            CharSequence contentText, CharSequence contentInfo, long time,
            PendingIntent contentIntent) {
        Notification noti = buildNotification("channel_alarm", "alarm",
                NotificationCompat.PRIORITY_MAX, smallIcon, color, contentTitle, contentText, null,
                contentInfo,
                time, 0, 0, false, contentIntent);
        // These fields are set on the built Notification and give vibration, sound and LED
        // behaviour on platforms without channels. The LED value equals the alarm channel's
        // lightColor, blinking 500 ms on and 5000 ms off.
        noti.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
        noti.flags |= Notification.FLAG_SHOW_LIGHTS;
        noti.ledARGB = 0xFFFFFF00;
        noti.ledOnMS = 500;
        noti.ledOffMS = 5000;
        return noti;
    }

    /**
     * Uses a fixed colour and time 0, so no timestamp is shown. The number is stored on the
     * Notification as its count.
     */
    public Notification buildAgendaNotification(int smallIcon, CharSequence contentTitle,
            CharSequence contentText, CharSequence contentInfo, CharSequence subText, int number,
            PendingIntent contentIntent) {
        Notification noti;
        noti = buildNotification("channel_agenda", "agenda",
                NotificationCompat.PRIORITY_HIGH, smallIcon, 0xFF333333, contentTitle,
                contentText, contentInfo, subText,
                0L, 0, 0, false, contentIntent);
        noti.number = number;
        // FLAG_NO_CLEAR keeps it through a clear-all. FLAG_ONGOING_EVENT is added only when
        // FeatureFlags.useOngoingFlag() allows it, and pins use the same pair.
        noti.flags |= Notification.FLAG_NO_CLEAR;
        if (FeatureFlags.useOngoingFlag()) {
            noti.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        return noti;
    }

    public Notification buildPinNotification(long id, int smallIcon, int color,
            CharSequence contentTitle, CharSequence contentText, CharSequence contentInfo,
            PendingIntent contentIntent) {
        Notification noti;
        // Each pin gets its own group; for example, id 42 gives tag "pin42". As in the alarm
        // builder, contentInfo lands in the subText slot.
        noti = buildNotification("channel_pin_v2", "pin" + id,
                NotificationCompat.PRIORITY_HIGH, smallIcon, color, contentTitle, contentText,
                null, contentInfo,
                0L, 0, 0, false, contentIntent);
        noti.flags |= Notification.FLAG_NO_CLEAR;
        if (FeatureFlags.useOngoingFlag()) {
            noti.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        return noti;
    }

    /**
     * Sign-in prompt on the sync channel. FLAG_ONE_SHOT lets the PendingIntent fire once, and
     * ongoing is true, so the user cannot swipe it away.
     */
    public Notification buildSyncIntentNotification(Intent intent) {
        PendingIntent pIntent = PendingIntentFactory.getImmutableActivity(appContext, intent,
                PendingIntent.FLAG_ONE_SHOT);
        return buildNotification("channel_sync_v2", "sync",
                NotificationCompat.PRIORITY_DEFAULT, android.R.drawable.stat_notify_sync, 0,
                appContext.getString(R.string.notification_sync),
                appContext.getString(R.string.notification_sync_signin), null, null, System.currentTimeMillis(), 0, 0, true, pIntent);
    }

    /**
     * Sync error notice; unlike the sign-in prompt it is not ongoing, so the user can dismiss it.
     */
    public Notification buildSyncNotification(Intent intent) {
        PendingIntent pIntent = PendingIntentFactory.getImmutableActivity(appContext, intent,
                PendingIntent.FLAG_ONE_SHOT);
        return buildNotification("channel_sync_v2", "sync",
                NotificationCompat.PRIORITY_DEFAULT,
                android.R.drawable.stat_notify_error, 0,
                appContext.getString(R.string.app_name),
                appContext.getString(R.string.notification_sync_error),
                null, null,
                System.currentTimeMillis(), 0, 0, false, pIntent);
    }

    /**
     * Backup notice that opens Main. It shares the "sync" group tag and channel with the sync
     * notices.
     */
    public Notification buildSdCardNotification() {
        String title = appContext.getString(R.string.notification_backup);
        PendingIntent pintent = createMainPendingIntent(appContext);
        return buildNotification("channel_sync_v2", "sync",
                NotificationCompat.PRIORITY_DEFAULT,
                android.R.drawable.stat_notify_sdcard,
                0, appContext.getText(R.string.app_name),
                title, null, null, System.currentTimeMillis(), 0, 0, true, pintent);
    }

    /**
     * To move the bar, call this again with a higher cur and post the result under the same id. A
     * max of 0 shows no bar.
     */
    public Notification buildProgressNotification(int max, int cur) {
        String title = appContext.getString(R.string.notification_sync);
        PendingIntent pintent = createMainPendingIntent(appContext);
        return buildNotification("channel_sync_v2", "sync",
                NotificationCompat.PRIORITY_DEFAULT, android.R.drawable.stat_notify_sync, 0,
                appContext.getText(R.string.app_name), title, null, null, System.currentTimeMillis(),
                max, cur, true, pintent);
    }

    /**
     * Posting again with the same id replaces the earlier notification.
     */
    public void postNotification(int id, Notification notification) {
        NotificationManager notiManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notiManager.notify(id, notification);

    }

    public void cancelNotification(int id) {
        try {
            NotificationManager notiManager = (NotificationManager) appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.cancel(id);
        } catch (NullPointerException e) {
            ErrorReporter.defaultReport().warning("Noti cancel").exception(e).send();
        }
    }
}
