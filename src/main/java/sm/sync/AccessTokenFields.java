/*
 * Reads an access token's id and version from a map by trying the snakeCaseWithExpiresAt format
 * first and then the camelCase format. The id read lets the camelCase failure propagate. The
 * version read gives 0 when neither format yields a number.
 */
package sm.sync;

import java.util.Map;

class AccessTokenFields extends AccessTokenFormat {
    /**
     * Shared instance that callers use instead of building their own.
     */
    public final static AccessTokenFormat INSTANCE = new AccessTokenFields();

    AccessTokenFields() {
        super("access_token", "expires_in", "expires_at");
    }

    @Override
    public String readId(Map<String, Object> map) throws Exception {
        try {
            return snakeCaseWithExpiresAt.readId(map);
        } catch (Exception e) {
            // Reached on any exception from the first format, including a missing field. An
            // exception here goes to the caller.
            return camelCase.readId(map);
        }
    }

    @Override
    public int readVersion(Map<String, Object> map) {
        try {
            // Each failed lookup, whether the key is missing or the value is not a Number, is
            // swallowed so the next format can be tried.
            return require(map, snakeCaseWithExpiresAt.versionKey, Number.class).intValue();
        } catch (Exception e) {
        }
        try {
            return require(map, camelCase.versionKey, Number.class).intValue();
        } catch (Exception e) {
        }
        return 0;
    }

}
