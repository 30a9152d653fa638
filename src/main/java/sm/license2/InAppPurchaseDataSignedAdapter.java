/*
 * Converts InAppPurchaseDataSigned records to and from string-keyed maps under the keys item,
 * signature and purchaseData. These keys must match between formatNotNull and parseNotNull.
 */
package sm.license2;

import com.sylalor.commons.inapppurchase.billing.datatypes.InAppPurchaseDataSigned;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class InAppPurchaseDataSignedAdapter extends MapRecordConverter<InAppPurchaseDataSigned> {

  @Override
  public void formatNotNull(InAppPurchaseDataSigned record,
      Map<String, Object> data) {
    data.put("item", record.item);
    data.put("signature", record.signature);
    data.put("purchaseData", record.purchaseData);
  }

  @Override
  public InAppPurchaseDataSigned parseNotNull(Map<String, Object> data) throws Exception {
    InAppPurchaseDataSigned license = new InAppPurchaseDataSigned();
    // All three fields are read with get, whereas the purchase-data adapter reads most of its
    // fields with require.
    license.item = get(data, "item", String.class);
    license.signature = get(data, "signature", String.class);
    license.purchaseData = get(data, "purchaseData", String.class);
    return license;
  }
}
