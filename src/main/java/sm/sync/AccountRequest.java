/*
 * Pairs a device id with its auth token for one authenticated remote call.
 */
package sm.sync;

/**
 * Who makes an authenticated remote call: the device id and the device token.
 */
public class AccountRequest {
    public final String deviceId;
    public final AuthToken authToken;

    public AccountRequest(String deviceId, AuthToken authToken) {
        this.deviceId = deviceId;
        this.authToken = authToken;
    }

    public AccountRequest(String deviceId, String token) {
        // A null token string gives a null AuthToken rather than an AuthToken wrapping null.
        this(deviceId, token == null ? null : new AuthToken(token));
    }
}
