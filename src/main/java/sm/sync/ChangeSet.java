/*
 * Holds a count and a UUID-keyed map of encrypted envelopes, and merges two sets into a new one.
 */
package sm.sync;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class ChangeSet implements Serializable {
    final int count;

    final Map<UUID, Envelope<EncryptedPacket>> entries;

    ChangeSet(){
        this(0, new HashMap<>());
    }

    /**
     * Adds the counts and unions the maps into a fresh HashMap. On a shared UUID the rhs entry
     * wins, and neither input is changed.
     */
    public ChangeSet merge(ChangeSet rhs){

        int newCount = this.count + rhs.count;

        Map<UUID, Envelope<EncryptedPacket>> entries =
                new HashMap<>();
        entries.putAll(this.entries);
        entries.putAll(rhs.entries);

        return new ChangeSet(newCount,entries );

    }
    ChangeSet(
            int count, Map<UUID, Envelope<EncryptedPacket>> entries
    ) {
        this.count = count;
        this.entries = entries;
    }
}
