/*
 * Converts an Authentication account to and from a field map with authority, id and, unless the
 * codec was built to omit them, credentials. The credentials codec depends on the authority, so
 * each call builds it from that account's or that document's authority.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class AccountCodec extends MapRecordConverter<Authentication> {
    private final AuthMethodConverter authorityCodec = new AuthMethodConverter();
    private final boolean omitCredentials;

    public AccountCodec(boolean omitCredentials) {
        this.omitCredentials = omitCredentials;
    }

    @Override
    public void formatNotNull(Authentication account, Map<String, Object> doc) {
        CredentialsSerializer credentialsCodec = new CredentialsSerializer(account.authority);
        put(doc, "authority", account.authority, authorityCodec);
        put(doc, "id", account.id);
        if (!this.omitCredentials) {
            put(doc, "credentials", account.credentials, credentialsCodec);
        }
    }

    @Override
    public Authentication parseNotNull(Map<String, Object> doc)
            throws Exception {
        // Authority is read first because the credentials codec below is built from it.
        AccountType authority = require(doc, "authority", authorityCodec);
        CredentialsSerializer credentialsCodec = new CredentialsSerializer(authority);
        String id = require(doc, "id", String.class);
        // Stays null when credentials are omitted, so accounts parsed by such a codec carry no
        // credentials.
        ValueBase credentials = null;
        if (!this.omitCredentials) {
            credentials = require(doc, "credentials", credentialsCodec);
        }
        return new Authentication(authority, id, credentials);
    }
}
