/*
 * Checks the local backup feature end to end under Robolectric. Notes are inserted through the
 * content resolver and LocalBackup.runBackup writes a backup. Both listBackups and SyncActivity's
 * backup tab must then show that backup with its note count and time. The second test reaches the
 * same list from Settings: pref_backup opens it, and pref_backup_now opens it and also starts
 * LocalBackupService, which the test runs by hand. The backups helper polls a list whose adapter
 * fills asynchronously, so counts are read only after it returns.
 */
package com.sylalor.colornote.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Main;
import com.sylalor.colornote.activity.Settings;
import com.sylalor.colornote.activity.SyncActivity;
import com.sylalor.colornote.service.LocalBackupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.layout.DateTimeFormatter;
import app.store.IntentFactory;
import app.store.BackupItem;

@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Inserts a plain note with only a title; each call adds one to the count the next backup
     * records.
     */
    private void insertNote(String title) {
        ContentValues values = new ContentValues();
        values.put("type", 0);
        values.put("note_type", 0);
        values.put("color_index", 1);
        values.put("title", title);
        context.getContentResolver().insert(NoteColumns.Notes.CONTENT_URI, values);
    }

    @Test
    public void eachRunAddsABackupThatTheListShowsWithTimeAndCount() {
        insertNote("one");
        insertNote("two");
        insertNote("three");
        // Read before runBackup, so the backup's own time, taken during the run, must be at least
        // this value.
        long before = System.currentTimeMillis();
        LocalBackup.runBackup(context);

        List<BackupItem> items = LocalBackup.listBackups(context);
        // Each Robolectric test starts with fresh app storage, so one run yields exactly one item.
        assertEquals(1, items.size());
        BackupItem item = items.get(0);
        assertEquals(3, item.getCount());
        assertTrue(item.getTime() >= before);
        // runBackup also records its time as the last automatic backup time, and the two must
        // match exactly.
        assertEquals(item.getTime(), SyncPrefs.getLastAutoSdBackupTime(context));

        Activity screen = Robolectric.buildActivity(SyncActivity.class, IntentFactory.backupTabIntent(context)).setup().get();
        // The backup tab puts its ListView as the first child of the content view, so it is found
        // by position, not by id.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // getView with a null convertView inflates a fresh row for position 0, so the binding is
        // checked without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("3", ((TextView) row.findViewById(R.id.note_count)).getText().toString());
        assertEquals(DateTimeFormatter.getInstance(context).formatDateAndTime(item.getTime()),
                ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.has_primary_label).getVisibility());

        insertNote("four");
        LocalBackup.runBackup(context);
        // The screen is built again so its list is loaded after the second run.
        screen = Robolectric.buildActivity(SyncActivity.class, IntentFactory.backupTabIntent(context)).setup().get();
        list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: the four-note backup is at position 0 and the earlier three-note one
        // follows it.
        assertEquals(4, ((BackupItem) list.getAdapter().getItem(0)).getCount());
        assertEquals(3, ((BackupItem) list.getAdapter().getItem(1)).getCount());
    }
    /** The list shown by a backup screen, once it shows this many backups. */
    private static ListView backups(Activity screen, int count) throws InterruptedException {
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Polls at most 200 times with 10 ms sleeps, about two seconds, idling the main looper so
        // background loads can post their results.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the count was never reached, this reports the last count seen.
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    @Test
    public void settingsOpenTheBackupListAndBackUpNowThroughTheBackupService() throws Exception {
        insertNote("one");
        // Main is built without a launch intent; the insert above gives its list one note.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.primaryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) main.findViewById(R.id.grid)).performItemClick(null, 2, 12);
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The preferences live in the fragment in preference_container; clicks on them record
        // started activities on the Settings shadow.
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.preference_container);

        screen.findPreference("pref_backup").performClick();
        // No backup exists yet, so the list opened from pref_backup must settle on zero items.
        backups(Robolectric.buildActivity(SyncActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get(), 0);

        screen.findPreference("pref_backup_now").performClick();
        Activity list = Robolectric.buildActivity(SyncActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The backup request goes to LocalBackupService as a started service; the test builds that
        // service from the recorded intent.
        Intent backup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocalBackupService.class.getName(), backup.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1; the list opened before the run must
        // then show one backup holding the single note.
        Robolectric.buildService(LocalBackupService.class, backup).create().startCommand(0, 1);
        assertEquals(1, ((BackupItem) backups(list, 1).getAdapter().getItem(0)).getCount());
    }
}
