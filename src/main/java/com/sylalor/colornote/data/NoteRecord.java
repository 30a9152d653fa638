/*
 * Holds one note row copied from a database cursor and serves it to the rest of the app under many
 * getter names. Both constructors and loadFromCursor go through loadFrom. It reads each column by
 * name, so a cursor with only some columns fills just those fields and leaves the rest as they
 * were. The getters and the two setters only read or write the fields. getUri builds the row's
 * content URI from the id, so a record that was never loaded gives a URI ending in 0.
 */
package com.sylalor.colornote.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * One row of the notes table. Each column has one field; callers read some columns under more
 * than one name, so several getters share a field. Columns missing from the cursor keep their
 * defaults.
 */
public class NoteRecord {
    long id;
    int activeState;
    long accountId;
    int folderId;
    int status;
    int space;
    int type;
    /**
     * The text fields start empty rather than null, and a NULL or missing column keeps that value,
     * so the text getters return null only after setTitle stores one.
     */
    String title = "";
    String note = "";
    String noteExt = "";
    int noteType;
    String tags = "";
    int importance;
    long createdDate;
    long modifiedDate;
    long minorModifiedDate;
    int reminderType;
    int reminderOption;
    long reminderDate;
    long reminderBase;
    long reminderLast;
    long reminderDuration;
    int reminderRepeat;
    long reminderRepeatEnds;
    double latitude;
    double longitude;
    int colorIndex;
    int encrypted;
    long revision;

    /**
     * Leaves every number at zero and every text field empty until loadFrom is called.
     */
    public NoteRecord() {
    }

    public NoteRecord(Cursor cursor) {
        loadFrom(cursor);
    }

    public void loadFromCursor(Cursor c) {
        loadFrom(c);
    }

    /**
     * Each field's current value is passed as the default, so a second load from a cursor that
     * lacks a column, or holds NULL there, keeps the earlier row's value for that field instead of
     * resetting it.
     */
    public void loadFrom(Cursor c) {
        id = getLong(c, "_id", id);
        // Integer columns are read through getLong and narrowed with a cast, so a stored value
        // beyond the int range wraps rather than failing.
        activeState = (int) getLong(c, "active_state", activeState);
        accountId = getLong(c, "account_id", accountId);
        folderId = (int) getLong(c, "folder_id", folderId);
        status = (int) getLong(c, "status", status);
        space = (int) getLong(c, "space", space);
        type = (int) getLong(c, "type", type);
        title = getString(c, "title", title);
        note = getString(c, "note", note);
        noteExt = getString(c, "note_ext", noteExt);
        noteType = (int) getLong(c, "note_type", noteType);
        tags = getString(c, "tags", tags);
        importance = (int) getLong(c, "importance", importance);
        createdDate = getLong(c, "created_date", createdDate);
        modifiedDate = getLong(c, "modified_date", modifiedDate);
        minorModifiedDate = getLong(c, "minor_modified_date", minorModifiedDate);
        reminderType = (int) getLong(c, "reminder_type", reminderType);
        reminderOption = (int) getLong(c, "reminder_option", reminderOption);
        reminderDate = getLong(c, "reminder_date", reminderDate);
        reminderBase = getLong(c, "reminder_base", reminderBase);
        reminderLast = getLong(c, "reminder_last", reminderLast);
        reminderDuration = getLong(c, "reminder_duration", reminderDuration);
        reminderRepeat = (int) getLong(c, "reminder_repeat", reminderRepeat);
        reminderRepeatEnds = getLong(c, "reminder_repeat_ends", reminderRepeatEnds);
        // Latitude and longitude are read directly as doubles; here only the column's presence is
        // checked, not whether the cell is NULL.
        int i = c.getColumnIndex("latitude");
        if (i >= 0) latitude = c.getDouble(i);
        i = c.getColumnIndex("longitude");
        if (i >= 0) longitude = c.getDouble(i);
        colorIndex = (int) getLong(c, "color_index", colorIndex);
        encrypted = (int) getLong(c, "encrypted", encrypted);
        revision = getLong(c, "revision", revision);
    }

