/*
 * Drives one login from start to finish as a game would. It starts the local server, initialises
 * the SDK, registers a login listener, then runs init and getToken one after the other. Each
 * request blocks in waitForAnswer until its success callback sets the shared answered flag. The
 * stored token then goes into the login page's address. The test builds the window from the intent
 * that openWebLoginView started and plays the page through its JavaScript bridge, so the listener
 * prints the login values.
 */
package com.dalvibex.international.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.server.SdkServer;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.web.WebHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: a game's part, played under Robolectric against the SDK server stand-in. It logs in
 * through the SDK's login window and prints what its login listener receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Set by each success callback, cleared at the start of waitForAnswer and read by its loop.
     */
    private boolean answered;

    @Test
    public void play() throws Exception {
        SdkServer.start();
        Activity game = Robolectric.setupActivity(Activity.class);
        AppUtils.init(game, "demo_game", "demo_channel");
        LoginImpl.getInstance().setLoginListener(new LoginImpl.LoginListener() {
            public void onLoginSuccess(UserInfo user, boolean isShowFloat) {
                System.out.println("game: logged in, uid " + user.getUid() + ", sign " + user.getSign()
                        + ", timestamp " + user.getTimeStamp() + ", float icon " + isShowFloat);
            }

            public void onLoginFailed(String errorMsg) {
                System.out.println("game: login failed, " + errorMsg);
            }

            // The example handles only success and failure, and leaves the other listener events
            // empty.
            public void onLogout() {
            }

            public void onTokenInvalid() {
            }

            public void onBindAccount(String type) {
            }
        });

        WanRequestHelper.init(game, print("init"));
        waitForAnswer();
        WanRequestHelper.getToken(game, new HttpCallback() {
            public void onHttpSuccess(String data) {
                SpUtil.setSdkToken(JsonUtils.getStringValue(data, "token"));
                System.out.println("game: token " + SpUtil.getSdkToken());
                answered = true;
            }

            public void onHttpError(String errorMsg) {
                throw new IllegalStateException(errorMsg);
            }
        });
        waitForAnswer();

        // The address is the home page followed by the token stored above, so getToken must have
        // answered before this line.
        WebActivity.openWebLoginView(game, Api.URL_SDK_HOME + SpUtil.getSdkToken());
        // Robolectric records the started intent without opening the window, so the test builds
        // the WebActivity from that intent itself.
        WebActivity window = Robolectric.buildActivity(WebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView webView = window.findViewById(window.getResources().getIdentifier("wan_webView", "id", window.getPackageName()));
        // The bridge object that the window registered on its WebView under WebHelper.JsName;
        // calling it stands in for the page.
        WebActivity.AndroidForJs page = (WebActivity.AndroidForJs) shadowOf(webView).getJavascriptInterface(WebHelper.JsName);
        page.H5GameMutually("loginSuccess", "{\"uid\":\"10001\",\"sign\":\"3f2a9c\",\"timestamp\":\"1765990000\","
                + "\"isNewUser\":\"1\",\"loginType\":\"quick\",\"isGuest\":\"1\",\"isShowFloat\":\"1\"}");
        page.H5GameMutually("closeLoginWindow", "");
        // Runs any work still waiting on the main looper after the two bridge calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HttpCallback print(final String name) {
        return new HttpCallback() {
            public void onHttpSuccess(String data) {
                System.out.println("game: " + name + " " + data);
                answered = true;
            }

            public void onHttpError(String errorMsg) {
                throw new IllegalStateException(name + ": " + errorMsg);
            }
        };
    }

    /**
     * Idles the main looper up to 1000 times, 10 ms apart (about ten seconds), and stops early
     * once answered is true; when time runs out it returns the same way.
     */
    private void waitForAnswer() throws InterruptedException {
        answered = false;
        for (int i = 0; i < 1000 && !answered; i++) {
            // The HTTP callbacks are delivered on the main thread, so they run only when the
            // looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
