/*
 * Each method sends one event to FirebaseHelper. Most pass a fixed event name with no bundle,
 * openApp adds the source to a bundle, and the register and pay events go to dedicated
 * FirebaseHelper methods that carry their own values. Callers therefore depend only on this class
 * for event names.
 */
package com.dalvibex.international.sdk.utils;

import android.os.Bundle;

import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;

/**
 * The SDK's counted events, all sent to Firebase Analytics.
 */
public class EventCountUtil {

    /**
     * The only named event here that has a parameter: the caller's source string goes under
     * "source".
     */
    public static void openApp(String source) {
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        FirebaseHelper.eventCount("app_open", bundle);
    }

    /**
     * Goes to FirebaseHelper's own register method rather than a named event.
     */
    public static void registerSuccess(String uid) {
        FirebaseHelper.registerSuccess(uid);
    }

    /**
     * Passes the amount, currency code, order id and type unchanged to FirebaseHelper's pay
     * method.
     */
    public static void paySuccess(String money, String currencyCode, String orderId, String type) {
        FirebaseHelper.paySuccess(money, currencyCode, orderId, type);
    }

    /**
     * Events from here on carry no parameters, so they pass a null bundle.
     */
    public static void openLoginPage() {
        FirebaseHelper.eventCount("open_login_page", null);
    }

    public static void fastLoginClick() {
        FirebaseHelper.eventCount("fast_login_click", null);
    }

    public static void accountLoginClick() {
        FirebaseHelper.eventCount("account_login_click", null);
    }

    public static void fBLoginClick() {
        FirebaseHelper.eventCount("facebook_login_click", null);
    }

    public static void fastLoginSuccess() {
        FirebaseHelper.eventCount("fast_login_success", null);
    }

    public static void accountLoginSuccess() {
        FirebaseHelper.eventCount("account_login_success", null);
    }

    public static void fBLoginSuccess() {
        FirebaseHelper.eventCount("facebook_login_success", null);
    }

    public static void googleLoginSuccess() {
        FirebaseHelper.eventCount("google_login_success", null);
    }
}
