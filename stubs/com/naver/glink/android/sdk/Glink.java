// Stand-in for Naver Cafe Glink: records init, home and widget calls in static state.
package com.naver.glink.android.sdk;

import android.content.Context;

public final class Glink {
    private static volatile boolean initialized;
    private static volatile int cafeId;
    private static volatile boolean homeShown;
    private static volatile boolean widgetShown;

    private Glink() {
    }

    public static void init(Context context, String clientId, String clientSecret, int cafeId) {
        Glink.cafeId = cafeId;
        initialized = true;
    }

    /**
     * Only sets a flag read back by isHomeShown; the real startHome opens the cafe home screen.
     */
    public static void startHome(Context context) {
        homeShown = true;
    }

    public static void showWidgetWhenUnloadSdk(Context context, boolean show) {
        widgetShown = show;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static int getCafeId() {
        return cafeId;
    }

    public static boolean isHomeShown() {
        return homeShown;
    }

    public static boolean isWidgetShown() {
        return widgetShown;
    }
}
