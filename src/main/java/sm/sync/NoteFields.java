/*
 * Immutable, serializable snapshot of a note row's synced metadata columns as ints and times, plus
 * its reminder. NoteFieldsCursorReader builds it from the database, and SyncListsFormat maps it to
 * and from the sync map.
 */
package sm.sync;

import java.io.Serializable;

/**
 * The synced metadata of a note row, its reminder included.
 */
public class NoteFields implements Serializable {
    public final int space;
    public final int status;
    public final int folderId;
    public final int importance;
    public final int activeState;
    public final int type;
    public final int colorIndex;
    /**
     * Both dates are AccountTime values, read from and written as epoch-millisecond numbers.
     */
    public final AccountTime createdDate;
    public final AccountTime minorModifiedDate;
    public final int noteType;
    public final NoteReminder reminder;

    public NoteFields(int space, int status, int folderId, int importance, int activeState, int type, int colorIndex,
                      AccountTime createdDate, AccountTime minorModifiedDate, int noteType, NoteReminder reminder) {
        this.space = space;
        this.status = status;
        this.folderId = folderId;
        this.importance = importance;
        this.activeState = activeState;
        this.type = type;
        this.colorIndex = colorIndex;
        this.createdDate = createdDate;
        this.minorModifiedDate = minorModifiedDate;
        this.noteType = noteType;
        this.reminder = reminder;
    }
}
