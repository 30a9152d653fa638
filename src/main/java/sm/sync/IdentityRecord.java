/*
 * Serializable, immutable description of one device registered to the account, as the server lists
 * it: its client info, numeric state, authentication, and created and last-synced times.
 */
package sm.sync;

import java.io.Serializable;

/**
 * A device of the account as the server lists it.
 */
public class IdentityRecord implements Serializable {
    public final String id;
    public final ClientInfo info;
    public final int state;
    public final Authentication authentication;
    public final AccountTime created;
    public final AccountTime lastSynced;

    public IdentityRecord(String id, ClientInfo info, int state, Authentication authentication, AccountTime created, AccountTime lastSynced) {
        this.id = id;
        this.info = info;
        this.state = state;
        this.authentication = authentication;
        this.created = created;
        this.lastSynced = lastSynced;
    }
}
