/*
 * Declares how a raw purchase data string becomes InAppPurchaseData, with failures thrown as
 * LicenseParseException.
 */
package app.billing;

import com.sylalor.commons.inapppurchase.billing.datatypes.InAppPurchaseData;

public interface LicenseDataParser {
    /**
     * Failures while parsing purchase data are reported as LicenseParseException.
     */
    InAppPurchaseData parsePurchaseData(String purchaseData) throws LicenseParseException;
}
