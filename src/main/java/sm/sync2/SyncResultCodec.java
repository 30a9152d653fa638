/*
 * Converts SyncResult to and from a string-keyed map. BASE, HEAD, account and device are required.
 * Check-ins, check-outs, prefs and commands are optional and fall back to empty collections, so a
 * parsed result never holds null in those four fields. prefs and commands pass through as a plain
 * Map and List with no conversion of their contents.
 */
package sm.sync2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sm.converter.MapRecordConverter;
import sm.sync.AccountState;
import sm.sync.AccountStateCodec;
import sm.sync.ChangeMapCodec;
import sm.sync.DeviceState;
import sm.sync.DeviceStateCodec;
import sm.sync.EncryptedPacket;
import sm.sync.CheckinResult;
import sm.sync.Envelope;
import sm.sync.SyncProtocolException;
import sm.sync.TaggedPacketsCodec;
import sm.sync.TaggedPair;

public class SyncResultCodec extends MapRecordConverter<SyncResult> {
	private final AccountStateCodec accountCodec;
	private final DeviceStateCodec deviceCodec;
	private final ChangeMapCodec checkinCodec;
	private final TaggedPacketsCodec checkoutCodec;
	
	public SyncResultCodec() {
		accountCodec = new AccountStateCodec();
		deviceCodec = new DeviceStateCodec();
		checkinCodec = new ChangeMapCodec();
		checkoutCodec = new TaggedPacketsCodec();
	}
	
	@Override
	public void formatNotNull(SyncResult item, Map<String, Object> dest) {
		// These keys are uppercase, unlike the others, and parseNotNull reads them with the same
		// spelling.
		put(dest, "BASE", item.base);
		put(dest, "HEAD", item.head);
		put(dest, "account", item.account, accountCodec);
		put(dest, "device", item.device, deviceCodec);
		put(dest, "checkin", item.checkins, checkinCodec);
		put(dest, "checkout", item.checkouts, checkoutCodec);
		put(dest, "prefs", item.prefs);
		put(dest, "commands", item.commands);
	}
	
	@Override
	public SyncResult parseNotNull(Map<String, Object> source) throws SyncProtocolException {
		// Revisions are accepted as any Number and converted with longValue.
		long base = require(source, "BASE", Number.class).longValue();
		long head = require(source, "HEAD", Number.class).longValue();
		AccountState account = require(source, "account", accountCodec);
		DeviceState device = require(source, "device", deviceCodec);
		Map<Long, CheckinResult<Envelope<EncryptedPacket>>> checkins = get(source, "checkin", checkinCodec);
		List<TaggedPair<Long, List<Envelope<EncryptedPacket>>>> checkouts = get(source, "checkout", checkoutCodec);
		Map<String, Object> prefs = get(source, "prefs", Map.class);
		List<Object> commands = get(source, "commands", List.class);
		// missing optional parts default to empty collections
		checkins = checkins != null ? checkins : new HashMap<Long, CheckinResult<Envelope<EncryptedPacket>>>();
		checkouts = checkouts != null ? checkouts : new ArrayList<TaggedPair<Long, List<Envelope<EncryptedPacket>>>>();
		prefs = prefs != null ? prefs : new HashMap<String, Object>();
		commands = commands != null ? commands : new ArrayList<Object>();
		
		// The constructor takes base and head first, in a different order from the parsing above.
		return new SyncResult(base, head, account, device, checkins, checkouts, prefs, commands);
	}
}
