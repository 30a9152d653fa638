/*
 * A group id with its member keys; the array is stored as given, without a copy.
 */
package sm.sync;

import java.io.Serializable;
import java.util.UUID;

public final class IdentityGroup implements Serializable {
	public final UUID id;
	final EventType[] members;
	
	IdentityGroup(UUID id, EventType[] members) {
		this.id = id;
		this.members = members;
	}
}
