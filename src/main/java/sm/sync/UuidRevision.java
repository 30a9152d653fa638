/*
 * Immutable, serializable pair that ties a note's UUID to a server revision number. Both fields
 * are final and set once in the constructor, and toString prints both.
 */
package sm.sync;

import java.io.Serializable;
import java.util.UUID;

/**
 * A note's uuid and the server revision it was last synced at.
 */
public class UuidRevision implements Serializable {
    public final UUID uuid;
    public final long revision;

    public UuidRevision(UUID uuid, long revision) {
        this.uuid = uuid;
        this.revision = revision;
    }

    @Override
    public String toString() {
        return String.format("UuidRevision(uuid=%s revision=%s)", uuid, revision);
    }
}
