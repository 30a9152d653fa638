/*
 * Stores an optional AuthToken in one ContentValues column as JSON text. An absent or null token
 * becomes SQL NULL. Otherwise AuthTokenConverter.TokenConverter turns the token into a map, and
 * that map is formatted as a JSON string. createDefault targets the auth_token column.
 */
package sm.sync;

import android.content.ContentValues;

import sm.db.ValuesWriter;
import sm.json.JsonCodec;
import app.notify.Optional;

import java.util.Map;

public class AuthTokenWriter implements ValuesWriter<Optional<AuthToken>> {

    private final AuthTokenConverter.TokenConverter mapCodec = new AuthTokenConverter.TokenConverter();
    private final JsonCodec jsonFormatter = new JsonCodec(true);
    private final String columnName;

    public AuthTokenWriter(String columnName) {
        this.columnName = columnName;
    }

    @Override
    public void putInto(ContentValues values, Optional<AuthToken> optionalToken) {
        AuthToken authToken;
        if (optionalToken.isPresent()) {
            authToken = optionalToken.get();
        } else {
            authToken = null;
        }
        if (authToken == null) {
            values.putNull(columnName);
            return;
        }
        // formatNotNull is reached only with a non-null token, because of the return above; the
        // cast assumes the converter's output is a string-keyed map.
        @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) mapCodec.formatNotNull(authToken);
        String formatted = jsonFormatter.format(map);
        values.put(columnName, formatted);
    }

    public static AuthTokenWriter createDefault() {
        return new AuthTokenWriter("auth_token");
    }
}
