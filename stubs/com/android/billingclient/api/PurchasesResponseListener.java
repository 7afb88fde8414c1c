// Stand-in for Google Play Billing's PurchasesResponseListener: the callback interface, called synchronously by the stand-in BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
