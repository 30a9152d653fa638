/*
 * Converts ProductIds to and from a record map with the string fields "weekly", "monthly" and
 * "yearly".
 */
package sm.license;

import java.util.Map;

import sm.converter.MapRecordConverter;

class ProductIdsAdapter extends MapRecordConverter<ProductIds> {
    @Override
    public ProductIds parseNotNull(Map<String, Object> map) throws Exception {
        String weekly = get(map, "weekly", String.class);
        String monthly = get(map, "monthly", String.class);
        String yearly = get(map, "yearly", String.class);
        return new ProductIds(weekly, monthly, yearly);
    }

    @Override
    public void formatNotNull(ProductIds productIds, Map<String, Object> map) {
        // All three keys are written even when an id is null, and parseNotNull reads the same
        // three keys back.
        map.put("weekly", productIds.weekly);
        map.put("monthly", productIds.monthly);
        map.put("yearly", productIds.yearly);
    }
}
