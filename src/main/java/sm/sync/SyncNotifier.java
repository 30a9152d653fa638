/*
 * Callback through which a sync reports progress as work done out of a total, builds and posts
 * notifications, and signals that notes changed.
 */
package sm.sync;

import android.app.Notification;
import android.content.Intent;

/**
 * Shows sync progress and results to the user.
 */
public interface SyncNotifier {
    void publishProgress(int wip, int total);

    void postNotification(Notification notification);

    Notification buildSyncNotification(Intent intent);

    Notification buildProgressNotification(int wip, int total);

    int getNotificationId();

    void notifyNoteChanged();
}
