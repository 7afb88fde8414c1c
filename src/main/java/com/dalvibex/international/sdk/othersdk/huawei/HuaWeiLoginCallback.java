/*
 * Receives the signed-in HMS games Player, or an error message.
 */
package com.dalvibex.international.sdk.othersdk.huawei;

import com.huawei.hms.jos.games.player.Player;

public interface HuaWeiLoginCallback {

    void onSuccess(Player player);

    void onError(String errorMsg);
}
