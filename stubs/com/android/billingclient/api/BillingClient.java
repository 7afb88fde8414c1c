// Stand-in for Google Play Billing's BillingClient: a local store; purchases are unpaid unless a test calls setUserPays(true).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Purchases live in this static in-memory list, shared by every client in the process, and
     * leave it only when consumed; the library instead asks Google Play for the account's
     * purchases.
     */
    private static final List<Purchase> STORE = new ArrayList<>();
    private static volatile boolean userPays = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean connected = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static void setUserPays(boolean pays) {
        userPays = pays;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Connects at once and reports OK on the calling thread, whereas the library connects to the
     * Play service asynchronously and can report failure.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        connected = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        if (!connected) {
            l.onProductDetailsResponse(disconnected(), new ArrayList<>());
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        // Makes up details for every non-empty id without checking any catalogue, whereas the
        // library returns only products configured for the app.
        for (QueryProductDetailsParams.Product p : params.getProductList()) {
            if (p.getProductId() != null && !p.getProductId().isEmpty()) {
                details.add(new ProductDetails(p.getProductId(), p.getProductType(), p.getProductId()));
            }
        }
        l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected) {
            notifyUpdated(disconnected(), null);
            return disconnected();
        }
        List<BillingFlowParams.ProductDetailsParams> list = params.getProductDetailsParamsList();
        if (list == null || list.isEmpty() || list.get(0).getProductDetails() == null) {
            BillingResult error = result(BillingResponseCode.DEVELOPER_ERROR, "No product details given.");
            notifyUpdated(error, null);
            return error;
        }
        String productId = list.get(0).getProductDetails().getProductId();
        synchronized (STORE) {
            for (Purchase p : STORE) {
                if (p.getProducts().contains(productId)) {
                    notifyUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned."), null);
                    return result(BillingResponseCode.OK, "");
                }
            }
        }
        // A static flag decides the outcome and no purchase screen is shown, unlike the library,
        // which opens Google Play's purchase flow for the user.
        if (!userPays) {
            notifyUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled."), null);
            return result(BillingResponseCode.OK, "");
        }
        Purchase purchase;
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + ThreadLocalRandom.current().nextLong(1000000000000000L, 10000000000000000L));
            json.put("packageName", context.getPackageName());
            json.put("productIds", new JSONArray().put(productId));
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 1);
            purchase = new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (STORE) {
            STORE.add(purchase);
        }
        notifyUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        if (!connected) {
            l.onConsumeResponse(disconnected(), token);
            return;
        }
        synchronized (STORE) {
            for (Purchase p : STORE) {
                if (p.getPurchaseToken().equals(token)) {
                    STORE.remove(p);
                    l.onConsumeResponse(result(BillingResponseCode.OK, ""), token);
                    return;
                }
            }
        }
        l.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned."), token);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        if (!connected) {
            l.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
            return;
        }
        List<Purchase> copy = new ArrayList<>();
        // Only in-app purchases are held, so a SUBS query always gets an empty list, where the
        // library would return owned subscriptions.
        if (ProductType.INAPP.equals(params.getProductType())) {
            synchronized (STORE) {
                copy.addAll(STORE);
            }
        }
        l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), copy);
    }

    private void notifyUpdated(BillingResult r, List<Purchase> purchases) {
        if (listener != null) {
            listener.onPurchasesUpdated(r, purchases);
        }
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing here, while the library's builder uses this call to enable pending
         * purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
