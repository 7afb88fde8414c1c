package com.dalvibex.international.sdk.config;

public class Constants {

    /**
     * The SDK server, from the system property "sdk.api.base"; by default a server on this device.
     */
    public static final String API_BASE = System.getProperty("sdk.api.base", "http://127.0.0.1:8080");

    public static final String SDK_VERSION = "1.0.0";
}
