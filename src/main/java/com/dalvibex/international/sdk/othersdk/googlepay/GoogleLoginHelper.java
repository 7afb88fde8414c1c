/*
 * Runs Google Sign-In with static, process-wide state. A server client id must be set first;
 * googleLogin then stores the callback and starts the sign-in screen. The host Activity must
 * forward its onActivityResult here so the result reaches that callback, which receives the ID
 * token on success or a message on failure. signOut and revokeAccess act on the client created by
 * the last googleLogin and do nothing before it or after destroy.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dalvibex.international.sdk.utils.LogUtil;

public class GoogleLoginHelper {

    private static GoogleSignInClient googleSignInClient;
    /**
     * Server client id passed to requestIdToken; login fails with "client ID is null" while it is
     * null or empty.
     */
    private static String GOOGLE_SERVER_CLIENT_ID;
    /**
     * Callback of the most recent googleLogin; a newer login replaces it, and destroy does not
     * clear it.
     */
    private static GoogleLoginCallback googleLoginCallback;

    private static final int RC_GET_AUTH_CODE = 9999;

    public static String getGoogleServerClientId() {
        return GOOGLE_SERVER_CLIENT_ID;
    }

    public static void setGoogleServerClientId(String string) {
        GOOGLE_SERVER_CLIENT_ID = string;
    }

    public static void googleLogin(Activity context, GoogleLoginCallback loginCallback){
        // A null Activity returns without calling the callback, so the caller is never told.
        if (null == context) {
            setLog("google login failed. context is null:" );
            return;
        }
        setLog("google login context: "+context.getPackageName());
        if (TextUtils.isEmpty(GOOGLE_SERVER_CLIENT_ID)) {
            setLog("google login failed. client ID is null");
            googleLoginCallback = loginCallback;
            loginFailed("client ID is null");
            return;
        }

        googleLoginCallback = loginCallback;

        // Configure sign-in to request the user's ID, email address and Google ID Token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(GOOGLE_SERVER_CLIENT_ID)
                .build();

        // A new client is built for each login, replacing the one that signOut and revokeAccess
        // use.
        googleSignInClient = GoogleSignIn.getClient(context, gso);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result comes back to the Activity's onActivityResult, not here.
        context.startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    /**
     * onActivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public static GoogleSignInAccount onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes return null without touching the callback, so hosts can pass every
        // result through.
        if (requestCode == RC_GET_AUTH_CODE) {
            // The Task returned from this call is always completed, no need to attach a listener
            Task<GoogleSignInAccount> completedTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount signInAccount = null;
            try {
                signInAccount = completedTask.getResult(ApiException.class);
                loginSuccess(signInAccount);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                setLog("Sign-in failed" + e);
                loginFailed(e.getMessage());
            }
            return signInAccount;
        }
        return null;
    }

    private static void loginSuccess(GoogleSignInAccount signInAccount) {
        if (null == signInAccount) {
            loginFailed("account is null");
            return;
        }
        if (null != googleLoginCallback) {
            setLog("google login success，id: "+signInAccount.getId());
            // Passes only the ID token; the account's id and email stay in the returned
            // GoogleSignInAccount.
            googleLoginCallback.onSuccess(signInAccount.getIdToken());
        }
    }

    private static void loginFailed(String error) {

        if (null != googleLoginCallback) {
            setLog("google login error: "+error);
            googleLoginCallback.onError(error);
        }
    }

    /**
     * 登出谷歌帐号
     */
    public static void signOut() {
        // Before any googleLogin or after destroy there is no client, and sign-out is skipped.
        if (null == googleSignInClient) {
            setLog("google Sign-out failed. signInClient is null");
            return;
        }
        googleSignInClient.signOut();
    }

    public static void destroy() {
        googleSignInClient = null;
    }

    /**
     * 注销并取消授权
     * @param completeListener
     *
     */
    public void revokeAccess(OnCompleteListener<Void> completeListener) {
        // Instance method, unlike the rest of the class; with no client, the listener is never
        // called.
        if (null == googleSignInClient) {
            setLog("google revokeAccess failed. signInClient is null");
            return;
        }
        googleSignInClient.revokeAccess().addOnCompleteListener(completeListener);
    }

    private static void setLog(String msg) {
        LogUtil.d("google_login", msg);
    }

}
