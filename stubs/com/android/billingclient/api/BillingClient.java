/*
 * Stand-in for the Play billing client (com.android.billingclient:billing), which Maven Central
 * does not serve and which needs the store app. It has no store behind it: the user has bought
 * nothing, so every query answers an empty purchase list and no purchase flow is offered.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.Collections;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    public static final class Builder {
        Builder() {
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
    }

    /** Nothing was bought: the answer is always an empty list. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""),
                Collections.<Purchase>emptyList());
    }
}
