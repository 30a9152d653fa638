/*
 * Names the columns of an attachment table and pairs each name with a typed column object. It
 * extends BaseColumns, so the standard Android row id names are available as well.
 */
package com.sylalor.colornote.sync.attachments;

import android.provider.BaseColumns;

import sm.db.IntColumn;
import sm.db.LongColumn;
import sm.db.StringColumn;

public interface AttachmentColumns extends BaseColumns {
    String UUID = "uuid";
    String NOTE_UUID = "noteUUID";
    String STATE_LOCAL = "stateLocal";
    String STATE_REMOTE = "stateRemote";
    String MIMETYPE = "mimetype";
    String FILENAME = "filename";
    String FILE_SIZE = "fileSize";

    /**
     * Each typed column reuses the name constant above, so renaming a column means changing only
     * the string.
     */
    StringColumn COLUMN_UUID = new StringColumn(UUID);
    StringColumn COLUMN_NOTE_UUID = new StringColumn(NOTE_UUID);
    IntColumn COLUMN_STATE_LOCAL = new IntColumn(STATE_LOCAL);
    IntColumn COLUMN_STATE_REMOTE = new IntColumn(STATE_REMOTE);
    StringColumn COLUMN_MIMETYPE = new StringColumn(MIMETYPE);
    StringColumn COLUMN_FILENAME = new StringColumn(FILENAME);
    LongColumn COLUMN_FILE_SIZE = new LongColumn(FILE_SIZE);
}
