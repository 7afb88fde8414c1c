// Stand-in for Google Play Billing's PurchasesUpdatedListener: the callback interface, called synchronously by the stand-in BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
