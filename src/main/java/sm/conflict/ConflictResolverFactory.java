/*
 * Decides, for one note edited both on the device and on the server, which of KEEP_BOTH,
 * KEEP_LOCAL or TAKE_REMOTE applies. resolverFor returns a resolver bound to that note's reminder,
 * and resolve compares the payloads of the two envelopes.
 */
package sm.conflict;

import sm.sync.Envelope;
import sm.sync.NoteContent;
import sm.sync.NoteReminder;

/**
 * Picks how a note changed both here and on the server is settled: 1 keeps both (the local note
 * moves to a new uuid), 2 keeps the local note on the remote revision, 3 takes the remote note.
 */
public abstract class ConflictResolverFactory {
    public static final int KEEP_BOTH = 1;
    public static final int KEEP_LOCAL = 2;
    public static final int TAKE_REMOTE = 3;

    public abstract int resolve(Envelope<String> local, Envelope<String> remote);

    /**
     * Equal bodies take the remote note. Otherwise a note with a reminder keeps the newer side, so
     * it never rings twice; any other note keeps both texts.
     */
    public static ConflictResolverFactory resolverFor(final NoteReminder reminder) {
        return new ConflictResolverFactory() {
            @Override
            public int resolve(Envelope<String> local, Envelope<String> remote) {
                NoteContent<String> mine = local.payload;
                NoteContent<String> theirs = remote.payload;
                // Example: the same title and text with different modified times still gives
                // TAKE_REMOTE, since the texts are identical.
                if (mine.title.equals(theirs.title) && mine.content.equals(theirs.content)) {
                    return TAKE_REMOTE;
                }
                // A reminder whose type is 0 counts as none, just like a null reminder.
                if (reminder != null && reminder.type != 0) {
                    // Example: local modified at 2000 ms and remote at 1500 gives KEEP_LOCAL;
                    // equal times give TAKE_REMOTE.
                    return mine.modified.millis > theirs.modified.millis ? KEEP_LOCAL : TAKE_REMOTE;
                }
                return KEEP_BOTH;
            }
        };
    }
}
