/*
 * Writes an Account2 into Android ContentValues for one database row. The id goes through an id
 * writer; revision, UUID text and the account time's millis go straight into named columns; token,
 * local state and device state are handed to injected writers. The create factory fixes the column
 * names, so the constructor is for callers that need other names.
 */
package sm.sync;

import android.content.ContentValues;

import app.notify.Optional;
import sm.format.UuidConverter;
import sm.db.ValuesWriter;

public class AccountValuesMapper implements ValuesWriter<Account2> {

    private final ValuesWriter<Long> idWriter;
    private final String revisionColumn;
    private final String uuidColumn;
    private final ValuesWriter<Optional<AuthToken>> tokenWriter;
    private final ValuesWriter<AccountStateLocal> stateWriter;
    private final ValuesWriter<DeviceState> deviceStateWriter;
    private final String repositoryBuiltColumn;
    
    public AccountValuesMapper(ValuesWriter<Long> idWriter, String revisionColumn, String uuidColumn, String repositoryBuiltColumn, ValuesWriter<Optional<AuthToken>> tokenWriter,
            ValuesWriter<AccountStateLocal> stateWriter, ValuesWriter<DeviceState> deviceStateWriter) {
        this.idWriter = idWriter;
        this.revisionColumn = revisionColumn;
        this.uuidColumn = uuidColumn;
        this.repositoryBuiltColumn = repositoryBuiltColumn;
        this.tokenWriter = tokenWriter;
        this.stateWriter = stateWriter;
        this.deviceStateWriter = deviceStateWriter;
    }
    
    /**
     * Fixes the columns as "_id", "base_revision", "client_uuid" and "repository_built". The three
     * given writers fill in the token, local state and device state in that order.
     */
    public static AccountValuesMapper create(AuthTokenWriter tokenWriter,
            AccountContentWriter contentWriter, FacebookAccessTokenWriter facebookWriter) {
        LongColumnWriter idWriter = new LongColumnWriter("_id");
        return new AccountValuesMapper(idWriter, "base_revision", "client_uuid", "repository_built", tokenWriter, contentWriter, facebookWriter);
    }
    
    @Override
    public void putInto(ContentValues target, Account2 value) {
        idWriter.putInto(target, value.id);
        target.put(revisionColumn, value.revision);
        target.put(uuidColumn, UuidConverter.INSTANCE.formatNotNull(value.uuid));
        // accountTime must be non-null, because its millis are read directly.
        target.put(repositoryBuiltColumn, value.accountTime.millis);
        // Wrapping in Optional lets an account with a null token still go through the token
        // writer.
        tokenWriter.putInto(target, Optional.ofNullable(value.token));
        stateWriter.putInto(target, value.state);
        deviceStateWriter.putInto(target, value.deviceState);
    }
}
