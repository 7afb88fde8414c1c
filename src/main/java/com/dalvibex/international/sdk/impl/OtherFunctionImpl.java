/*
 * Keeps one listener in a lazily created singleton and forwards the guest-binding event to it.
 */
package com.dalvibex.international.sdk.impl;

/**
 * Hands the guest account's binding to the game's GuestBindingListener.
 */
public class OtherFunctionImpl {

    private static OtherFunctionImpl instance;
    private GuestBindingListener guestBindingListener;

    public static synchronized OtherFunctionImpl getInstance() {
        if (instance == null) {
            instance = new OtherFunctionImpl();
        }
        return instance;
    }

    public void setGuestBindingListener(GuestBindingListener guestBindingListener) {
        this.guestBindingListener = guestBindingListener;
    }

    /**
     * Does nothing when no listener has been set, so the event is dropped rather than queued.
     */
    public void guestBindingSuccess() {
        if (guestBindingListener != null) {
            guestBindingListener.onGuestBindingSuccess();
        }
    }

    public interface GuestBindingListener {

        void onGuestBindingSuccess();
    }
}
