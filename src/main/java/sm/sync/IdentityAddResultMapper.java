/*
 * Maps an IdentityAddResult to a map with one identities entry, converted by
 * LinkedAccountsConverter, and back. Parsing fails when that entry is missing.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class IdentityAddResultMapper extends MapRecordConverter<IdentityAddResult> {

    private final LinkedAccountsConverter identityCodec = new LinkedAccountsConverter();

    @Override
    public void formatNotNull(IdentityAddResult result, Map<String, Object> map) {
        put(map, "identities", result.identities, identityCodec);
    }

    @Override
    public IdentityAddResult parseNotNull(Map<String, Object> map) throws Exception {
        IdentitySet list = require(map, "identities", identityCodec);
        return new IdentityAddResult(list);
    }
}
