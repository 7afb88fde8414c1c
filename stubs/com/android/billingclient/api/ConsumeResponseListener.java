// Stand-in for Google Play Billing's ConsumeResponseListener: the callback interface, called synchronously by the stand-in BillingClient.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
