/*
 * Wraps IdentityAddParams as a record whose single "credentials" entry holds a GoogleCredential in
 * the layout AuthTokenConverter defines. Parsing requires that entry, so a record without it
 * fails.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class CredentialsParamsConverter extends MapRecordConverter<IdentityAddParams> {

    private final AuthTokenConverter tokenConverter = new AuthTokenConverter();

    @Override
    public IdentityAddParams parseNotNull(Map<String, Object> recordMap) throws Exception {
        GoogleCredential credentials = require(recordMap, "credentials", tokenConverter);
        return new IdentityAddParams(credentials);
    }

    @Override
    public void formatNotNull(IdentityAddParams forObj, Map<String, Object> record) {
        put(record, "credentials", forObj.credentials, tokenConverter);
    }

}
