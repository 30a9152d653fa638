/*
 * Maps an EmailCredential to a record with "email" and "password" entries, and back. On parse the
 * email is required, while the password is read with get and may be missing.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class CredentialsConverter extends MapRecordConverter<EmailCredential> {

    @Override
    public void formatNotNull(EmailCredential obj, Map<String, Object> record) {
        put(record, "email", obj.email);
        put(record, "password", obj.password);
    }

    @Override
    public EmailCredential parseNotNull(Map<String, Object> recordMap) throws SyncProtocolException {
        String identity = require(recordMap, "email", String.class);
        String password = get(recordMap, "password", String.class);
        return new EmailCredential(identity, password);
    }

}
