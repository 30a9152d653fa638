/*
 * Implements SyncNotifier with Android notifications through NotificationHelper. Progress is
 * posted under id 20, other sync notifications under id 21, and note changes are signalled through
 * the content resolver on the notes URI.
 */
package sm.sync;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.notify.NotificationHelper;
import sm.log.ErrorReporter;
import com.sylalor.colornote.data.NoteColumns;

public class NotificationProgressReporter implements SyncNotifier {

    private final Context context;
    
    public NotificationProgressReporter(Context context) {
        this.context = context;
    }

    @Override
    public void publishProgress(int wip, int total) {
        // A runtime failure while posting progress is reported as a warning and not thrown, so
        // progress display cannot break the caller. postNotification has no such guard.
        try {
            NotificationHelper.getInstance(context).postNotification(20, buildProgressNotification(wip, total));
        } catch (RuntimeException e) {
            ErrorReporter.getOrCreate(context)
            .newReport()
            .warning("SyncJobProgressNotifier.notifyProgress()")
            .exception(e)
            .send();
        }
    }

    @Override
    public void postNotification(Notification notification) {
        NotificationHelper.getInstance(context).postNotification(21, notification);
    }

    @Override
    public Notification buildSyncNotification(Intent intent) {
        return NotificationHelper.getInstance(context).buildSyncNotification(intent);
    }

    @Override
    public Notification buildProgressNotification(int wip, int total) {
        // The helper takes total before wip, so the arguments are swapped here.
        return NotificationHelper.getInstance(context).buildProgressNotification(total, wip);
    }
    
    @Override
    public int getNotificationId() {
        // Same id that publishProgress posts under.
        return 20;
    }

    @Override
    public void notifyNoteChanged() {
        Uri notifyUri = NoteColumns.Notes.CONTENT_URI;
        // A null observer means no observer is excluded from the change notice.
        context.getContentResolver().notifyChange(notifyUri, null);
    }
}
