/*
 * Tests the login window's Facebook, Google and Twitter logins and the Facebook share. Each test
 * drives the window through its page's JavaScript interface with an action and JSON. It then
 * answers the activity the window started and reads what the window passed back to the page's
 * function through sent. Sign-in state in the Facebook and Google classes is static, so it is
 * cleared before and after each test.
 */
package com.dalvibex.international.sdk.othersdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dalvibex.international.sdk.SdkTestBase;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookShareActivity;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ThirdPartyLoginTest extends SdkTestBase {

    private static final int OK = Activity.RESULT_OK;
    /**
     * The action of the Google sign-in intent, checked by answer.
     */
    private static final String GOOGLE = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String LOGIN = "{\"type\":\"login\"}";
    private WebActivity window;

    @After
    public void signOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        GoogleSignIn.setSignedInAccount(null);
    }

    @Before
    public void openLoginWindow() {
        signOut();
        // googleLogin needs a server client id before it starts sign-in;
        // googleLoginWithoutClientId covers the null case.
        GoogleLoginHelper.setGoogleServerClientId("server-id");
        WebActivity.openWebLoginView(activity, Constants.API_BASE + "/v4/home");
        window = openedWindow(activity);
    }

    private void h5(String action, String json) {
        page(window).H5GameMutually(action, json);
    }

    private static void answer(Activity a, String action, int result) {
        // Takes the next activity that a started for a result, checks its action and feeds the
        // result back; an OK result carries an empty intent, a cancel carries none.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        shadowOf(a).receiveResult(started, result, result == OK ? new Intent() : null);
    }

    @Test
    public void facebookLogin() throws Exception {
        // Resets the static flag and the stored nick name so that state from an earlier test does
        // not leak in.
        LoginImpl.isFacebook = false;
        SpUtil.setFacebookNikeName("");
        h5("facebookLogin", LOGIN);
        answer(window, "com.facebook.LOGIN", Activity.RESULT_CANCELED);
        // A cancelled Facebook login reports result 0 to the page.
        assertEquals(0, sent(window, "facebookLoginResult").getInt("result"));

        h5("facebookLogin", LOGIN);
        // The token and profile set before answering are what the window reports: the token as
        // userToken and the profile name as nikeName.
        AccessToken.setCurrentAccessToken(new AccessToken("fb", "42"));
        Profile.setCurrentProfile(new Profile("42", "Ann"));
        answer(window, "com.facebook.LOGIN", OK);
        JSONObject result = sent(window, "facebookLoginResult");
        assertEquals(1, result.getInt("result"));
        assertEquals("fb", result.getString("userToken"));
        assertEquals("Ann", result.getString("nikeName"));

        // The nick name outlives the login window: a later float window's getExtraData reports it.
        WebActivity.openWebFloatView(activity, Constants.API_BASE + "/v4/home");
        WebActivity later = openedWindow(activity);
        page(later).H5GameMutually("getExtraData", "");
        assertEquals("Ann", sent(later, "getExtraData").getString("nikeName"));
    }

    @Test
    public void googleLogin() throws Exception {
        h5("googleLogin", LOGIN);
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g1", "gid", ""));
        answer(window, GOOGLE, OK);
        JSONObject result = sent(window, "googleLoginResult");
        assertEquals(1, result.getInt("result"));
        assertEquals("gid", result.getString("userToken"));

        AccessToken.setCurrentAccessToken(new AccessToken("fb", "42"));
        // otherSdkLoginError signs out of both Facebook and Google.
        h5("otherSdkLoginError", "{}");
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(GoogleSignIn.getSignedInAccountFromIntent(new Intent()).isSuccessful());

        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g1", "gid", ""));
        boolean[] done = {false};
        // The callback runs before revokeAccess returns here, so done can be checked straight
        // away.
        new GoogleLoginHelper().revokeAccess(task -> done[0] = task.isSuccessful());
        assertTrue(done[0]);
        assertFalse(GoogleSignIn.getSignedInAccountFromIntent(new Intent()).isSuccessful());

        h5("googleLogin", LOGIN);
        answer(window, GOOGLE, Activity.RESULT_CANCELED);
        assertEquals(0, sent(window, "googleLoginResult").getInt("result"));
    }

    @Test
    public void googleLoginWithoutClientId() {
        GoogleLoginHelper.setGoogleServerClientId(null);
        h5("googleLogin", LOGIN);
        idle();
        // Without a client id, no sign-in activity starts and only a log line is written.
        assertNull(shadowOf(window).getNextStartedActivity());
        assertTrue(logged("google_login", "client ID is null"));
    }

    @Test
    public void twitterLogin() throws Exception {
        String url = Constants.API_BASE + "/twitter/login";
        String json = "{\"type\":\"login\",\"url\":\"" + url + "\"}";
        h5("twitterLogin", json);
        // Twitter login opens a second window from the login window, which loads the URL from the
        // JSON.
        WebActivity twitter = openedWindow(window);
        WebView view = web(twitter);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // Reaching the callback URL makes the window pass its oauth_token and oauth_verifier to
        // the login page with result 1 and then close.
        shadowOf(view).getWebViewClient().onPageStarted(view,
                Constants.API_BASE + "/twitter/callback?oauth_token=tk&oauth_verifier=vf", null);
        JSONObject result = sent(window, "twitterLoginResult");
        assertEquals(1, result.getInt("result"));
        assertEquals("tk", result.getString("oauth_token"));
        assertEquals("vf", result.getString("oauth_verifier"));
        assertTrue(twitter.isFinishing());

        h5("twitterLogin", json);
        // Leaving the Twitter window with back reports result 0.
        openedWindow(window).onBackPressed();
        assertEquals(0, sent(window, "twitterLoginResult").getInt("result"));
    }

    @Test
    public void facebookShare() throws Exception {
        // Runs a cancelled share first and a successful one second; the final check relies on this
        // order.
        for (int result : new int[] {Activity.RESULT_CANCELED, OK}) {
            h5("facebookShare", "{\"msg\":\"Join me\",\"url\":\"https://game.example/i\"}");
            Intent intent = shadowOf(window).getNextStartedActivity();
            // The share message is carried in some extra of the intent; its key is not fixed here.
            assertTrue(intent.getExtras().keySet().stream().anyMatch(k -> "Join me".equals(intent.getStringExtra(k))));
            Activity share = Robolectric.buildActivity(FacebookShareActivity.class, intent).setup().get();
            // A Facebook token is present only for the successful pass.
            AccessToken.setCurrentAccessToken(result == OK ? new AccessToken("fb", "42") : null);
            answer(share, "com.facebook.SHARE", result);
            idle();
            assertTrue(share.isFinishing());
            // A cancel logs its cancel message under wan_sdk.
            assertTrue(result == OK || logged("wan_sdk", "分享取消"));
        }
        // Only the successful share reaches the page, as facebookShareSuccess with an empty
        // argument, and it is the last URL loaded.
        assertEquals("javascript:facebookShareSuccess('')", shadowOf(web(window)).getLastLoadedUrl());
    }
}
