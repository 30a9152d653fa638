package com.sylalor.colornote.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.R;

import java.util.List;

/**
 * The "become premium" screen: shows what the store holds for this user. A store purchase makes
 * no one premium by itself; that takes a licence signed by the licence server.
 */
public class PremiumActivity extends AppCompatActivity implements BillingClientStateListener, PurchasesResponseListener {
    private BillingClient billingClient;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!AppHolder.isInitialized()) {
            AppHolder.reportInstance(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_activity);
        statusText = (TextView) findViewById(R.id.premium_status);
        statusText.setText(R.string.premium_checking);
        billingClient = BillingClient.newBuilder(this).build();
        billingClient.startConnection(this);
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this);
        } else {
            statusText.setText(R.string.premium_store_unavailable);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        statusText.setText(R.string.premium_store_unavailable);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            statusText.setText(R.string.premium_store_unavailable);
        } else if (purchases.isEmpty()) {
            statusText.setText(R.string.premium_not_purchased);
        } else {
            statusText.setText(R.string.premium_licence_pending);
        }
    }
}
