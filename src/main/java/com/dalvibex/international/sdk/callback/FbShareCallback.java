/*
 * Outcome of a Facebook share; onSuccess receives the post id.
 */
package com.dalvibex.international.sdk.callback;

public interface FbShareCallback {

    void onSuccess(String msg);

    void onCancel();

    void onError(String errorMsg);
}
