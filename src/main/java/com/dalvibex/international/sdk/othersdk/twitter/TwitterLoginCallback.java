/*
 * Receives the Twitter login values as a map, or an error message.
 */
package com.dalvibex.international.sdk.othersdk.twitter;

import java.util.Map;

public interface TwitterLoginCallback {

    void onSuccess(Map<String, Object> data);

    void onError(String errorMsg);
}
