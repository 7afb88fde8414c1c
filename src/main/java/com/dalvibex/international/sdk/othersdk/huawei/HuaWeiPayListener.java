package com.dalvibex.international.sdk.othersdk.huawei;

/**
 * Result of HuaWeiSdk.pay, which is empty for now.
 */
public interface HuaWeiPayListener {
}
