/*
 * Defines the SDK server endpoint URLs as constants, each built from Constants.API_BASE plus
 * "/v4". Most end in an open "sign=" or "token=" query parameter that callers complete by
 * appending a value, while the pay callback and user icon URLs carry %s placeholders to fill with
 * String.format.
 */
package com.dalvibex.international.sdk.http;

import com.dalvibex.international.sdk.config.Constants;

public class Api {

    /**
     * Every constant below starts from this base, so changing the version segment here moves every
     * endpoint at once.
     */
    public static final String BASE_URL = Constants.API_BASE + "/v4";
    //初始化
    public static final String URL_SDK_INIT = BASE_URL + "/game/init?sign=";
    //获取token
    public static final String URL_SDK_GET_TOKEN = BASE_URL + "/game/token?sign=";
    //获取SDK后台url
    public static final String URL_SDK_HOME = BASE_URL + "/home/index?token=";
    //获取账号绑定的链接
    public static final String URL_SDK_BIND_ACCOUNT = BASE_URL + "/home/index?page=bindthirdpartyaccount&token=";
    //获取用户中心图标
    public static final String URL_SDK_GET_ICON_LIST = BASE_URL + "/home/iconlist?token=";
    //上传角色信息
    public static final String URL_SDK_UP_USER_INFO = BASE_URL + "/user/create_role?token=";
    //支付下单
    public static final String URL_SDK_PAY_INIT = BASE_URL + "/pay/init?token=";
    //获取支付相关key
    public static final String URL_SDK_PAY_KEY = BASE_URL + "/sdk/setting?token=";
    //支付回调 %s：支付方式
    public static final String URL_SDK_PAY_CALLBACK = BASE_URL + "/pay/verify/%s?token=";
    //上传log
    public static final String URL_SDK_UPLOAD_LOG = BASE_URL + "/game/sdklog?sign=";
    //获取用户头像的接口
    public static final String URL_SDK_GET_USER_ICON = BASE_URL + "/user/head_image?user_id=%s&token=%s";
    //发送pushToken给sdk api
    public static final String URL_SDK_SET_PUSH_TOKEN = BASE_URL + "/game/msg/token?token=";

    /**
     * As with the other token endpoints, callers append the SDK token directly after "token=".
     */
    public static final String URL_SDK_UP_MAX_AD_STATUS = BASE_URL + "/adlog/max?token=";
}
