/*
 * One note row prepared for sync: a revision number, the owning account's UUID and revision, the
 * note fields and the note content. SyncRecordReader fills the revision with the row's _id and
 * leaves the content null for a row that is not staged.
 */
package sm.sync;

import java.io.Serializable;

public class SyncEntry<T> implements Serializable {
    public final long revision;
    public final UuidRevision account;
    public final NoteFields note;
    public final NoteContent<T> data;

    public SyncEntry(long revision, UuidRevision account, NoteFields note, NoteContent<T> data) {
        this.revision = revision;
        this.account = account;
        this.note = note;
        this.data = data;
    }
}
