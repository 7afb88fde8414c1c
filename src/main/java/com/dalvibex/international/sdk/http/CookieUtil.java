/*
 * Moves cookies between HttpURLConnection requests and the process-wide WebView CookieManager
 * store. The Set-Cookie headers of a response are stored under the request URL, and callers read
 * them back per URL to send on later requests. Every method first creates the CookieSyncManager on
 * pre-Lollipop devices before using CookieManager.getInstance().
 */
package com.dalvibex.international.sdk.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.HttpURLConnection;
import java.util.List;

public class CookieUtil {

    /**
     * Shared by setCookie, cleanCookie and syncCookie; getCookie repeats the same steps inline.
     */
    private static CookieManager getCookieManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //低版本手机需要同步
            CookieSyncManager.createInstance(context);
        }
        return CookieManager.getInstance();
    }

    /**
     * Returns the cookie string stored for this URL, which WanRequest sends as the Cookie request
     * header.
     */
    public static String getCookie(Context context, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //低版本手机需要同步
            CookieSyncManager.createInstance(context);
        }
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * 同步cookie
     */
    public static boolean setCookie(Context context, HttpURLConnection con) {
        // Returns true only when the store holds a non-empty cookie for the connection's URL after
        // storing the headers, and false when the response had no Set-Cookie header.
        List<String> cookies = con.getHeaderFields().get("Set-Cookie");
        if (cookies != null && cookies.size() > 0) {
            StringBuilder headerValue = new StringBuilder();
            // Joins multiple Set-Cookie values with ";" into one string for the log. Each value is
            // stored with its own setCookie call, as setCookie takes one cookie and its attributes.
            for (String cookie : cookies) {
                if (headerValue.length() == 0) {
                    headerValue = new StringBuilder(cookie);
                } else {
                    headerValue.append(";");
                    headerValue.append(cookie);
                }
            }

            Log.i("Cookie", headerValue.toString());
            if (headerValue.length() > 0) {
                CookieManager cookieManager = getCookieManager(context);
                String url = con.getURL().toString();
                for (String value : cookies) {
                    cookieManager.setCookie(url, value);
                }
                String cookie = cookieManager.getCookie(url);
                return !TextUtils.isEmpty(cookie);
            }
        }
        return false;
    }

    /**
     * 清除cookie
     */
    public static void cleanCookie(Context context) {
        CookieManager cookieManager = getCookieManager(context);
        // The CookieManager store is shared with WebViews in the same app, so their cookies are
        // removed too.
        cookieManager.removeAllCookie();
    }


    /**
     * Stores one cookie string for the URL and reports whether any cookie can be read back for it,
     * so false means nothing is stored for that URL afterwards.
     */
    public static boolean syncCookie(Context context, String url, String cookie) {
        CookieManager cookieManager = getCookieManager(context);
        cookieManager.setCookie(url, cookie);
        String targetCookie = cookieManager.getCookie(url);
        return !TextUtils.isEmpty(targetCookie);
    }

}
