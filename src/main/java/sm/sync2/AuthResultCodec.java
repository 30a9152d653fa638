/*
 * Converts AuthResult to and from a string-keyed map with account and device entries, each handled
 * by its own state codec. Both entries must be present when parsing.
 */
package sm.sync2;

import java.util.HashMap;
import java.util.Map;

import sm.converter.MapRecordConverter;
import sm.sync.AccountState;
import sm.sync.AccountStateCodec;
import sm.sync.DeviceState;
import sm.sync.DeviceStateCodec;
import sm.sync.SyncProtocolException;

public class AuthResultCodec extends MapRecordConverter<AuthResult> {
	private final AccountStateCodec accountCodec;
	private final DeviceStateCodec deviceCodec;
	
	public AuthResultCodec() {
		accountCodec = new AccountStateCodec();
		deviceCodec = new DeviceStateCodec();
	}
	
	@Override
	public void formatNotNull(AuthResult item, Map<String, Object> dest) {
		put(dest, "account", item.account, accountCodec);
		put(dest, "device", item.device, deviceCodec);
	}
	
	@Override
	public AuthResult parseNotNull(Map<String, Object> source) throws SyncProtocolException {
		AccountState account = require(source, "account", accountCodec);
		DeviceState device = require(source, "device", deviceCodec);
		// Extras are neither written by formatNotNull nor read here, so every parsed result
		// carries a new empty map.
		HashMap<String, Object> extras = new HashMap<>();
		return new AuthResult(account, device, extras);
	}
}
