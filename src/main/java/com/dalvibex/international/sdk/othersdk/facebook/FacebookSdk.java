/*
 * Runs Facebook login through the Facebook LoginManager, which is shared by every call. One
 * CallbackManager is created and registered on the first login and then reused. Each login only
 * swaps the static loginCallback, so the single registered handler reports to the most recent
 * caller. The calling window must pass its activity results to onActivityResult, or the result
 * never reaches the handler.
 */
package com.dalvibex.international.sdk.othersdk.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.Collections;

/**
 * Facebook login for the SDK's windows; the window hands its activity results to onActivityResult.
 */
public class FacebookSdk {

    private static CallbackManager callbackManager;
    private static FacebookLoginCallback loginCallback;

    public static void login(Activity activity, FacebookLoginCallback callback) {
        loginCallback = callback;
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The profile may not be loaded yet, in which case the nickname is stored and
                    // sent as "".
                    Profile profile = Profile.getCurrentProfile();
                    String nikeName = profile == null ? "" : profile.getName();
                    SpUtil.setFacebookNikeName(nikeName);
                    loginCallback.onSuccess(loginResult.getAccessToken().getToken(), nikeName);
                }

                @Override
                public void onCancel() {
                    // A cancel reaches the caller as an error with the text "cancel".
                    loginCallback.onError("cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    loginCallback.onError(error.getMessage());
                }
            });
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public static void logout() {
        LogUtil.i("facebook logout");
        LoginManager.getInstance().logOut();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the first login are ignored, because the manager does not
        // exist yet.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
