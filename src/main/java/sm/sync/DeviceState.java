/*
 * Serializable record of a device's authentication, auth token, numeric state, creation and
 * last-sync times and rts token. create starts both times at 0 millis, the state at 0 and both
 * tokens at null. The with methods return a new instance with one field replaced and leave the
 * receiver unchanged, although the fields themselves remain publicly assignable.
 */
package sm.sync;

import java.io.Serializable;

public class DeviceState implements Serializable {
    public Authentication authentication;
    public AuthToken token;

    public int state;

    public AccountTime created;
    public AccountTime lastSynced;

    /**
     * Package-private, unlike the other fields.
     */
    String rtsToken;

    public DeviceState(AccountTime created,
            AccountTime lastSynced, int state,
            Authentication authentication, AuthToken token, String rtsToken) {
        super();
        this.created = created;
        this.lastSynced = lastSynced;
        this.state = state;
        this.authentication = authentication;
        this.token = token;
        this.rtsToken = rtsToken;
    }

    @Override
    public String toString() {
        // The two tokens print only as yes or null, never as their values.
        return String.format(
                "DeviceState(created=%s lastSynced=%s state=%s authentication=%s token=%s rtsToken=%s)",
                created, lastSynced, state, authentication,
                token != null ? "yes" : "null", rtsToken == null ? "null" : "yes");
    }

    public static DeviceState create(Authentication auth) {
        return new DeviceState(new AccountTime(0L), new AccountTime(0L), 0, auth, null, null);
    }

    public DeviceState withAuthentication(Authentication authentication) {
        return new DeviceState(created, lastSynced, state, authentication, token, rtsToken);
    }
    
    public DeviceState withToken(AuthToken token) {
        return new DeviceState(created, lastSynced, state, authentication, token, rtsToken);
    }
}
