/*
 * Holds one account's local record: database id, revision, client UUID, device token, time, local
 * account state and device state, all in final fields. Identity queries read
 * deviceState.authentication, and profile lookups go through the identity set in the common part
 * of the local state; when that set is null, the lookups return fresh empty maps. Nothing is
 * changed in place: each with* method returns a new instance with one part replaced, and the ones
 * taking an AccountState first require that its id matches this account's id.
 */
package sm.sync;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import sm.license.PurchasedLicense;
import sm.license2.Result;

/**
 * Top-level class for local account state. Can hold both common and local parts.
 */
public class Account2 implements Serializable {
	
    public final long id;
    public final long revision;
    public final UUID uuid;
	public final AuthToken token;
	public final AccountTime accountTime;
	public final AccountStateLocal state;
	public final DeviceState deviceState;

	public Account2(long id, long revision, UUID uuid, AuthToken token, AccountTime accountTime, AccountStateLocal state, DeviceState deviceState) {
		this.id = id;
        this.revision = revision;
		this.uuid = uuid;
		this.token = token;
		this.accountTime = accountTime;
		this.state = state;
		this.deviceState = deviceState;
	}

	/**
	 * Every identity-based method starts here, so deviceState must be non-null.
	 */
	private Authentication getIdentity() {
		return deviceState.authentication;
	}

	/**
	 * Email logins show the login id itself; other authorities use the profile's full name and
	 * fall back to the id at each missing step. For example, a Google login whose profile has a
	 * null fullName yields user.id.
	 */
	private String resolveDisplayName() {
		Authentication user = getIdentity();
		if (user.authority == AccountType.EMAIL) {
			return user.id;
		}
		AccountInfo accountInfo = findProfile(user);
		if (accountInfo == null) {
			return user.id;
		}
		Profile profile = accountInfo.profile;
		if (profile == null) {
			return user.id;
		}
		String fullName = profile.fullName;
		if (fullName == null) {
			return user.id;
		}
		return fullName;
	}

	/**
	 * Returns the account profile of the current authentication
	 */
	public AccountInfo getProfile() {
		Authentication authentication = getIdentity();
		return findProfile(authentication);
	}

	/**
	 * A null id returns null without a lookup; otherwise the id is looked up only among the
	 * profiles of the same authority.
	 */
	private AccountInfo findProfile(Authentication user) {
		AccountType authority = user.authority;
		String userId = user.id;
		if (userId != null) {
			return getProfiles(authority).get(userId);
		}
		return null;
	}

	/**
	 * A null id is turned into "", so callers never get null.
	 */
	public String getUserId() {
		String userId = getIdentity().id;
		if (userId == null) {
			userId = "";
		}
		return userId;
	}

	/**
	 * resolveDisplayName returns user.id on every fallback, so it is null only when that id is
	 * null; that case becomes "".
	 */
	public String getDisplayName() {
		String displayName = resolveDisplayName();
		if (displayName == null) {
			displayName = "";
		}
		return displayName;
	}

	public AccountType getType() {
		Authentication user = getIdentity();
		return user.authority;
	}

	/**
	 * Returns whatever forType gives for that authority, or a new empty map when the identity set
	 * is absent.
	 */
	public Map<String, AccountInfo> getProfiles(AccountType type) {
		IdentitySet all_identities = state.common.identities;
		if (all_identities == null) {
			return new HashMap<String, AccountInfo>();
		}

		return all_identities.forType(type);
	}

	/**
	 * Returns an email login id that is not also a Google login if there is one,
	 * otherwise the first email login id, or null if there are none.
	 */
	public String getPrimaryLoginName() {
		Map<String, AccountInfo> emailProfiles = getProfiles(AccountType.EMAIL);
		Map<String, AccountInfo> googleProfiles = getProfiles(AccountType.GOOGLE);

		// The copy lets Google ids be removed without touching the email map, which the fallback
		// below still needs. Example: email {a, b} and Google {a} leave {b}, so "b" is returned.
		Map<String, AccountInfo> remaining = new HashMap<String, AccountInfo>(emailProfiles);

		for (String key : googleProfiles.keySet()) {
			remaining.remove(key);
		}

		if (remaining.size() > 0) {
			for (String key : remaining.keySet()) {
				return key;
			}
		}

		// Reached when every email id is also a Google id, such as email {a} and Google {a}; the
		// first key in map order is then returned.
		if (emailProfiles.size() > 0) {
			for (String key : emailProfiles.keySet()) {
				return key;
			}
		}

		return null;
	}

	/**
	 * Returns a new empty map when the identity set is null, and otherwise whatever all() returns.
	 */
	public Map<AccountType, Map<String, String>> getProviderCredentials() {
		IdentitySet all_identities = state.common.identities;

		if (all_identities == null) {
			return new HashMap<AccountType, Map<String, String>>();
		}
		return all_identities.all();
	}


	/**
	 * True only when both a token and the common state's encryption key are present.
	 */
	public boolean hasToken() {
		if (this.token == null) {
			return false;
		}
		if (state.common.encryptionKey == null) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Only whether a token exists is printed, never the token's value.
		return String.format("Account(id=%s token=%s accountState=%s deviceState=%s)",
				id, token != null ? "yes" : "null",
				state, deviceState);
	}

	public boolean isLocked() {
		return state.hidden;
	}

    /**
     * Returns a clone of the Account instance with flag changed
     * @return A clone of the Account instance with flag changed
     */
    public Account2 withAutoSync(boolean value) {
        // Only the local state's hidden flag is replaced, and isLocked reads that flag back.
        return new Account2(id, revision, uuid, token, accountTime, state.withHidden(value), deviceState);
    }

    /**
     * Returns a clone of the Account instance with the given value
     * @return A clone of the Account instance with the given value
     */
    public Account2 withListener(Result<PurchasedLicense> value) {
        // All fields are kept except the local state, which is rebuilt through withAuthority.
        return new Account2(id, revision, uuid, token, accountTime, state.withAuthority(value), deviceState);
    }

    /**
     * A state for a different account id throws IllegalArgumentException. Otherwise its common
     * part is merged into the local state.
     */
    Account2 withAccountState(AccountState update) {
        if (id != update.id) {
            throw new IllegalArgumentException();
        }
        AccountStateLocal local = state.withCommon(update);               
        
        return new Account2(id, revision, uuid, token, accountTime, local, deviceState);
    }

    /**
     * Besides the same id check and merge, the token is taken from the new device state, so token
     * and deviceState stay paired.
     */
    Account2 withStates(AccountState state, DeviceState device) {
        if (id != state.id) {
            throw new IllegalArgumentException();
        }
        AccountStateLocal local = this.state.withCommon(state);               
        return new Account2(id, revision, uuid, device.token, accountTime, local, device);
    }

    /**
     * The token follows next.token, so if the next state has no token, hasToken becomes false.
     */
    Account2 withDeviceState(DeviceState next) {
        return new Account2(id, revision, uuid, next.token, accountTime, state, next);
    }    
}
