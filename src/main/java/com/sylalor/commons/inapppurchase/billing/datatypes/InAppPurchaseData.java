/*
 * Holds one verified store purchase in public fields that are filled and read directly.
 */
package com.sylalor.commons.inapppurchase.billing.datatypes;

import java.io.Serializable;

/**
 * The purchase record of a store order, as the licence server returns it verified.
 */
public class InAppPurchaseData implements Serializable {
    public boolean autoRenewing;
    public String developerPayload;
    public String orderId;
    public String packageName;
    public String productId;
    public int purchaseState;
    public long purchaseTime;
    public String purchaseToken;

    @Override
    public String toString() {
        // Only the order id, product id, state and renewal flag are printed; the token, payload,
        // package and time are left out.
        return String.format("InAppPurchaseData(orderId=%s productId=%s purchaseState=%s autoRenewing=%s)",
                orderId, productId, purchaseState, autoRenewing);
    }
}
