/*
 * Sets up a WebView for the SDK's pages: JavaScript and DOM storage on, file access allowed, the
 * page fitted to the screen width, default caching, and HTTP content allowed inside HTTPS pages.
 */
package com.dalvibex.international.sdk.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebHelper {

    /**
     * The name under which the SDK's pages reach the window's JavaScript interface.
     */
    public static final String JsName = "AndroidForJs";

    public static void init(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        // Together with the wide viewport, this zooms out so that the full page width fits on the
        // first load.
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }
}
