/*
 * Immutable result of a note check-in: a status code plus either a revision number or a
 * conflicting copy of the type given by the NoteCheckout parameter. Each constructor sets the slot
 * it does not use to a sentinel, -1 for revision and null for conflict. CheckinResultConverter
 * checks these sentinels per status.
 */
package sm.sync;

import java.io.Serializable;

public class CheckinResult<NoteCheckout> implements Serializable {
    public final int status;
    public final long revision;
    public final NoteCheckout conflict;

    public CheckinResult(int status) {
        this.status = status;
        this.revision = -1;
        this.conflict = null;
    }

    public CheckinResult(int status, long revision) {
        this.status = status;
        this.revision = revision;
        this.conflict = null;
    }

    public CheckinResult(int status, NoteCheckout conflict) {
        this.status = status;
        this.revision = -1;
        this.conflict = conflict;
    }

    @Override
    public String toString() {
        return String.format("NoteCheckinResult(status=%s revision=%s conflict=%s)", status, revision, conflict);
    }
}
