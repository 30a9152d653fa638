/*
 * Carries a purchase's item, raw purchase data and signature together as plain public fields.
 */
package com.sylalor.commons.inapppurchase.billing.datatypes;

/**
 * A store purchase as sent to the licence server: the item, the purchase JSON and its signature.
 */
public class InAppPurchaseDataSigned {
    public String item;
    public String signature;
    public String purchaseData;
}
