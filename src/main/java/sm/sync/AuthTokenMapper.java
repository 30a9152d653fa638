/*
 * Reads the auth_token column as JSON and converts it to an AuthToken, returning an empty Optional
 * when the conversion yields null.
 */
package sm.sync;

import android.database.Cursor;

import java.util.List;

import app.notify.Optional;
import sm.db.CursorReader;
import sm.json.JsonCodec;

public class AuthTokenMapper extends CursorReader<Optional<AuthToken>> {

    final int tokenColumn;
    private final JsonCodec serializer = new JsonCodec(true);
    private final AuthTokenConverter.TokenConverter tokenParser = new AuthTokenConverter.TokenConverter();

    public AuthTokenMapper(int tokenColumn) {
        this.tokenColumn = tokenColumn;
    }

    public static AuthTokenMapper forColumns(List<String> columns) {
        // Registers the column name in the shared list and keeps the returned index for
        // parseCursor.
        final int token = CursorReader.addIndexed(columns, "auth_token");
        return new AuthTokenMapper(token);
    }

    @Override
    public Optional<AuthToken> parseCursor(Cursor c) throws SyncProtocolException {
        Object tokenJson = getParsed(c, tokenColumn, String.class, serializer);
        return Optional.ofNullable((AuthToken) tokenParser.toObjectRepresentation().parse(tokenJson));
    }
}
