/*
 * Saves note rows as JSON files named colornote-<time>.backup under the app's files/backup folder,
 * and reads them back as BackupItems for the backup list. writeBackup queries the provider for
 * every row not deleted for good, stores each column, and adds the time and a pair of labels.
 * runBackup calls it with the current time and records that time for the automatic schedule.
 * listBackups parses each matching file, newest name first, and rates each one by its age.
 */
package com.sylalor.colornote.data;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.store.BackupItem;

/**
 * Writes the notes table to a file in the app's backup folder and lists those files back. A
 * backup is one JSON object: its time, its labels and the note rows.
 */
public class LocalBackup {
    private static final Logger logger = Logger.getLogger("ColorNote.LocalBackup");
    static final String FOLDER = "backup";
    static final String PREFIX = "colornote-";
    static final String SUFFIX = ".backup";
    /**
     * One day in milliseconds, 86,400,000, which listBackups uses to rate backup ages.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static File getBackupFolder(Context context) {
        return new File(context.getFilesDir(), FOLDER);
    }

    /** The automatic backup: writes one and records its time for the schedule. */
    public static void runBackup(Context context) {
        long now = System.currentTimeMillis();
        try {
            writeBackup(context, now, Preferences.getDefaultLabel());
            // The time is recorded only after the file is written, so a failed write leaves the
            // recorded time unchanged.
            SyncPrefs.saveLastAutoSdBackupTime(context, now);
        } catch (IOException | JSONException e) {
            logger.log(Level.SEVERE, "LocalBackup.runBackup()", e);
        }
    }

    static File writeBackup(Context context, long time, String kind) throws IOException, JSONException {
        JSONArray notes = new JSONArray();
        // Rows in the recycle bin are kept, and only those deleted for good are left out; ordering
        // by _id gives a fixed row order.
        Cursor c = context.getContentResolver().query(NoteColumns.Notes.CONTENT_URI, null,
                "active_state != " + NoteQuery.STATE_DELETED, null, "_id ASC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        // Every value is stored as a string through getString, whatever its column
                        // type, and SQL NULL as JSON null, so a reader gets numbers back as text.
                        row.put(c.getColumnName(i), c.isNull(i) ? JSONObject.NULL : c.getString(i));
                    }
                    notes.put(row);
                }
            } finally {
                c.close();
            }
        }
        JSONArray labels = new JSONArray();
        // The labels array holds the given kind first and then the primary label.
        labels.put(kind);
        labels.put(Preferences.getInstance(context).getPrimaryLabel(context));
        JSONObject backup = new JSONObject();
        backup.put("time", time);
        backup.put("labels", labels);
        backup.put("notes", notes);

        File folder = getBackupFolder(context);
        // mkdirs is tried only when the folder is missing; if it cannot be made, the backup ends
        // with IOException before anything is written.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File file = new File(folder, PREFIX + time + SUFFIX);
        // Existing files are never overwritten: if colornote-1000.backup exists, the loop tries
        // 1001, then 1002, and so on, while the stored time stays 1000.
        for (long n = time + 1; file.exists(); n++) {
            file = new File(folder, PREFIX + n + SUFFIX);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(backup.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return file;
    }

    /** The backups in the folder, newest first; unreadable files are left out. */
    public static List<BackupItem> listBackups(Context context) {
        List<BackupItem> items = new ArrayList<BackupItem>();
        // listFiles returns null when the folder is missing or can't be listed, which gives an
        // empty list.
        File[] files = getBackupFolder(context).listFiles();
        if (files == null) {
            return items;
        }
        // Sorting by path and walking from the end gives newest first, because matching names
        // differ only in their number and current millisecond times all have 13 digits.
        Arrays.sort(files);
        long now = System.currentTimeMillis();
        for (int i = files.length - 1; i >= 0; i--) {
            File file = files[i];
            // Other files in the folder are skipped without logging.
            if (!file.getName().startsWith(PREFIX) || !file.getName().endsWith(SUFFIX)) {
                continue;
            }
            try {
                JSONObject backup = new JSONObject(read(file));
                long time = backup.getLong("time");
                JSONArray labelArray = backup.getJSONArray("labels");
                List<String> labels = new ArrayList<String>();
                for (int j = 0; j < labelArray.length(); j++) {
                    labels.add(labelArray.getString(j));
                }
                long age = now - time;
                // A backup under a day old gets 2, under seven days 1, and older 0; for example,
                // one that is 3 days old gets 1, and a time in the future gives a negative age and
                // so 2.
                int level = age < DAY_MILLIS ? 2 : age < 7 * DAY_MILLIS ? 1 : 0;
                // The index is the item's position in the returned list, so skipped files leave no
                // gaps in the numbering.
                items.add(new BackupItem(items.size(), file.getName(), time,
                        backup.getJSONArray("notes").length(), labels, level));
            } catch (IOException | JSONException e) {
                logger.log(Level.WARNING, "Unreadable backup " + file, e);
            }
        }
        return items;
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The whole file goes into one buffer sized by its length, and the loop repeats
            // because read may return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                // If the file shrinks while it is read, only the bytes actually read are decoded.
                if (n < 0) break;
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
