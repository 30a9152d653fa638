/*
 * Google access token with the email, expiry and receive time kept by TimedEntry; toString renders
 * it as JSON through AuthTokenConverter.
 */
package sm.sync;

import sm.json.JsonCodec;

public class GoogleCredential extends TimedEntry {

    public final String accessToken;

    public GoogleCredential(String email, int expiresIn, AccountTime receivedTime, String accessToken) {
        super(email, expiresIn, receivedTime);
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        JsonCodec codec = new JsonCodec(true);
        return codec.format(AuthTokenConverter.INSTANCE.formatNotNull(this));
    }

}
