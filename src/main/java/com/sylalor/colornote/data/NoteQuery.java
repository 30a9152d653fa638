package com.sylalor.colornote.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.db.errors.ServerException;

/**
 * The note queries and updates of the screens, run through NoteProvider. A note's active_state
 * tells where it is: 0 in the list, 16 in the recycle bin, 32 deleted for good (kept empty until
 * sync passes the deletion on), 256 a new note not yet written. Status bit 16 marks a note
 * checked (archived). Queries throw the SQLite exceptions of the provider.
 */
public class NoteQuery {
    public static final int STATE_ACTIVE = 0;
    public static final int STATE_TRASH = 16;
    public static final int STATE_DELETED = 32;
    public static final int STATUS_ARCHIVED = 16;
    public static final int STATUS_HIDDEN = 512;

    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private static ContentResolver resolver(Context context) {
        return context.getContentResolver();
    }

    private static Uri notesUri() {
        return NoteColumns.Notes.CONTENT_URI;
    }

    /** The selection of the search suggestions: the title, or the text of an unlocked note, for two LIKE patterns. */
    public static String searchSelection() {
        return "active_state = " + STATE_ACTIVE + " AND (title LIKE ? OR (encrypted = 0 AND note LIKE ?))";
    }

    /**
     * 1 title, 2 colour, 3 modified, 4 created, 5 reminder date, anything else last modified first.
     * A direction of 1 turns the order around.
     */
    static String orderBy(int sortOrder, int direction) {
        String order;
        switch (sortOrder) {
            case 1: order = "title COLLATE LOCALIZED ASC"; break;
            case 2: order = "color_index ASC, modified_date DESC"; break;
            case 3: order = "modified_date ASC"; break;
            case 4: order = "created_date DESC"; break;
            case 5: order = "reminder_date ASC"; break;
            default: order = "modified_date DESC"; break;
        }
        if (direction == 1) {
            order = order.replace(" ASC", " @").replace(" DESC", " ASC").replace(" @", " DESC");
        }
        return order;
    }

    /** The ids go in as selection arguments, one "?" each. */
    private static String idList(List<Long> ids) {
        return "_id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
    }

    private static String[] idArgs(List<Long> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        return args;
    }

    public static Cursor queryNote(Context context, Uri uri) {
        return resolver(context).query(uri, null, null, null, null);
    }

