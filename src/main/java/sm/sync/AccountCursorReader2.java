/*
 * Reads an AccountStateLocal back from the JSON text in one cursor column, the reverse of
 * AccountContentWriter.
 */
package sm.sync;

import android.database.Cursor;

import sm.db.CursorReader;
import sm.json.JsonCodec;

public class AccountCursorReader2 extends CursorReader<AccountStateLocal> {
    private final AccountStateLocalCodec accountCodec = new AccountStateLocalCodec();
    private final JsonCodec jsonReader = new JsonCodec(true);

    /**
     * Column index in the cursor, fixed at construction and used for every row read.
     */
    final int columnIndex;

    public AccountCursorReader2(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public AccountStateLocal parseCursor(Cursor cursor)
            throws SyncProtocolException {
        Object obj = CursorReader.getParsedNonNull(cursor, columnIndex, String.class, jsonReader);
        try {
            // Any failure while mapping the parsed JSON to an account is wrapped in
            // SyncProtocolException, so callers handle one error type.
            return accountCodec.toObjectRepresentation().parseNotNull(obj);
        } catch (Exception e) {
            throw new SyncProtocolException(e);
        }
    }
}
