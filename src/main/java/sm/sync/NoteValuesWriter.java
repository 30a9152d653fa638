/*
 * Copies a note's fields into ContentValues under configurable column names. createDefault
 * supplies the standard names plus a reminder writer that adds its own columns. The two dates are
 * stored as millisecond longs taken from AccountTime. Other writers of the same values can reuse
 * this one by passing different names.
 */
package sm.sync;

import android.content.ContentValues;

import sm.db.ValuesWriter;

public class NoteValuesWriter implements ValuesWriter<NoteFields> {

    private final String spaceColumn;

    private final String statusColumn;

    private final String folderIdColumn;

    private final String importanceColumn;

    private final String activeStateColumn;

    private final String typeColumn;

    private final String colorIndexColumn;

    private final String createdDateColumn;

    private final String minorModifiedDateColumn;

    private final String noteTypeColumn;

    private final ValuesWriter<NoteReminder> extrasWriter;

    public NoteValuesWriter(String spaceColumn, String statusColumn, String folderIdColumn,
                             String importanceColumn, String activeStateColumn, String typeColumn, String colorIndexColumn,
                             String createdDateColumn, String minorModifiedDateColumn, String noteTypeColumn,
                             ValuesWriter<NoteReminder> extrasWriter) {
        this.spaceColumn = spaceColumn;
        this.statusColumn = statusColumn;
        this.folderIdColumn = folderIdColumn;
        this.importanceColumn = importanceColumn;
        this.activeStateColumn = activeStateColumn;
        this.typeColumn = typeColumn;
        this.colorIndexColumn = colorIndexColumn;
        this.createdDateColumn = createdDateColumn;
        this.minorModifiedDateColumn = minorModifiedDateColumn;
        this.noteTypeColumn = noteTypeColumn;
        this.extrasWriter = extrasWriter;
    }

    public static NoteValuesWriter createDefault() {
        return new NoteValuesWriter("space", "status", "folder_id", "importance",
                "active_state", "type", "color_index", "created_date", "minor_modified_date",
                "note_type", ReminderContentWriter.defaultInstance());
    }

    @Override
    public void putInto(ContentValues values, NoteFields entry) {
        values.put(spaceColumn, entry.space);
        values.put(statusColumn, entry.status);
        values.put(folderIdColumn, entry.folderId);
        values.put(importanceColumn, entry.importance);
        values.put(activeStateColumn, entry.activeState);
        values.put(typeColumn, entry.type);
        values.put(colorIndexColumn, entry.colorIndex);
        // createdDate and minorModifiedDate are dereferenced, so both must be non-null.
        values.put(createdDateColumn, entry.createdDate.millis);
        values.put(minorModifiedDateColumn, entry.minorModifiedDate.millis);
        values.put(noteTypeColumn, entry.noteType);
        // entry.reminder is passed on as it is, so its null handling is up to the extras writer.
        extrasWriter.putInto(values, entry.reminder);
    }

}
