/*
 * Reads ANDROID_ID through the context stored by AppUtils, so AppUtils.init must run first;
 * returns "" when the value is null.
 */
package com.dalvibex.international.sdk.utils;

import android.provider.Settings;

public class DeviceUtils {

    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(AppUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
