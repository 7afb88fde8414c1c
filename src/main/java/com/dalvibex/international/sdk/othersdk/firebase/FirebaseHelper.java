/*
 * Wraps Firebase Analytics behind static methods. onCreate keeps one shared FirebaseAnalytics
 * instance, the register and pay helpers build parameter bundles, and eventCount logs them. Events
 * sent before onCreate or after onDestroy are dropped silently, because eventCount checks the
 * shared instance first.
 */
package com.dalvibex.international.sdk.othersdk.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.LogUtil;

public class FirebaseHelper {
    private static FirebaseAnalytics firebaseAnalytics;

    public static void onCreate(Context context) {

        // Only the first call creates the instance; later calls keep it until onDestroy clears it.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        EventCountUtil.openApp("firebase");
    }


    /**
     *
     * @param uid
     * 注册事件埋点
     */
    public static void registerSuccess(String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        eventCount("sign_up" , bundle);
    }

    /**
     *
     * @param money
     * @param currencyCode
     * 支付事件埋点
     */
    public static void paySuccess(String money, String currencyCode, String orderId, String type) {

        try {
            Bundle bundle = new Bundle();
            bundle.putString("currency", currencyCode);
            bundle.putString("transaction_id", orderId);
            // Double.valueOf throws on null or non-numeric text: "9.99" gives 9.99, but "9,99"
            // throws, and the catch below then skips the purchase event entirely.
            bundle.putDouble("value", Double.valueOf(money));
            bundle.putString("type", type);
            eventCount("purchase", bundle);
            setLog("FirebaseHelper count: " + Double.valueOf(money) + " " + currencyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static  void eventCount(String event, Bundle bundle) {
        // An empty name is rejected before the Analytics call.
        if (TextUtils.isEmpty(event)) return;
        if (null != firebaseAnalytics) {
            firebaseAnalytics.logEvent(event, bundle);
            setLog("firebase count: " + event);
        }
    }

    public static void onDestroy() {
        firebaseAnalytics = null;
    }

    private static void setLog(String msg) {
        LogUtil.d("firebase_sdk", msg);
    }
}
