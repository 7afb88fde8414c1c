/*
 * Keeps the SDK's values in the private preferences file wan_sdk_sp and reports device details for
 * requests. put and get choose the typed SharedPreferences call from the runtime type of the value
 * or the default. The key-named setters and getters store and read Strings through them, so an
 * unset key reads as "". Two ids are made once from a random UUID and reused from then on. Brand,
 * model, API level and network type are read live from Build and ConnectivityManager rather than
 * stored.
 */
package com.dalvibex.international.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.UUID;

/**
 * The SDK's saved values, in one SharedPreferences file.
 */
public class SpUtil {

    private static final String SP_NAME = "wan_sdk_sp";
    private static final String KEY_GAME_ID = "game_id";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_SDK_TOKEN = "sdk_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ROLE_INFO = "role_info";
    private static final String KEY_FACEBOOK_NIKE_NAME = "facebook_nike_name";
    private static final String KEY_SDK_CACHE = "sdk_cache";
    private static final String KEY_RANDOM_ID = "random_id";
    private static final String KEY_LOGO_SHOW = "show_ltd";

    private static SharedPreferences getSp() {
        return AppUtils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Booleans, Integers, Longs and Floats keep their own type; any other value, Doubles included,
     * is stored as its toString, and null stores a null string.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a get right after sees the new value.
        editor.apply();
    }

    /**
     * The saved value of the default's type, or the default when none is saved.
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSp();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String or null default reads a string; this cast means a key read here must have been
        // stored as a string, or the read fails.
        return sp.getString(key, (String) defaultValue);
    }

    private static String getString(String key) {
        // An unset key gives "" rather than null, so callers may call isEmpty or concatenate
        // without a null check.
        return (String) get(key, "");
    }

    /**
     * An id that is made on first use and then kept.
     */
    private static String getOrCreateId(String key) {
        String id = getString(key);
        // A stored empty string counts as missing, so a new UUID replaces it.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            put(key, id);
        }
        return id;
    }

    /**
     * Package-private, so only code in this package can set the game and channel ids.
     */
    static void setGameInfo(String gameId, String channelId) {
        put(KEY_GAME_ID, gameId);
        put(KEY_CHANNEL_ID, channelId);
    }

    public static String getGameId() {
        return getString(KEY_GAME_ID);
    }

    public static String getChannelId() {
        return getString(KEY_CHANNEL_ID);
    }

    /**
     * Kept from the SDK server's getToken answer by the game.
     */
    public static void setSdkToken(String token) {
        put(KEY_SDK_TOKEN, token);
    }

    public static String getSdkToken() {
        return getString(KEY_SDK_TOKEN);
    }

    public static void setUserId(String userId) {
        put(KEY_USER_ID, userId);
    }

    public static String getUserId() {
        return getString(KEY_USER_ID);
    }

    public static void setRoleInfo(String roleInfo) {
        put(KEY_ROLE_INFO, roleInfo);
    }

    public static String getRoleInfo() {
        return getString(KEY_ROLE_INFO);
    }

    public static void setFacebookNikeName(String nikeName) {
        put(KEY_FACEBOOK_NIKE_NAME, nikeName);
    }

    public static String getFacebookNikeName() {
        return getString(KEY_FACEBOOK_NIKE_NAME);
    }

    public static String getLogoShow() {
        // Reads "0" until a value has been stored under show_ltd.
        return (String) get(KEY_LOGO_SHOW, "0");
    }

    public static String getSdkCache() {
        return getOrCreateId(KEY_SDK_CACHE);
    }

    public static String getPhoneRandomId() {
        return getOrCreateId(KEY_RANDOM_ID);
    }

    /**
     * The IMEI, the MAC address and the advertising id are not readable by apps here: sent empty.
     */
    public static String getPhoneIMei() {
        return "";
    }

    public static String getPhoneMac() {
        return "";
    }

    public static String getGoogleADID() {
        return "";
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneApi() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getPhoneNetType() {
        // Either a missing service or no active network yields "none"; otherwise the type name of
        // the network, such as WIFI or MOBILE.
        ConnectivityManager manager = (ConnectivityManager) AppUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }
}
