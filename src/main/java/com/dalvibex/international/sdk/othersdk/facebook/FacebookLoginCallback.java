/*
 * Result of FacebookSdk.login: the access token and profile name, or an error text.
 */
package com.dalvibex.international.sdk.othersdk.facebook;

public interface FacebookLoginCallback {

    void onSuccess(String userToken, String nikeName);

    void onError(String errorMsg);
}
