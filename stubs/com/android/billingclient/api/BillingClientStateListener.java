// Stand-in for Google Play Billing's BillingClientStateListener: the callback interface, called synchronously by the stand-in BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