    /** The note at the URI, or null when there is none. */
    public static NoteRecord getNote(Context context, Uri uri) {
        Cursor c = queryNote(context, uri);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? new NoteRecord(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The notes of the list. sortKind 1 shows only the colour in sortOrder; 2 shows every colour.
     * groupMode is the list's sort: 1 modified, 2 title, 3 colour, 5 and 7 reminder date.
     */
    public static Cursor queryNotes(Context context, boolean showPinned, int groupMode, int sortKind, int sortOrder,
            int rebuildMode, int category, int sortDirection) {
        String where = "active_state = " + STATE_ACTIVE;
        String[] args = null;
        if (sortKind == 1) {
            where += " AND color_index = ?";
            args = new String[] { String.valueOf(sortOrder) };
        }
        int order = groupMode == 2 ? 1 : groupMode == 3 ? 2 : groupMode == 5 || groupMode == 7 ? 5 : 0;
        return resolver(context).query(notesUri(), null, where, args, orderBy(order, sortDirection));
    }

    /**
     * The notes with a reminder that can fall into the given month: repeating ones, and those dated
     * in it; only those of colorIndex unless it is 0.
     */
    public static Cursor queryNotes(Context context, Calendar month, int colorIndex) {
        Calendar start = (Calendar) month.clone();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        String where = "active_state = " + STATE_ACTIVE + " AND reminder_type != 0"
                + " AND (reminder_repeat != 0 OR (reminder_date >= ? AND reminder_date < ?))";
        String[] args = { String.valueOf(start.getTimeInMillis()), String.valueOf(end.getTimeInMillis()) };
        if (colorIndex != 0) {
            where += " AND color_index = ?";
            args = new String[] { args[0], args[1], String.valueOf(colorIndex) };
        }
        return resolver(context).query(notesUri(), null, where, args, orderBy(0, 0));
    }

    /** The notes of the day of the given time that have a reminder; with includeOverdue also earlier unchecked ones. */
    public static Cursor queryByDate(Context context, long time, boolean includeOverdue) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        String where = "active_state = " + STATE_ACTIVE + " AND reminder_type != 0 AND reminder_date < ? AND "
                + (includeOverdue ? "(reminder_date >= ? OR (status & " + STATUS_ARCHIVED + ") = 0)" : "reminder_date >= ?");
        return resolver(context).query(notesUri(), null, where,
                new String[] { String.valueOf(start + DAY_MILLIS), String.valueOf(start) }, "reminder_date ASC");
    }

    public static Cursor queryNotesByDate(Context context, long time, boolean includeOverdue) {
        return queryByDate(context, time, includeOverdue);
    }

    /** Notes whose title, or text when unlocked, holds the query. */
    public static Cursor searchNotes(Context context, String query) {
        String pattern = "%" + (query == null ? "" : query) + "%";
        return resolver(context).query(notesUri(), null, searchSelection(), new String[] { pattern, pattern },
                "modified_date DESC");
    }

    /** The counts by colour of the notes in the list. */
    public static Cursor queryLabelCounts(Context context, int category, int labelSet) {
        return resolver(context).query(NoteColumns.Notes.CONTENT_COUNTS_URI, null, "active_state = " + STATE_ACTIVE, null, null);
    }

    public static Cursor queryRecycleBin(Context context, int sortOrder) {
        // The bin's sort modes are the list's: 6 deleted (modified) time, 2 title, 3 colour, 5 reminder.
        int order = sortOrder == 2 ? 1 : sortOrder == 3 ? 2 : sortOrder == 5 ? 5 : 0;
        return resolver(context).query(notesUri(), null, "active_state = " + STATE_TRASH, null, orderBy(order, 0));
    }

    private static int update(Context context, Uri uri, ContentValues values) {
        return resolver(context).update(uri, values, null, null);
    }

    private static int updateIds(Context context, Uri allNotesUri, List<Long> ids, ContentValues values, String where) {
        if (ids.isEmpty()) {
            return 0;
        }
        return resolver(context).update(allNotesUri, values, idList(ids) + (where == null ? "" : " AND " + where), idArgs(ids));
    }

    private static ContentValues stateValues(int state) {
        ContentValues values = new ContentValues();
        values.put("active_state", state);
        return values;
    }

    /** The values that empty a note deleted for good. */
    private static ContentValues deletedValues() {
        ContentValues values = stateValues(STATE_DELETED);
        values.put("title", "");
        values.put("note", "");
        values.put("note_ext", "");
        values.put("reminder_type", 0);
        values.put("reminder_date", 0);
        return values;
    }

    public static int applyFlags(int flags, int value, int mask) {
        return (flags & ~mask) | (value & mask);
    }

    public static int getFlags(Context context, Uri uri) {
        NoteRecord note = getNote(context, uri);
        return note == null ? 0 : note.getStatus();
    }

    public static int updateFlags(Context context, Uri uri, int oldFlags, int value, int mask) {
        ContentValues values = new ContentValues();
        values.put("status", applyFlags(oldFlags, value, mask));
        return update(context, uri, values);
    }

    public static int updateStatus(Context context, Uri uri, int oldStatus, int value, int mask) {
        return updateFlags(context, uri, oldStatus, value, mask);
    }

    public static void setHidden(Context context, Uri uri, boolean hidden) throws ServerException {
        try {
            int flags = getFlags(context, uri);
            updateFlags(context, uri, flags, hidden ? STATUS_HIDDEN : 0, STATUS_HIDDEN);
        } catch (SQLException e) {
            throw new ServerException(e);
        }
    }

    public static int getColor(Context context, Uri uri) {
        NoteRecord note = getNote(context, uri);
        return note == null ? 0 : note.getColor();
    }

    public static int setColor(Context context, Uri uri, int color, int oldColor) {
        if (color == oldColor) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("color_index", color);
        return update(context, uri, values);
    }

    /** Clears the note's flags and reminder, keeping its colour. */
    public static int resetNote(Context context, Uri uri, int color) {
        ContentValues values = new ContentValues();
        values.put("status", 0);
        values.put("reminder_type", 0);
        values.put("reminder_date", 0);
        values.put("color_index", color);
        return update(context, uri, values);
    }

    public static boolean verifyNote(Context context, Uri uri) {
        return getNote(context, uri) != null;
    }

    /** Moves a note to the recycle bin with its status and reminder as they are. */
    public static int moveToTrash(Context context, Uri uri, long time, int status, int alarmType, long eventDate,
            long alarmTime, String tag, boolean keepReminder, boolean notify) {
        ContentValues values = stateValues(STATE_TRASH);
        values.put("status", status);
        if (!keepReminder) {
            values.put("reminder_type", 0);
            values.put("reminder_date", 0);
        }
        return update(context, uri, values);
    }

    public static int deleteNote(Context context, Uri uri) {
        return update(context, uri, stateValues(STATE_TRASH));
    }

    public static int deleteNote(Context context, Uri uri, int status) {
        ContentValues values = stateValues(STATE_TRASH);
        values.put("status", status);
        return update(context, uri, values);
    }

    /** Moves the selected notes to the recycle bin. */
    public static int runOperation(Context context, Uri allNotesUri, List<Long> ids) {
        return updateIds(context, allNotesUri, ids, stateValues(STATE_TRASH), null);
    }

    public static int restoreNotes(Context context, Uri allNotesUri, List<Long> ids) {
        return updateIds(context, allNotesUri, ids, stateValues(STATE_ACTIVE), null);
    }

    /** Deletes the selected notes of the recycle bin for good. */
    public static int emptyNotes(Context context, Uri allNotesUri, List<Long> ids) {
        return updateIds(context, allNotesUri, ids, deletedValues(), "active_state = " + STATE_TRASH);
    }

    public static int emptyRecycleBin(Context context) {
        return resolver(context).update(notesUri(), deletedValues(), "active_state = " + STATE_TRASH, null);
    }

    /** Deletes one note for good. */
    public static int purgeNote(Context context, Uri uri) {
        return update(context, uri, deletedValues());
    }

    /** Removes the note's row. */
    public static void eraseNote(Context context, Uri uri) throws ServerException {
        try {
            resolver(context).delete(uri, null, null);
        } catch (SQLException e) {
            throw new ServerException(e);
        }
    }

    public static int cancelReminders(Context context, Uri allNotesUri, List<Long> ids) {
        ContentValues values = new ContentValues();
        values.put("reminder_type", 0);
        values.put("reminder_date", 0);
        values.put("reminder_repeat", 0);
        return updateIds(context, allNotesUri, ids, values, null);
    }

    /** Whether any of the notes is locked, so that the password must be asked first. */
    public static boolean needsPasswordCheck(Context context, Uri allNotesUri, List<Long> ids) {
        if (ids.isEmpty()) {
            return false;
        }
        Cursor c = resolver(context).query(allNotesUri, new String[] { "_id" }, idList(ids) + " AND encrypted != 0", idArgs(ids), null);
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * Removes all local data, as logout and wipe-out ask: every note and the sync account (the
     * provider drops and remakes both tables).
     */
    public static void clearAll(Context context) {
        NoteDatabaseManager.acquireReadLock();
        try {
            NoteProvider.clearAllData(NoteProvider.getDataManager(context).writeSession());
        } finally {
            NoteDatabaseManager.releaseReadLock();
        }
        resolver(context).notifyChange(notesUri(), null);
    }

    public static void reset(Context context) {
        clearAll(context);
    }

    /**
     * Locks the notes: each unlocked note's text is stored encrypted with the master password (or
     * the given one), and its encrypted column holds the crypter type that can read it back.
     */
    public static void lockNotes(Context context, Uri allNotesUri, List<Long> ids, String password) {
        if (ids.isEmpty()) {
            return;
        }
        PasswordCrypter crypter = NoteCipherFactory.createNoteCrypter(context);
        if (password != null) {
            crypter = NoteCipherFactory.createCrypterForType(2);
            crypter.setPassword(password);
        }
        Cursor c = resolver(context).query(allNotesUri, new String[] { "_id", "note" }, idList(ids) + " AND encrypted = 0", idArgs(ids), null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("note", crypter.encrypt(c.getString(1) == null ? "" : c.getString(1)));
                values.put("encrypted", crypter.getCrypterType());
                resolver(context).update(ContentUris.withAppendedId(allNotesUri, c.getLong(0)), values, null, null);
            }
        } catch (GeneralSecurityException e) {
            throw new SQLException("lock failed", e);
        } finally {
            c.close();
        }
    }

    /**
     * Unlocks the locked ones of the notes with the password they were locked with. Every text is
     * read back before any is written, so a wrong password leaves all of them locked.
     */
    public static void unlockNotes(Context context, List<Uri> uris, String password) throws GeneralSecurityException {
        Map<Uri, ContentValues> unlocked = new LinkedHashMap<Uri, ContentValues>();
        for (Uri uri : uris) {
            NoteRecord note = getNote(context, uri);
            if (note != null && note.isLocked()) {
                ContentValues values = new ContentValues();
                values.put("note", decryptText(note.getContent(), note.getLockMode(), password));
                values.put("encrypted", 0);
                unlocked.put(uri, values);
            }
        }
        for (Map.Entry<Uri, ContentValues> entry : unlocked.entrySet()) {
            update(context, entry.getKey(), entry.getValue());
        }
    }

    /**
     * The text of a locked note, read with the crypter of its type: the given password for notes
     * locked with the master password. A wrong password fails with GeneralSecurityException.
     */
    public static String decryptText(String text, int encrypted, String password) throws GeneralSecurityException {
        PasswordCrypter crypter = NoteCipherFactory.createCrypterForType(encrypted == 1 ? 1 : 2);
        crypter.setPassword(encrypted == 1 ? PasswordCrypter.defaultPassword() : password);
        crypter.setMode(PasswordCrypter.CryptMode.DECRYPT);
        return crypter.process(text);
    }

    /** Re-encrypts the notes locked with the old master password with the stored new one. */
    public static void reencryptNotes(Context context, String oldPassword) throws GeneralSecurityException {
        PasswordCrypter crypter = NoteCipherFactory.createNoteCrypter(context);
        Cursor c = resolver(context).query(notesUri(), new String[] { "_id", "note" }, "encrypted = 2", null, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("note", crypter.encrypt(decryptText(c.getString(1), 2, oldPassword)));
                resolver(context).update(ContentUris.withAppendedId(notesUri(), c.getLong(0)), values, null, null);
            }
        } finally {
            c.close();
        }
    }

    /** After the master password is reset the notes locked with it can't be read: the screens are told to reload. */
    public static void onPasswordReset(Context context) {
        resolver(context).notifyChange(notesUri(), null);
    }
}
