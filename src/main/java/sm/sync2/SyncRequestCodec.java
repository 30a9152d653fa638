/*
 * Converts SyncRequest to and from a string-keyed map. Check-ins are a map keyed by Long in memory
 * but travel as a list. Formatting turns the map into TaggedPair entries with TaggedPair.toList,
 * and parsing rebuilds the map with TaggedPair.toMap. The list codec is built in the constructor
 * from an entry codec for encrypted packets. Every key is required when parsing.
 */
package sm.sync2;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import sm.format.UuidConverter;
import sm.converter.ListConverter;
import sm.converter.MapRecordConverter;
import sm.converter.NullSafeConverter;
import sm.sync.AccountTime;
import sm.sync.AccountType;
import sm.sync.EncryptedDataMapper;
import sm.sync.EncryptedPacket;
import sm.sync.IdentitiesEtagsCodec;
import sm.sync.IdentityInfo;
import sm.sync.IdentityInfoCodec;
import sm.sync.SyncStateConverter;
import sm.sync.RepositoryCodec;
import sm.sync.SyncEntry;
import sm.sync.SyncEntryMapCodec;
import sm.sync.SyncState;
import sm.sync.TaggedPair;

public class SyncRequestCodec extends MapRecordConverter<SyncRequest> {
	private final IdentityInfoCodec deviceCodec;
	private final SyncStateConverter propertiesCodec;
	private final SyncEntryMapCodec<EncryptedPacket> checkinCodec;
	private final NullSafeConverter<Map<String, Object>, TaggedPair<Long, SyncEntry<EncryptedPacket>>> checkinsBuilder;
	private final ListConverter<Map<String, Object>, TaggedPair<Long, SyncEntry<EncryptedPacket>>> checkinsCodec;
	private final IdentitiesEtagsCodec identitiesCodec;
	
	public SyncRequestCodec() {
		deviceCodec = new IdentityInfoCodec();
		propertiesCodec = new SyncStateConverter();
		checkinCodec = new SyncEntryMapCodec<>(new EncryptedDataMapper());
		// Per-entry converter for one check-in pair. The next line wraps it so the check-in list
		// is converted element by element.
		checkinsBuilder = checkinCodec.createConverter();
		checkinsCodec = ListConverter.of(checkinsBuilder);
		identitiesCodec = new IdentitiesEtagsCodec();
	}
	
	@Override
	public void formatNotNull(SyncRequest item, Map<String, Object> dest) {
		// The version is a fixed literal on output. Parsing requires a String under this key but
		// discards its value.
		put(dest, "apiversion", "1.1");
		put(dest, "account_id", item.accountId);
		put(dest, "device", item.device, deviceCodec);
		put(dest, "session_id", item.sessionUuid, UuidConverter.INSTANCE);
		put(dest, "properties", item.properties, propertiesCodec);
		put(dest, "client_id", item.clientUuid, UuidConverter.INSTANCE);
		put(dest, "repository_built", item.repository, RepositoryCodec.INSTANCE);
		// The base revision travels under the key checkout.
		put(dest, "checkout", item.baseRevision);
		put(dest, "checkin", TaggedPair.toList(item.checkins), checkinsCodec);
		put(dest, "identities_etags", item.identitiesEtags, identitiesCodec);
	}
	
	@Override
	public SyncRequest parseNotNull(Map<String, Object> source) throws Exception {
		require(source, "apiversion", String.class);
		// account_id and checkout are read as any Number and converted with longValue, so either
		// an Integer or a Long stored in the map is accepted.
		long accountId = require(source, "account_id", Number.class).longValue();
		IdentityInfo device = require(source, "device", deviceCodec);
		UUID clientUuid = require(source, "client_id", UuidConverter.INSTANCE);
		AccountTime repository = require(source, "repository_built", RepositoryCodec.INSTANCE);
		UUID sessionUuid = require(source, "session_id", UuidConverter.INSTANCE);
		SyncState properties = require(source, "properties", propertiesCodec);
		long baseRevision = require(source, "checkout", Number.class).longValue();
		List<TaggedPair<Long, SyncEntry<EncryptedPacket>>> checkins = require(source, "checkin", checkinsCodec);
		// Turns the parsed list of tagged pairs back into the map form that SyncRequest holds.
		Map<Long, SyncEntry<EncryptedPacket>> checkinsMap = TaggedPair.toMap(checkins);
		Map<AccountType, Map<String, String>> identitiesEtags = require(source, "identities_etags", identitiesCodec);
		return new SyncRequest(accountId, device, repository, clientUuid, sessionUuid, properties, baseRevision, checkinsMap, identitiesEtags);
	}
}
