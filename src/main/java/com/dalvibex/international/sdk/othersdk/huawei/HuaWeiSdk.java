/*
 * Every method has an empty body, so calls return at once and never invoke the given listeners or
 * callbacks. Only PAY_TYPE carries a value.
 */
package com.dalvibex.international.sdk.othersdk.huawei;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dalvibex.international.sdk.bean.PayInfo;

/**
 * 华为相关操作，目前全部为空实现
 */
public class HuaWeiSdk {
    public static final String PAY_TYPE = "Hua Wei";

    public static void setApplication(Application application) {
    }

    public static void init(Activity activity) {
    }

    public static void checkPurchases(final Activity activity, final String actionType, final HuaWeiCheckListener huaWeiCheckListener) {
    }

    public static void login(Activity context, HuaWeiLoginCallback loginCallback) {
    }

    public static void onLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public static void signOut() {
    }

    /**
     * payInfo and payListener go unused, so a caller waiting on payListener gets no result.
     */
    public static void pay(Activity context, final PayInfo payInfo, HuaWeiPayListener payListener) {
    }

    public static void onPayActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
