/*
 * Immutable result of applying one check-in outcome; SyncTask gathers these per row id and
 * aggregates their counts.
 */
package sm.sync;

/**
 * What applying one check-in result did: counts of check-ins, conflicts and bad notes, whether it
 * is reported as a conflict, and the remote note when only its revision was taken.
 */
public class CommitOutcome {
    public final int checkins;
    public final int conflicts;
    public final int bads;
    public final boolean hasConflict;
    /**
     * Still in encrypted packet form, as it came from the server.
     */
    public final Envelope<EncryptedPacket> remote;

    public CommitOutcome(int checkins, int conflicts, int bads, boolean hasConflict, Envelope<EncryptedPacket> remote) {
        this.checkins = checkins;
        this.conflicts = conflicts;
        this.bads = bads;
        this.hasConflict = hasConflict;
        this.remote = remote;
    }
}
