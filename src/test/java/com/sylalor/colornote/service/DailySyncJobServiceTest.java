/*
 * Checks that the daily sync job makes an automatic local backup only when the stored time of the
 * last automatic backup is old enough. One note is inserted, then the job runs twice. The first
 * run uses a timestamp of now and must write no backup. The second uses a timestamp 25 hours back
 * and must write exactly one backup, holding that note.
 */
package com.sylalor.colornote.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.sylalor.colornote.data.LocalBackup;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteProvider;
import com.sylalor.colornote.data.SyncPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.notify.BackgroundTask;

@RunWith(RobolectricTestRunner.class)
public class DailySyncJobServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Starts the service and passes null job parameters. It then polls every 10 ms, idling the
     * main looper so posted callbacks can run, until the daily task stops. After 10 s it gives up
     * silently, so a task that never ends shows up in the assertions that follow.
     */
    private void runDailyJob() throws InterruptedException {
        DailySyncJobService service = Robolectric.setupService(DailySyncJobService.class);
        service.onStartJob(null);
        long end = System.currentTimeMillis() + 10000;
        while (BackgroundTask.isRunning(service.dailySyncTask) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void dailyJobBacksUpOnlyWhenTheGateAllows() throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put("type", 0);
        values.put("note_type", 0);
        values.put("color_index", 1);
        values.put("title", "kept");
        context.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, values);

        SyncPrefs.saveLastAutoSdBackupTime(context, System.currentTimeMillis());
        runDailyJob();
        assertEquals(0, LocalBackup.listBackups(context).size());

        // 25 * 60 * 60 * 1000 = 90,000,000 ms, one hour past a full day, with the long suffix
        // keeping the product in long arithmetic.
        SyncPrefs.saveLastAutoSdBackupTime(context, System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        runDailyJob();
        assertEquals(1, LocalBackup.listBackups(context).size());
        // The single backup counts 1, the one note inserted at the start.
        assertEquals(1, LocalBackup.listBackups(context).get(0).getCount());
    }
}
