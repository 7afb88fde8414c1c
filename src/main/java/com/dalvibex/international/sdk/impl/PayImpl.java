/*
 * Keeps one PayListener in a lazily created singleton and forwards pay errors to it.
 */
package com.dalvibex.international.sdk.impl;

import android.content.Context;

/**
 * Hands pay results from the SDK's pay window to the game's PayListener.
 */
public class PayImpl {

    private static PayImpl instance;
    private PayListener payListener;

    /**
     * The context argument is neither read nor kept; every caller gets the same instance.
     */
    public static synchronized PayImpl getInstance(Context context) {
        if (instance == null) {
            instance = new PayImpl();
        }
        return instance;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    /**
     * Silently dropped when no listener is set.
     */
    public void payError(String errorMsg) {
        if (payListener != null) {
            payListener.onPayError(errorMsg);
        }
    }

    public interface PayListener {

        void onPayError(String errorMsg);
    }
}
