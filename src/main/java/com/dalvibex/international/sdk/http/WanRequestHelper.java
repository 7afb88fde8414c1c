/*
 * Builds the body or URL for each SDK server call and hands it to the WanRequest singleton,
 * passing the caller's callback through unchanged. Three calls (token, init and log upload) sign
 * their JSON body through a sign= URL. The rest append the SDK token stored in SpUtil to a token=
 * URL, so they need that token to have been saved first. Most calls POST a map; the two icon
 * lookups use GET, and the pay callback posts a prebuilt string.
 */
package com.dalvibex.international.sdk.http;

import android.app.Activity;
import android.text.TextUtils;

import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.othersdk.firebase.FirebasePushHelper;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.DeviceUtils;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class WanRequestHelper {

    public static void getToken(Activity context, HttpCallback callBackListener) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("package_id", SpUtil.getGameId());
        // client is sent as the string "1" here and in init.
        map.put("client", "1");
        map.put("sdk_cache", SpUtil.getSdkCache());
        WanRequest.getInstance().post(context, Api.URL_SDK_GET_TOKEN, map, true, callBackListener);
    }

    /**
     * The map keys are the server's field names, and every value is read from SpUtil, AppUtils or
     * DeviceUtils at call time.
     */
    public static void init(Activity context, HttpCallback callBackListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("package_id", SpUtil.getGameId());
        map.put("ad_id", SpUtil.getChannelId());
        map.put("sdk_cache", SpUtil.getSdkCache());
        map.put("client", "1");
        map.put("imei", SpUtil.getPhoneIMei());
        map.put("mac", SpUtil.getPhoneMac());
        map.put("gadid", SpUtil.getGoogleADID());
        map.put("random_id", SpUtil.getPhoneRandomId());
        map.put("brand", SpUtil.getPhoneBrand());
        map.put("model", SpUtil.getPhoneModel());
        map.put("net_type", SpUtil.getPhoneNetType());
        map.put("game_version", AppUtils.getVersionName());
        map.put("sdk_version", Constants.SDK_VERSION);
        map.put("os_version", SpUtil.getPhoneApi());
        map.put("language", AppUtils.getLanguage());
        map.put("country", AppUtils.getCountry());
        map.put("android_id", DeviceUtils.getAndroidId());
        LogUtil.e("imei:" + SpUtil.getPhoneIMei());
        LogUtil.e("androidId:" + DeviceUtils.getAndroidId());
        WanRequest.getInstance().post(context, Api.URL_SDK_INIT, map, true, callBackListener);
    }

    public static void getFloatIcon(Activity context, HttpCallback callBackListener) {
        // The token is appended as is after token=, with no URL encoding.
        String url = Api.URL_SDK_GET_ICON_LIST + SpUtil.getSdkToken();
        WanRequest.getInstance().get(context, url, callBackListener);
    }

    public static void upRoleInfo(Activity context, RoleInfo info, HttpCallback callBackListener) {
        Map<String, Object> map = new HashMap<>();
        // The role map is both sent and saved to SpUtil as JSON, so a copy of the latest role
        // stays in local storage.
        map.putAll(info.getJson());
        SpUtil.setRoleInfo(JsonUtils.mapToJsonString(info.getJson()));
        String url = Api.URL_SDK_UP_USER_INFO + SpUtil.getSdkToken();
        WanRequest.getInstance().post(context, url, map, false, callBackListener);
    }

    public static void getPayKey(Activity context, String payType, HttpCallback callBackListener) {
        String url = Api.URL_SDK_PAY_KEY + SpUtil.getSdkToken();
        Map<String, Object> map = new HashMap<>();
        map.put("type", payType);
        WanRequest.getInstance().post(context, url, map, false, callBackListener);
    }

    public static void getPayCallback(Activity context, String payType, String payResultInfo, HttpCallback callBackListener) {
        // The pay type fills the %s in the path; for example, type "abc" gives
        // .../pay/verify/abc?token= with the token appended next.
        String url = String.format(Api.URL_SDK_PAY_CALLBACK, payType);
        url = url + SpUtil.getSdkToken();
        // pay sends payResultInfo unchanged as the body, with no JSON conversion and no sign.
        WanRequest.getInstance().pay(context, url, payResultInfo, callBackListener);
    }

    public static void getOrder(Activity context, PayInfo payInfo, HttpCallback callBackListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("extra_info", payInfo.getExtraInfo());
        map.put("amount", payInfo.getMoney());
        map.put("product_name", payInfo.getProductName());
        map.put("product_id", payInfo.getProductId());
        // payInfo must carry a role. The role is sent as a JSON string value inside the body, not
        // as a nested object.
        map.put("role_info", JsonUtils.mapToJsonString(payInfo.getRoleInfo().getJson()));
        String url = Api.URL_SDK_PAY_INIT + SpUtil.getSdkToken();
        WanRequest.getInstance().post(context, url, map, false, callBackListener);
    }

    public static void uploadLog(Activity context, String logInfo, HttpCallback callBackListener) {
        // An empty log sends nothing, and the callback is never called.
        if (TextUtils.isEmpty(logInfo)) {
            return;
        }
        // The log is written to a local file before the request is queued.
        FileUtils.writeStringToFile(logInfo);
        Map<String, Object> map = new HashMap<>();
        map.put("tag", "android");
        map.put("package_id", SpUtil.getGameId());
        map.put("user_id", SpUtil.getUserId());
        // The timestamp is always in GMT+08 whatever the device zone; for example, 10:00 UTC is
        // written as 18:00 and put before the log text with a newline.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        sf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String time = sf.format(date);
        map.put("content", time + "\n" + logInfo);
        WanRequest.getInstance().post(context, Api.URL_SDK_UPLOAD_LOG, map, true, callBackListener);
    }

    public static void getUserIcon(Activity context, String uid, HttpCallback httpCallback) {
        // Both the user id and the token fill placeholders, so this URL needs String.format rather
        // than appending.
        String url = String.format(Api.URL_SDK_GET_USER_ICON, uid, SpUtil.getSdkToken());
        WanRequest.getInstance().get(context, url, httpCallback);
    }

    public static void setFirebasePushToken(Activity context, String token, final HttpCallback httpCallback) {
        String url = Api.URL_SDK_SET_PUSH_TOKEN + SpUtil.getSdkToken();
        Map<String, Object> map = new HashMap<>();
        map.put("firebase_token", token);
        // The project number and id come from FirebasePushHelper at call time.
        map.put("project_number", FirebasePushHelper.getInstance().getProjectNumber());
        map.put("project_id", FirebasePushHelper.getInstance().getProjectId());
        WanRequest.getInstance().post(context, url, map, false, httpCallback);
    }

    /**
     * Posts the ad unit id and status as given, with no sign, to the token endpoint.
     */
    public static void uploadMAXAdStatus(Activity context, String ad_unit_id, String ad_status, HttpCallback callBackListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("ad_unit_id", ad_unit_id);
        map.put("ad_status", ad_status);
        String url = Api.URL_SDK_UP_MAX_AD_STATUS + SpUtil.getSdkToken();
        WanRequest.getInstance().post(context, url, map, false, callBackListener);
    }
}
