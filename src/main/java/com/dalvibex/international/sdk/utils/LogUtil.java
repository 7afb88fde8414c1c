/*
 * Logs through android.util.Log: i and e use the fixed tag wan_sdk, d uses the caller's tag, and a
 * null message is logged as "null".
 */
package com.dalvibex.international.sdk.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "wan_sdk";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
