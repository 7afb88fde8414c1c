package com.dalvibex.international.sdk.othersdk.twitter;

import android.app.Activity;
import android.net.Uri;

import com.dalvibex.international.sdk.ui.WebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Twitter login through the SDK server's Twitter page, shown in a Twitter window.
 */
public class TwitterHelper {

    /**
     * The SDK server's page that Twitter returns to once the user has signed in; its query holds
     * the login values.
     */
    private static final String CALLBACK_PATH = "/twitter/callback";
    private static TwitterLoginCallback loginCallback;

    public static void login(Activity context, String url, TwitterLoginCallback callback) {
        loginCallback = callback;
        WebActivity.openWebTwitter(context, url);
    }

    public static boolean isTwitterLoginCallback(String url) {
        String path = Uri.parse(url).getPath();
        return path != null && path.endsWith(CALLBACK_PATH);
    }

    public static Map<String, Object> getTwitterLoginData(String url) {
        Uri uri = Uri.parse(url);
        Map<String, Object> data = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            data.put(name, uri.getQueryParameter(name));
        }
        return data;
    }

    public static void loginSuccess(Map<String, Object> data) {
        if (loginCallback != null) {
            loginCallback.onSuccess(data);
            loginCallback = null;
        }
    }

    public static void loginError(String errorMsg) {
        if (loginCallback != null) {
            loginCallback.onError(errorMsg);
            loginCallback = null;
        }
    }
}
