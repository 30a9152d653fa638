/* Stand-in for the Play billing client's purchase record: the store's purchase JSON and its signature. No store is queried, so nothing makes one (unpaid). */
package com.android.billingclient.api;

public class Purchase {
    private final String originalJson;
    private final String signature;

    /**
     * Malformed JSON is accepted; the library's constructor throws JSONException.
     */
    public Purchase(String jsonPurchaseInfo, String signature) {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
