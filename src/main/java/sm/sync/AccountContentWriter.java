/*
 * Stores an AccountStateLocal in one ContentValues column as JSON text, encoding it first to a
 * field map and then to a string.
 */
package sm.sync;

import android.content.ContentValues;

import java.util.Map;

import sm.db.ValuesWriter;
import sm.json.JsonCodec;

public class AccountContentWriter implements
        ValuesWriter<AccountStateLocal> {
    /**
     * Name of the column that receives the JSON text; each putInto overwrites that one key.
     */
    private final String columnName;
    private final AccountStateLocalCodec accountCodec = new AccountStateLocalCodec();
    private final JsonCodec jsonWriter = new JsonCodec(true);
    
    public AccountContentWriter(String columnName) {
        this.columnName = columnName;
    }
    
    @Override
    public void putInto(ContentValues values, AccountStateLocal account) 
            {
        Map<String, Object> doc = accountCodec.formatNotNull(account);
        String encoded = jsonWriter.format(doc);
        values.put(columnName, encoded);
    }
    
    /**
     * Factory for a writer that targets the fb_user_name column.
     */
    public static AccountContentWriter forFacebookUser() {
        return new AccountContentWriter("fb_user_name");
    }
}
