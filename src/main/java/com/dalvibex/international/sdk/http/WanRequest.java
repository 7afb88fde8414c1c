/*
 * Sends JSON bodies or GET requests to the SDK server on a shared worker pool and reports the
 * results on the main thread through HttpCallback. post turns a map into JSON and may append a
 * sign to the URL, while get and pay pass their input straight through, and all three end in
 * postURL. postURL opens the connection, attaches stored cookies, reads the body and saves the
 * returned cookies. The server reply is an envelope with errno, data and msg: errno 1 hands data
 * to onHttpSuccess, errno 2 reports an error and schedules the invalid-token handling, and other
 * values report errno and msg.
 */
package com.dalvibex.international.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.DesTool;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WanRequest {
    private static final String REQUEST_POST = "POST";
    private static final String REQUEST_GET = "GET";
    private static WanRequest instance;
    /**
     * Bound to the main looper, so callbacks and the token toast run on the UI thread even though
     * requests run on pool threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private WanRequest() {
    }

    public static WanRequest getInstance() {
        if (instance == null) {
            synchronized (WanRequest.class) {
                if (instance == null) {
                    instance = new WanRequest();
                }
            }
        }
        return instance;
    }

    /**
     * A null map, or one that serializes to an empty string, sends an empty body. With applySign
     * the sign of that exact body is appended, so the URL must end in an open sign= parameter, as
     * the sign= endpoints in Api do.
     */
    public void post(final Activity context, String url, Map<String, Object> kv, boolean applySign, final HttpCallback httpCallback) {
        if (TextUtils.isEmpty(url)) {
            onError(httpCallback, "请求地址为空");
            return;
        }
        String param = null;
        if (kv != null) {
            param = JsonUtils.mapToJsonString(kv);
        }
        if (TextUtils.isEmpty(param)) {
            param = "";
        }
        if (applySign) {
            url = url + DesTool.getSign(param);
        }
        postURL(context, url, param, REQUEST_POST, httpCallback);
    }

    /**
     * params is sent as the raw body with no sign and no URL check; postURL still reports an empty
     * URL as an error.
     */
    public void pay(final Context context, String url, String params, final HttpCallback httpCallback) {
        postURL(context, url, params, REQUEST_POST, httpCallback);
    }

    /**
     * With a null callback the request is skipped entirely and only a log line is written.
     */
    public void get(final Activity context, final String url, final HttpCallback httpCallback) {
        if (httpCallback == null) {
            LogUtil.i("请求支付回调为空！");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            onError(httpCallback, "请求地址为空");
            return;
        }
        postURL(context, url, "", REQUEST_GET, httpCallback);
    }

    private void postURL(final Context context, final String url, final String json, final String method, final HttpCallback httpCallback) {
        // onStart is posted before the URL check, so a caller with an empty URL sees onHttpStart
        // followed by onHttpError.
        onStart(httpCallback);
        final boolean isPostRequest = !TextUtils.isEmpty(method) && REQUEST_POST.equals(method);
        if (TextUtils.isEmpty(url)) {
            onError(httpCallback, "url is null");
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    URL realUrl = new URL(url);// 创建连接
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(realUrl.openConnection());
                    // Only POST sets the method; otherwise HttpURLConnection keeps its default of
                    // GET, and no output stream is opened for the empty body.
                    if (isPostRequest) {
                        conn.setRequestMethod(method);
                    }
                    conn.setRequestProperty("Charset", "UTF-8");
                    // Connecting and each read of the response wait at most 15 s.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(isPostRequest);
                    conn.setUseCaches(false);
                    // Cookies saved from earlier responses for this URL are sent back, so a
                    // session set by the server through Set-Cookie carries across calls.
                    String cookie = CookieUtil.getCookie(context, url);
                    conn.setRequestProperty("Cookie", cookie);
                    if (isPostRequest) {
                        OutputStream outStream = conn.getOutputStream();
                        outStream.write(json.getBytes());
                        outStream.flush();
                        outStream.close();
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8), 8192);
                    String line;
                    StringBuilder stringBuilder = new StringBuilder("");
                    // readLine drops line breaks, so a multi-line reply is joined into one string,
                    // which JSON parsing does not need.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    reader.close();
                    CookieUtil.setCookie(context, conn);
                    String result = stringBuilder.toString();
                    if (TextUtils.isEmpty(result)) {
                        onError(httpCallback, "data is null");
                    } else {
                        // A body that is not JSON, or one with no errno, throws and ends in the
                        // catch as a local error.
                        JSONObject jo = new JSONObject(result);
                        int errno = jo.getInt("errno");
                        if (errno == 1) {
                            String data = jo.getString("data");
                            if (TextUtils.isEmpty(data)) {
                                LogUtil.e("data is null");
                                onError(httpCallback, "data is null");
                                return;
                            }
                            // data is parsed only to check its type, and the callback receives the
                            // original string. For example, "[]" becomes "{}", while "[1]" or an
                            // object passes unchanged.
                            Object value = new JSONTokener(data).nextValue();
                            // 空数组按空对象返回
                            if (value instanceof JSONArray) {
                                JSONArray jsonArray = (JSONArray) value;
                                if (jsonArray.length() == 0) {
                                    data = "{}";
                                }
                            }
                            onSuccess(httpCallback, data);
                        } else if (errno == 2) {
                            // The caller gets the error first, and the login state is reset after
                            // that.
                            onError(httpCallback, "token invaild");
                            loginInVail();
                        } else {
                            // msg is required here; if it is absent, getString throws and the
                            // caller gets a local error instead.
                            String errMsg = "server error " + errno + "," + jo.getString("msg");
                            onError(httpCallback, errMsg);
                        }
                    }

                } catch (final Exception e) {
                    // Timeouts, I/O failures, HTTP error statuses that make getInputStream throw,
                    // and JSON errors all end here.
                    onError(httpCallback, "local error:" + e.getMessage());
                }
                onEnd(httpCallback);
            }
        };
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
    }

    /**
     * The 2-second delay lets the error callback, posted earlier to the same handler, run before
     * the toast and the token reset.
     */
    private void loginInVail() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLong(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_tips_login_in_vail")));
                LoginImpl.getInstance().setTokenInVail();
            }
        }, 2000);
    }

    /**
     * Each of these helpers ignores a null callback and posts to the main thread, so callbacks run
     * in the order they are posted: onHttpStart, then onHttpSuccess or onHttpError, then
     * onHttpEnd.
     */
    private void onStart(final HttpCallback callBack) {
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpStart();
                }
            });
        }
    }

    private void onSuccess(final HttpCallback callBack, final String data) {
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpSuccess(data);
                }
            });
        }
    }

    private void onError(final HttpCallback callBack, final String msg) {
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpError(msg);
                }
            });
        }
    }

    private void onEnd(final HttpCallback callBack) {
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onHttpEnd();
                }
            });
        }
    }
}
