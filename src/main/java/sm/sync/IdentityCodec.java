/*
 * Maps an IdentityRef to and from a field map with authority and id, the same two fields
 * AccountCodec writes but without credentials.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class IdentityCodec extends MapRecordConverter<IdentityRef> {
    private final AuthMethodConverter authorityCodec = new AuthMethodConverter();

    @Override
    public void formatNotNull(IdentityRef account, Map<String, Object> doc) {
        put(doc, "authority", account.authority, authorityCodec);
        put(doc, "id", account.id);
    }

    @Override
    public IdentityRef parseNotNull(Map<String, Object> doc) throws Exception {
        // Authority is decoded with AuthMethodConverter to an AccountType.
        AccountType authority = require(doc, "authority", authorityCodec);
        String id = require(doc, "id", String.class);
        return new IdentityRef(authority, id);
    }
}