    /**
     * Returns the default when the cursor has no such column (index -1) or the cell is NULL; for
     * example, a projection without reminder_date leaves reminderDate at its prior value.
     */
    private static long getLong(Cursor c, String column, long defaultValue) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? defaultValue : c.getLong(i);
    }

    private static String getString(Cursor c, String column, String defaultValue) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? defaultValue : c.getString(i);
    }

    public long getId() { return id; }
    /**
     * Appends the id as the last path segment, so id 42 gives the notes content URI followed by
     * /42.
     */
    public Uri getUri() { return ContentUris.withAppendedId(NoteColumns.Notes.CONTENT_URI, id); }

    public String getTitle() { return title; }
    public String getText() { return note; }
    public String getText(Context context, boolean formatted) { return note; }
    public String getContent() { return note; }
    public String getTag() { return tags; }

    // colour_index
    public int getColor() { return colorIndex; }
    public int getColorIndex() { return colorIndex; }

    // note_type: 0 text, 16 checklist
    public int getType() { return noteType; }
    public int getIconType() { return noteType; }
    public int getFormat() { return noteType; }
    public int getNoteType() { return noteType; }

    // status: bit 16 is the archive (checked) bit
    public int getStatus() { return status; }
    public int getFlags() { return status; }
    public int getSubStatus() { return status; }
    /**
     * Tests the bit with value 16, so a status of 17 or 48 counts as archived and a status of 32
     * does not.
     */
    public boolean isArchived() { return (status & 16) != 0; }

    public int getActiveState() { return activeState; }
    public int getFolderId() { return folderId; }
    public int getPinned() { return importance; }
    /**
     * Any positive importance counts as flagged, so 0 or a negative value reads as not flagged.
     */
    public boolean isFlagged() { return importance > 0; }

    // encrypted
    public int getLockMode() { return encrypted; }
    /**
     * Any nonzero encrypted value counts as locked, not only 1.
     */
    public boolean isLocked() { return encrypted != 0; }
    public boolean hasLockIcon() { return encrypted != 0; }

    public long getCreatedDate() { return createdDate; }
    public long getModifiedDate() { return modifiedDate; }
    public long getDate() { return modifiedDate; }

    // reminder_type
    public int getReminderType() { return reminderType; }
    public int getAlarmType() { return reminderType; }
    public int getEventType() { return reminderType; }
    public int getCreateMode() { return reminderType; }
    public int getReminderOption() { return reminderOption; }

    // reminder_date
    public long getReminderDate() { return reminderDate; }
    public long getReminderTime() { return reminderDate; }
    public long getAlarmTime() { return reminderDate; }
    public long getAlarmDate() { return reminderDate; }
    public long getEventDate() { return reminderDate; }
    public long getDueTime() { return reminderDate; }
    public long getEnd() { return reminderDate; }

    // reminder_base
    public long getReminderBase() { return reminderBase; }
    public long getBaseTime() { return reminderBase; }
    public long getStart() { return reminderBase; }

    // reminder_last
    public long getAltEnd() { return reminderLast; }
    public long getEventTime() { return reminderLast; }

    // reminder_repeat
    public int getReminderRepeat() { return reminderRepeat; }
    public int getReschedule() { return reminderRepeat; }

    // reminder_repeat_ends
    public long getReminderRepeatEnds() { return reminderRepeatEnds; }
    public long getRepeatEnd() { return reminderRepeatEnds; }

    // the editor's names: reminder type 128 is a status bar pin, 16 an all-day reminder
    public int getPinState() { return reminderType; }
    public int getReminderFlag() { return reminderType; }
    public long getModifiedTime() { return modifiedDate; }
    /**
     * Changes only the in-memory field; nothing in this class writes it back to the database.
     */
    public void setColor(int color) { colorIndex = color; }
    public void setTitle(String title) { this.title = title; }
}
