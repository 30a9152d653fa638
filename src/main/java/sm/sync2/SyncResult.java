/*
 * Holds a server's sync response. It contains account and device state, the base and head
 * revisions, check-in results keyed by Long, check-outs as a list of tagged packet lists,
 * preferences and commands. Every field is final and set by the constructor.
 */
package sm.sync2;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import sm.sync.AccountState;
import sm.sync.DeviceState;
import sm.sync.EncryptedPacket;
import sm.sync.CheckinResult;
import sm.sync.Envelope;
import sm.sync.TaggedPair;

public class SyncResult implements Serializable {
	public final AccountState account;
	public final DeviceState device;
	
	public final long base;
	public final long head;
	
	public final Map<Long, CheckinResult<Envelope<EncryptedPacket>>> checkins;
	public final List<TaggedPair<Long, List<Envelope<EncryptedPacket>>>> checkouts;
	public final Map<String, Object> prefs;
	public final List<Object> commands;
	
	public SyncResult(long base, long head, AccountState account, DeviceState device, Map<Long, CheckinResult<Envelope<EncryptedPacket>>> checkins, List<TaggedPair<Long, List<Envelope<EncryptedPacket>>>> checkouts, Map<String, Object> prefs, List<Object> commands) {
		this.base = base;
		this.head = head;
		this.checkins = checkins;
		this.checkouts = checkouts;
		this.account = account;
		this.device = device;
		this.prefs = prefs;
		this.commands = commands;
	}
	
	@Override
	public String toString() {
		// In this output the prefs map appears under the session label and commands under command.
		return String.format("SyncResult2(base=%s head=%s checkins=%s checkouts=%s account=%s device=%s session=%s command=%s)", base, head, checkins, checkouts, account, device, prefs, commands);
	}
}
