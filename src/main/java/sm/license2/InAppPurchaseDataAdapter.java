/*
 * Converts InAppPurchaseData records to and from string-keyed maps through the MapRecordConverter
 * base. formatNotNull writes eight fields under their own names, and parseNotNull reads them back
 * from the same keys, so the key strings in the two methods must stay in step.
 */
package sm.license2;

import com.sylalor.commons.inapppurchase.billing.datatypes.InAppPurchaseData;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class InAppPurchaseDataAdapter extends MapRecordConverter<InAppPurchaseData> {
  @Override
  public void formatNotNull(InAppPurchaseData record, Map<String, Object> data) {
    data.put("autoRenewing", record.autoRenewing);
    data.put("developerPayload", record.developerPayload);
    data.put("orderId", record.orderId);
    data.put("packageName", record.packageName);
    data.put("productId", record.productId);
    data.put("purchaseState", record.purchaseState);
    data.put("purchaseTime", record.purchaseTime);
    data.put("purchaseToken", record.purchaseToken);
  }

  @Override
  public InAppPurchaseData parseNotNull(Map<String, Object> data) throws Exception {
    InAppPurchaseData license = new InAppPurchaseData();
    license.autoRenewing = require(data, "autoRenewing", Boolean.class);
    // developerPayload is the only field read with get rather than require.
    license.developerPayload = get(data, "developerPayload", String.class);
    license.orderId = require(data, "orderId", String.class);
    license.packageName = require(data, "packageName", String.class);
    license.productId = require(data, "productId", String.class);
    // Numeric fields are read as any Number and then narrowed, so a stored Integer, Long or Double
    // all work. For example, 1.0 becomes 1 through intValue.
    license.purchaseState = require(data, "purchaseState", Number.class).intValue();
    license.purchaseTime = require(data, "purchaseTime", Number.class).longValue();
    license.purchaseToken = require(data, "purchaseToken", String.class);
    return license;
  }
}
