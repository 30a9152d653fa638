/*
 * Immutable bundle of everything a sign-up or login sends. The constructor only copies its five
 * arguments into public final fields.
 */
package sm.sync2;

import sm.sync.AccountType;
import sm.sync.EncryptionKeys;
import sm.sync.IdentityInfo;
import sm.sync.ValueBase;

/**
 * A sign-up or login: the authority and its credentials, this device, and optionally new
 * encryption keys (sign-up) and the local account id (re-login).
 */
public class AuthRequest {
	public final AccountType authority;
	public final ValueBase credentials;
	public final IdentityInfo device;
	public final EncryptionKeys nek;
	/**
	 * A boxed Long, so it can be null when there is no local account to log back into.
	 */
	public final Long account;

	public AuthRequest(AccountType authority, ValueBase credentials, IdentityInfo device, EncryptionKeys nek, Long account) {
		this.authority = authority;
		this.credentials = credentials;
		this.device = device;
		this.nek = nek;
		this.account = account;
	}
}
