package com.dalvibex.international.sdk.othersdk.huawei;

/**
 * Result of HuaWeiSdk.checkPurchases, which is empty for now.
 */
public interface HuaWeiCheckListener {
}
