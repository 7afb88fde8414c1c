package com.dalvibex.international.sdk.othersdk;

/**
 * Tells which optional third-party SDKs the game has linked.
 */
public class SdkManager {

    public static boolean isNaverCafeUseable() {
        return isClassExist("com.naver.glink.android.sdk.Glink");
    }

    private static boolean isClassExist(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
