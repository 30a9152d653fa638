package app.billing;

import com.sylalor.commons.inapppurchase.billing.datatypes.InAppPurchaseData;

public interface PurchaseLookup {
    /**
     * Failures while looking up purchase data are reported as CauseException.
     */
    InAppPurchaseData lookupPurchase(String location) throws CauseException;
}
