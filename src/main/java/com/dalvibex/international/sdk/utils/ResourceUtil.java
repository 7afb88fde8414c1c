package com.dalvibex.international.sdk.utils;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK needs no R class of its own.
 */
public class ResourceUtil {

    public static int getResStr(String name) {
        return getId(name, "string");
    }

    public static int getId(String name, String type) {
        Context context = AppUtils.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
