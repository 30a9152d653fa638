/*
 * Maps a pair of expiry time and product catalog to and from a record map with the fields
 * "expiryTime" and "productCatalog". Each field is delegated to a RepositoryCodec or a
 * ProductCatalogAdapter.
 */
package sm.license;

import java.util.Map;

import sm.converter.MapRecordConverter;
import sm.sync.AccountTime;
import sm.sync.RepositoryCodec;
import sm.sync.SyncProtocolException;
import sm.sync.TaggedPair;

public class PremiumStateAdapter extends MapRecordConverter<TaggedPair<AccountTime, ProductCatalog>> {
    private final RepositoryCodec timeAdapter;
    private final ProductCatalogAdapter catalogAdapter;

    public PremiumStateAdapter() {
        this.timeAdapter = new RepositoryCodec();
        this.catalogAdapter = new ProductCatalogAdapter();
    }

    @Override
    public TaggedPair<AccountTime, ProductCatalog> parseNotNull(Map<String, Object> map) throws SyncProtocolException {
        // The pair's key holds the time and its value the catalog, and these field names must
        // match those in formatNotNull or a formatted state will not read back.
        AccountTime time = require(map, "expiryTime", timeAdapter);
        ProductCatalog ids = require(map, "productCatalog", catalogAdapter);
        return new TaggedPair<AccountTime, ProductCatalog>(time, ids);
    }

    @Override
    public void formatNotNull(TaggedPair<AccountTime, ProductCatalog> state, Map<String, Object> fields) {
        put(fields, "expiryTime", state.key, timeAdapter);
        put(fields, "productCatalog", state.value, catalogAdapter);
    }
}
