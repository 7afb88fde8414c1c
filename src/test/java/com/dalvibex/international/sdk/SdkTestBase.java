package com.dalvibex.international.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.server.SdkServer;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.web.WebHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK server stand-in and hands the SDK its context, as a game does first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected SdkServer server;
    protected Activity activity;

    @Before
    public void setUpSdk() {
        server = SdkServer.start();
        AppUtils.init(RuntimeEnvironment.getApplication(), "game1", "channel1");
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** Gets a token from the server and keeps it, as the game does after init. */
    protected String keepToken() {
        Recorder recorder = new Recorder();
        WanRequestHelper.getToken(activity, recorder);
        String token = JsonUtils.getStringValue(recorder.await(), "token");
        SpUtil.setSdkToken(token);
        return token;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done, for at most 10 s. */
    protected static void until(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            LockSupport.parkNanos(5000000);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The SDK window that was last started from `from`, set up as Android does. */
    protected static WebActivity openedWindow(Activity from) {
        return Robolectric.buildActivity(WebActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    protected static WebView web(Activity window) {
        return window.findViewById(ResourceUtil.getId("wan_webView", "id"));
    }

    /** What w handed to its page's function last. */
    protected static JSONObject sent(Activity w, String function) throws Exception {
        idle();
        String url = shadowOf(web(w)).getLastLoadedUrl();
        String call = "javascript:" + function + "('";
        if (url == null || !url.startsWith(call)) {
            throw new AssertionError(url);
        }
        return new JSONObject(url.substring(call.length(), url.length() - 2));
    }

    /** The window's JavaScript interface, through which its page calls the SDK. */
    protected static WebActivity.AndroidForJs page(Activity window) {
        return (WebActivity.AndroidForJs) shadowOf(web(window)).getJavascriptInterface(WebHelper.JsName);
    }

    /** True when a log line with this tag contains text. */
    protected static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Records a request's callbacks in order: start, success:data or error:msg, end. */
    public static class Recorder implements HttpCallback {

        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onHttpStart() {
            events.add("start");
        }

        @Override
        public void onHttpSuccess(String data) {
            events.add("success:" + data);
        }

        @Override
        public void onHttpError(String errorMsg) {
            events.add("error:" + errorMsg);
        }

        @Override
        public void onHttpEnd() {
            events.add("end");
        }

        /** Idles the main looper until onHttpEnd has come; returns the data or "error:" text. */
        public String await() {
            until(() -> events.contains("end"));
            if (events.size() != 3 || !"start".equals(events.get(0))) {
                throw new AssertionError("callbacks: " + events);
            }
            String result = events.get(1);
            return result.startsWith("success:") ? result.substring(8) : result;
        }
    }

    /** The game's login listener: records each call, e.g. "loginSuccess:uid,sign,timestamp,true". */
    public static class RecordingLoginListener implements LoginImpl.LoginListener {

        private final List<String> calls;

        public RecordingLoginListener(List<String> calls) {
            this.calls = calls;
        }

        @Override
        public void onLoginSuccess(UserInfo user, boolean isShowFloat) {
            calls.add("loginSuccess:" + user.getUid() + "," + user.getSign() + "," + user.getTimeStamp() + "," + isShowFloat);
        }

        @Override
        public void onLoginFailed(String errorMsg) {
            calls.add("loginFailed:" + errorMsg);
        }

        @Override
        public void onLogout() {
            calls.add("logout");
        }

        @Override
        public void onTokenInvalid() {
            calls.add("tokenInvalid");
        }

        @Override
        public void onBindAccount(String type) {
            calls.add("bindAccount:" + type);
        }
    }
}
