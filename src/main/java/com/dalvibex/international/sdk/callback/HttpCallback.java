package com.dalvibex.international.sdk.callback;

/**
 * Results of one SDK server request, all delivered on the main thread: onHttpStart, then
 * onHttpSuccess or onHttpError, then onHttpEnd.
 */
public interface HttpCallback {

    default void onHttpStart() {
    }

    void onHttpSuccess(String data);

    void onHttpError(String errorMsg);

    default void onHttpEnd() {
    }
}
