/*
 * Receives the result of a Huawei app update check and only logs it. No callback starts an update
 * or passes the result on.
 */
package com.dalvibex.international.sdk.othersdk.huawei;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.dalvibex.international.sdk.utils.LogUtil;

public class HuaWeiUpdateCallBack implements CheckUpdateCallBack {

    /**
     * The activity is neither stored nor used.
     */
    public HuaWeiUpdateCallBack(Activity apiActivity) {

    }


    @Override
    public void onUpdateInfo(Intent intent) {
        // A null intent logs nothing at all.
        if (intent != null) {
            // An update counts as needed only when the "updatesdk_update_info" extra is an
            // ApkUpgradeInfo. Any other value logs a failure.
            if (intent.getSerializableExtra("updatesdk_update_info") instanceof ApkUpgradeInfo) {
                LogUtil.i("check update success need to update!!!");
            } else {
                LogUtil.i("check update failed");
            }
        }
    }

    @Override
    public void onMarketInstallInfo(Intent intent) {
        // Any market install info is treated as a failed check.
        Log.w("AppUpdateManager", "info not instanceof ApkUpgradeInfo");
        LogUtil.i("check update failed");
    }

    @Override
    public void onMarketStoreError(int responseCode) {
        // 应用市场接口返回错误码
        LogUtil.i("check update failed");
    }

    @Override
    public void onUpdateStoreError(int responseCode) {
        // 更新检测接口返回错误码
        LogUtil.i("check update failed");
    }

}
