// Stand-in for Google Play Billing's Purchase: reads its values from the purchase JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Play Billing tries a token key before purchaseToken, but this stub reads only purchaseToken.
     */
    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /**
     * Play Billing also reads a lone productId key, but this stub does not.
     */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        }
        return products;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload", "");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(json.has("obfuscatedAccountId") ? json.optString("obfuscatedAccountId") : null);
    }

    @Override
    public String toString() {
        return originalJson;
    }
}
