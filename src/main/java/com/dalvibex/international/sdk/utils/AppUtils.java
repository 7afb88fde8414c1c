/*
 * Holds the application context statically for the rest of the SDK and reads app and locale
 * details through it. init must run before any other method here, because they all dereference the
 * stored context.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public class AppUtils {

    private static Context context;

    /**
     * The game's first call: hands over its context, and the game and channel ids that the SDK
     * server knows it by.
     */
    public static void init(Context context, String gameId, String channelId) {
        // Storing the application context rather than the passed activity keeps the static field
        // from holding a window.
        AppUtils.context = context.getApplicationContext();
        SpUtil.setGameInfo(gameId, channelId);
    }

    public static Context getContext() {
        return context;
    }

    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version name instead of an exception.
            return "";
        }
    }

    public static String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The language code of the default locale, for example "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
