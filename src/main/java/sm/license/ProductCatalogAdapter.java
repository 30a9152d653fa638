/*
 * Reads and writes a ProductCatalog as a record map holding one nested record under
 * "premium_basic", which ProductIdsAdapter converts to and from ProductIds.
 */
package sm.license;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class ProductCatalogAdapter extends MapRecordConverter<ProductCatalog> {
    private final ProductIdsAdapter productIdsAdapter = new ProductIdsAdapter();

    @Override
    public ProductCatalog parseNotNull(Map<String, Object> map) throws Exception {
        ProductIds premiumBasic = require(map, "premium_basic", productIdsAdapter);
        return new ProductCatalog(premiumBasic);
    }

    @Override
    public void formatNotNull(ProductCatalog product, Map<String, Object> fields) {
        put(fields, "premium_basic", product.ids, productIdsAdapter);
    }
}
