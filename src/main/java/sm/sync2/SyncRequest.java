/*
 * Holds one sync request. It contains the client's account and device identity, the session and
 * client ids, the base revision, the outgoing check-ins keyed by Long, the sync properties and the
 * identity etags for each account type. Every field is final and set by the constructor.
 */
package sm.sync2;

import java.util.Map;
import java.util.UUID;

import sm.sync.AccountTime;
import sm.sync.AccountType;
import sm.sync.EncryptedPacket;
import sm.sync.IdentityInfo;
import sm.sync.SyncEntry;
import sm.sync.SyncState;

public class SyncRequest {
	public final IdentityInfo device;
	public final UUID sessionUuid;
	public final long accountId;
	public final AccountTime repository;
	public final UUID clientUuid;
	public final long baseRevision;
	public final Map<Long, SyncEntry<EncryptedPacket>> checkins;
	public final SyncState properties;
	public final Map<AccountType, Map<String, String>> identitiesEtags;
	
	public SyncRequest(long accountId, IdentityInfo device, AccountTime repository, UUID clientUuid, UUID sessionUuid, SyncState properties, long baseRevision, Map<Long, SyncEntry<EncryptedPacket>> checkins, Map<AccountType, Map<String, String>> identitiesEtags) {
		this.device = device;
		this.sessionUuid = sessionUuid;
		this.accountId = accountId;
		this.repository = repository;
		this.clientUuid = clientUuid;
		this.baseRevision = baseRevision;
		this.checkins = checkins;
		this.properties = properties;
		this.identitiesEtags = identitiesEtags;
	}
	
	@Override
	public String toString() {
		// Only the number of check-ins is printed. Both checkins and properties are dereferenced,
		// so they must be non-null when this is called.
		return String.format("SyncRequest2(accountId=%s clientUUID=%s sessionUUID=%s baseRevision=%s checkins=%s firstCheckout=%s)", accountId, clientUuid, sessionUuid, baseRevision, checkins.size(), properties.firstCheckout);
	}
}
