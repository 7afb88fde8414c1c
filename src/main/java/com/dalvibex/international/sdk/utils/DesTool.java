package com.dalvibex.international.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Signs request bodies for the "sign=" endpoints.
 */
public class DesTool {

    /**
     * The lower-case hex MD5 of the UTF-8 bytes of data; the server computes the same over the body
     * it receives.
     */
    public static String getSign(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sign = new StringBuilder();
            for (byte b : digest.digest(data.getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02x", b));
            }
            return sign.toString();
        } catch (Exception e) {
            LogUtil.e("sign error: " + e.getMessage());
            return "";
        }
    }
}
