/*
 * Receives the user token on success, or an error message.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

public interface GoogleLoginCallback {

    void onSuccess(String userToken);

    void onError(String errorMsg);
}
