/*
 * Wraps the identity set found under the required "identities" key into an IdentityRemoveResult,
 * converting it with LinkedAccountsConverter in both directions.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class IdentitiesMapper extends MapRecordConverter<IdentityRemoveResult> {
    private final LinkedAccountsConverter identitiesMapper = new LinkedAccountsConverter();

    @Override
    public IdentityRemoveResult parseNotNull(Map<String, Object> map) throws Exception {
        IdentitySet result = require(map, "identities", identitiesMapper);
        return new IdentityRemoveResult(result);
    }

    @Override
    public void formatNotNull(IdentityRemoveResult value, Map<String, Object> map) {
        put(map, "identities", value.result, identitiesMapper);
    }

}
