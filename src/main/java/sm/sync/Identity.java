/*
 * An identity id paired with a public key, with checks against groups and other identities.
 */
package sm.sync;

import java.io.Serializable;
import java.util.UUID;

public final class Identity implements Serializable {
	public final UUID id;
	public final EventType publicKey;
	
	public Identity(UUID id, EventType publicKey) {
		this.id = id;
		this.publicKey = publicKey;
	}

	/**
	 * Membership needs both a matching group id and this key among the group's members; a null
	 * group or a different id gives false without scanning.
	 */
	public boolean isMemberOf(IdentityGroup group) {
		if (group == null) return false;
		if (!this.id.equals(group.id)) return false;
		for (EventType key : group.members) {
			if (this.publicKey.equals(key)) return true;
		}
		return false;
	}

	public boolean hasKey(EventType pk) {
		return this.publicKey.equals(pk);
	}

    public boolean isSameAs(Identity identity) {
        if (identity == null) return false;
        return this.publicKey.equals(identity.publicKey) &&
                this.id.equals(identity.id);
    }
}
