package com.dalvibex.international.sdk.utils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    public static String mapToJsonString(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /**
     * The value under key as text, or "" when json is not an object or has no such key.
     */
    public static String getStringValue(String json, String key) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The pay verification body: each purchase with its order, product and the store's data.
     */
    public static String getPayData(List<Purchase> purchases, List<ProductDetails> productDetailsList) {
        JSONArray array = new JSONArray();
        try {
            for (Purchase purchase : purchases) {
                String productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
                String productName = "";
                if (productDetailsList != null) {
                    for (ProductDetails details : productDetailsList) {
                        if (productId.equals(details.getProductId())) {
                            productName = details.getName();
                        }
                    }
                }
                JSONObject item = new JSONObject();
                item.put("order_id", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                item.put("product_id", productId);
                item.put("product_name", productName);
                item.put("purchase_token", purchase.getPurchaseToken());
                item.put("purchase_data", purchase.getOriginalJson());
                item.put("signature", purchase.getSignature());
                array.put(item);
            }
            return new JSONObject().put("purchases", array).toString();
        } catch (JSONException e) {
            LogUtil.e("getPayData error: " + e.getMessage());
            return "";
        }
    }

    /**
     * The purchase tokens that the server accepted in its verify answer.
     */
    public static List<String> getStringJSONArray(String response) {
        List<String> tokens = new ArrayList<>();
        for (Map<String, String> item : getPayCountInfo(response)) {
            tokens.add(item.get("purchaseToken"));
        }
        return tokens;
    }

    /**
     * The verify answer: one entry a purchase accepted, with its purchaseToken, amount and currency.
     * An answer that is not an array (an empty one arrives as "{}") gives an empty list.
     */
    public static List<Map<String, String>> getPayCountInfo(String response) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            Object value = new JSONTokener(response).nextValue();
            if (!(value instanceof JSONArray)) {
                return list;
            }
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("purchaseToken", item.optString("purchaseToken"));
                map.put("amount", item.optString("amount"));
                map.put("currency", item.optString("currency"));
                list.add(map);
            }
        } catch (JSONException e) {
            LogUtil.e("pay answer error: " + e.getMessage());
        }
        return list;
    }
}
