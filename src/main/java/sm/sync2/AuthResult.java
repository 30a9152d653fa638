/*
 * Holds the outcome of authentication: account state, device state and a map of extra values, all
 * stored in final fields set by the constructor.
 */
package sm.sync2;

import java.io.Serializable;
import java.util.Map;

import sm.sync.AccountState;
import sm.sync.DeviceState;

public class AuthResult implements Serializable {
	public final AccountState account;
	public final DeviceState device;
	public final Map<String, Object> extras;
	
	public AuthResult(AccountState account, DeviceState device, Map<String, Object> extras) {
		this.account = account;
		this.device = device;
		this.extras = extras;
	}
	
	@Override
	public String toString() {
		return String.format("AuthResult(%s %s %s)", account, device, extras);
	}
}
