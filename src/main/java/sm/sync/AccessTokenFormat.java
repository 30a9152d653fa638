/*
 * Maps AccessToken records to and from field maps under three naming schemes; the base mapper
 * handles the fields and calls create to build each parsed token.
 */
package sm.sync;

import java.util.Map;

class AccessTokenFormat extends AbstractRecordMapper<AccessToken> {

    AccessTokenFormat(String id, String version, String time) {
        super(id, version, time);
    }

    /**
     * Passes null as the time key, unlike snakeCaseWithExpiresAt, which names expires_at.
     */
    public static final AccessTokenFormat snakeCase
            = new AccessTokenFormat("access_token", "expires_in", null);

    public static final AccessTokenFormat snakeCaseWithExpiresAt
            = new AccessTokenFormat("access_token", "expires_in", "expires_at");

    public static final AccessTokenFormat camelCase
            = new AccessTokenFormat("accessToken", "expiresIn", null);

    @Override
    public AccessToken create(String token, int expiresIn, AccountTime expiresAt,
                             Map<String, Object> orphanFields) {
        // Any extra fields passed in orphanFields are dropped, so the token keeps only its value,
        // lifetime and expiry.
        return new AccessToken(token, expiresIn, expiresAt);
    }
}
