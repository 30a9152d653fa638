/*
 * Maps a GoogleCredential to a record keyed "access_token", "expires_in", "expires_at" and
 * "refresh_token", and back. The expiry time is written and read as a date string through
 * RepositoryCodec. A nested converter handles AuthToken, which carries only the access token. A
 * shared INSTANCE is offered alongside the public constructor.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class AuthTokenConverter extends MapRecordConverter<GoogleCredential> {
    @Override
    public void formatNotNull(GoogleCredential obj, Map<String, Object> record) {
        put(record, "access_token", obj.accessToken);
        // The kind field fills "expires_in". On parse this entry is required, read as any Number
        // and narrowed to int.
        put(record, "expires_in", obj.kind);
        put(record, "expires_at", obj.time, RepositoryCodec.INSTANCE);
        put(record, "refresh_token", obj.name);
    }

    @Override
    public GoogleCredential parseNotNull(Map<String, Object> recordMap) throws SyncProtocolException {
        // Only access_token and expires_in are required; expires_at and refresh_token are read
        // with get and may be missing.
        String token = require(recordMap, "access_token", String.class);
        int expiresIn = require(recordMap, "expires_in", Number.class).intValue();
        AccountTime expiresAt = get(recordMap, "expires_at", RepositoryCodec.INSTANCE);
        String refreshToken = get(recordMap, "refresh_token", String.class);
        // The constructor takes the refresh token first and the access token last.
        return new GoogleCredential(
            refreshToken, expiresIn, expiresAt, token
        );
    }

    public static final AuthTokenConverter INSTANCE = new AuthTokenConverter();

    /**
     * The device token as stored and sent: only access_token.
     */
    public static class TokenConverter extends MapRecordConverter<AuthToken> {
        @Override
        public AuthToken parseNotNull(Map<String, Object> obj) throws SyncProtocolException {
            String token = require(obj, "access_token", String.class);
            return new AuthToken(token);
        }

        @Override
        public void formatNotNull(AuthToken t, Map<String, Object> m) {
            put(m, "access_token", t.token);
        }
    }
}
