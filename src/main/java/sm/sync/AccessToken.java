/*
 * Access token value type whose text form, from toString, is a JSON object built with the
 * snake_case mapping.
 */
package sm.sync;

import java.util.Map;

import sm.json.JsonCodec;

public class AccessToken extends TimedEntry {
    public AccessToken(String token, int expiresIn, AccountTime expiresAt) {
        super(token, expiresIn, expiresAt);
    }

    @Override
    public String toString() {
        // Uses the format that also names expires_at, so the printed text shows the absolute
        // expiry as well as expires_in.
        Map<String, Object> map = AccessTokenFormat.snakeCaseWithExpiresAt.formatNotNull(this);
        JsonCodec jsonCodec = new JsonCodec(true);
        return jsonCodec.format(map);
    }
}
