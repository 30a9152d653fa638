/*
 * Converts a PurchasedLicense to and from a record map. Parsing splits category and variation out
 * of the product id with the ProductIdParser and reads the times and account id as numbers. It
 * reads the verified purchase data through InAppPurchaseDataAdapter and maps the license state
 * code to a LicenseState. Formatting writes the stored fields back under the same keys.
 */
package sm.license;

import com.sylalor.commons.inapppurchase.billing.datatypes.InAppPurchaseData;

import java.util.Map;

import license.client.ProductIdParser;
import sm.converter.MapRecordConverter;
import sm.license2.InAppPurchaseDataAdapter;
import sm.license2.LicenseState;
import sm.license2.ProductId;
import sm.license2.ProductType;
import sm.sync.SyncProtocolException;

public class PurchasedLicenseAdapter extends MapRecordConverter<PurchasedLicense> {
    private final InAppPurchaseDataAdapter dataAdapter = new InAppPurchaseDataAdapter();
    private final ProductIdParser store;

    public PurchasedLicenseAdapter(ProductIdParser store) {
        this.store = store;
    }

    @Override
    public PurchasedLicense parseNotNull(Map<String, Object> map) throws Exception {
        String productId = require(map, "productId", String.class);
        // The type is not stored in the map, so every parsed license is a subscription.
        ProductType productType = ProductType.SUBSCRIPTION;
        Map<String, String> query = store.parseProductId(productId);
        String productCategory = query.get("category");
        String productVariation = query.get("variation");
        // Both parts must be recovered from the product id, or the record is rejected as a
        // protocol error.
        if (productCategory == null) {
            throw new SyncProtocolException("Unexpected null productCategory");
        }
        if (productVariation == null) {
            throw new SyncProtocolException("Unexpected null productVariation");
        }
        // Any numeric JSON value is cut to long with longValue, so 1.9 would become 1.
        long licenseTime = require(map, "licenseTimeMillis", Number.class).longValue();
        long expiryTime = require(map, "expiryTimeMillis", Number.class).longValue();
        long accountId = require(map, "accountId", Number.class).longValue();
        InAppPurchaseData inApp = require(map, "inAppPurchaseDataVerified", dataAdapter);
        Number paymentState = get(map, "paymentStateCode", Number.class);
        Number consumeState = get(map, "consumeStateCode", Number.class);
        // Absent state codes stay null instead of becoming 0.
        Integer resultPaymentState = (paymentState != null) ? Integer.valueOf(paymentState.intValue()) : null;
        Integer resultConsumptionState = (consumeState != null) ? Integer.valueOf(consumeState.intValue()) : null;
        LicenseState licenseState = LicenseState.fromCode(require(map, "licenseStateCode", Number.class).intValue());
        return new PurchasedLicense(
                new ProductId(productType, productId),
                productCategory,
                productVariation, accountId, licenseTime,
                expiryTime, inApp, resultPaymentState, resultConsumptionState, licenseState);
    }

    @Override
    public void formatNotNull(PurchasedLicense license, Map<String, Object> map) {
        // Category and variation are not written, because parseNotNull derives them again from
        // productId.
        put(map, "productId", license.productId.id);
        put(map, "licenseTimeMillis", license.licenseTime);
        put(map, "expiryTimeMillis", license.expiryTime);
        put(map, "accountId", license.accountId);
        put(map, "inAppPurchaseDataVerified", license.inAppPurchaseData, dataAdapter);
        put(map, "paymentStateCode", license.paymentState);
        put(map, "consumeStateCode", license.consumptionState);
        // The license state must be set, since its code is read without a null check.
        put(map, "licenseStateCode", license.licenseState.code);
    }
}
