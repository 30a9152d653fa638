/*
 * Maps an AccessToken's name, kind and time to the keys access_token, expires_in and expires_at.
 * The time passes through RepositoryCodec in both directions.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

/**
 * Converts an access token to and from a map.
 */
public class AccessTokenMapper extends MapRecordConverter<AccessToken> {
    @Override
    public void formatNotNull(AccessToken accessToken, Map<String, Object> map) {
        put(map, "access_token", accessToken.name);
        put(map, "expires_in", accessToken.kind);
        put(map, "expires_at", accessToken.time, RepositoryCodec.INSTANCE);
    }
    
    @Override
    public AccessToken parseNotNull(Map<String, Object> map) throws SyncProtocolException {
        String token = require(map, "access_token", String.class);
        // Any Number subclass is accepted and truncated with intValue, so a decoded 3600.0 becomes
        // 3600. A missing or non-numeric value fails the parse.
        int expiresIn = require(map, "expires_in", Number.class).intValue();
        // expires_at is optional
        AccountTime expiresAt = get(map, "expires_at", RepositoryCodec.INSTANCE);
        return new AccessToken(token, expiresIn, expiresAt);
    }
}
