/*
 * Starts the Naver Cafe SDK only when SdkManager allows it and the context and credentials are
 * present. It then sets a static flag. startHome and setFloatViewVisible return without calling
 * Glink until that flag is set.
 */
package com.dalvibex.international.sdk.othersdk.navercafe;

import android.content.Context;
import android.text.TextUtils;

import com.naver.glink.android.sdk.Glink;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.utils.LogUtil;

public class NaverCafeHelper {

    /**
     * Shared by all callers and never reset once true.
     */
    private static boolean isInit;

    public static void init(Context context, int cafeId, String clientId, String clientSecret) {
        if (!SdkManager.isNaverCafeUseable()) {
            return;
        }
        // cafeId is passed through unchecked. Only context, clientId and clientSecret are
        // validated.
        if (null == context) {
            LogUtil.e("naver sdk init error: context is empty!");
            return;
        }
        if (TextUtils.isEmpty(clientId)) {
            LogUtil.e("naver sdk init error: clientId is empty!");
            return;
        }
        if (TextUtils.isEmpty(clientSecret)) {
            LogUtil.e("naver sdk init error: clientSecret is empty!");
            return;
        }
        LogUtil.i("naver sdk init!!");
        isInit = true;
        Glink.init(context, clientId, clientSecret, cafeId);
    }

    public static void startHome(Context context) {
        if (!isInit) {
            return;
        }
        Glink.startHome(context);
    }

    public static void setFloatViewVisible(Context context, boolean isShow) {
        if (!isInit) {
            return;
        }
        Glink.showWidgetWhenUnloadSdk(context, isShow);

    }
}
