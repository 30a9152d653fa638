/*
 * Immutable, serializable bundle of a note's identity, metadata and body. It is generic in how the
 * title and content are held, so the same shape carries plain text locally and encrypted packets
 * to and from the server.
 */
package sm.sync;

import java.io.Serializable;

/**
 * One note as exchanged with the server: uuid and revision, metadata, and the body whose title and
 * content are of type T (text, or encrypted packets on the wire).
 */
public class Envelope<T> implements Serializable {
    public final UuidRevision uuidRevision;
    public final NoteFields values;
    public final NoteContent<T> payload;

    public Envelope(UuidRevision uuidRevision, NoteFields values, NoteContent<T> payload) {
        this.uuidRevision = uuidRevision;
        this.values = values;
        this.payload = payload;
    }

    @Override
    public String toString() {
        return String.format("Envelope(%s)", uuidRevision);
    }
}
