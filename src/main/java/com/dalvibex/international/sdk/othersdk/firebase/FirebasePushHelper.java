/*
 * Keeps the FCM registration token in shared preferences through SpUtil, as a process-wide
 * singleton. The messaging service pushes new tokens in via updateToken, which also records a
 * status flag and the current Firebase project id and sender id. getSpToken serves the stored
 * token or, when none is stored, asks FirebaseMessaging for one and stores it. Methods that read
 * project values need the default FirebaseApp to be initialized.
 */
package com.dalvibex.international.sdk.othersdk.firebase;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

public class FirebasePushHelper {

    /**
     * Preference keys shared by the save and get methods below.
     */
    private static final String STRING_TOKEN_SP = "firebaseToken";
    private static final String STRING_TOKEN_STATUS_SP = "firebaseTokenStatus";
    private static final String STRING_PROJECT_ID = "STRING_PROJECT_ID";
    private static final String STRING_PROJECT_NUMBER = "STRING_PROJECT_NUMBER";
    private static FirebasePushHelper instance;

    public static FirebasePushHelper getInstance() {
        if (null == instance) {
            synchronized (FirebasePushHelper.class) {
                if (null == instance) {
                    instance = new FirebasePushHelper();
                }
            }
        }
        return instance;
    }

    private FirebasePushHelper() {

    }

    public void updateToken(String token) {
        saveToken(token);
        saveTokenStatus(true);
    }

    private void saveToken(String token) {
        SpUtil.put(STRING_TOKEN_SP, token);
        setLog("save firebase token: " + token);
    }

    /**
     * Besides the flag, this snapshots the project id and sender id from the default FirebaseApp,
     * so getProjectId and getProjectNumber return the values from the last token update.
     */
    public void saveTokenStatus(boolean status) {
        SpUtil.put(STRING_TOKEN_STATUS_SP, status);
        setLog("save update status: " + status);
        SpUtil.put(STRING_PROJECT_ID, FirebaseApp.getInstance().getOptions().getProjectId());
        SpUtil.put(STRING_PROJECT_NUMBER, FirebaseApp.getInstance().getOptions().getGcmSenderId());
    }

    public String getProjectId() {
        // Falls back to the live FirebaseApp value when nothing has been stored yet.
        String string = (String) SpUtil.get(STRING_PROJECT_ID, FirebaseApp.getInstance().getOptions().getProjectId());
        setLog("getProjectId: " + string);
        return string;
    }

    public String getProjectNumber() {
        String string = (String) SpUtil.get(STRING_PROJECT_NUMBER, FirebaseApp.getInstance().getOptions().getGcmSenderId());
        setLog("getGcmSenderId: " + string);
        return string;
    }

    public String getSaveToken() {
        return (String) SpUtil.get(STRING_TOKEN_SP, "");
    }

    public void getSpToken(OnGetPushTokenListener tokenListener) {
        setLog("get push token");
        if (null == tokenListener) {
            setLog("tokenListener is null");
            return;
        }

        String spToken = (String) SpUtil.get(STRING_TOKEN_SP, "");
        setLog("local token: " + spToken);
        // A stored token short-circuits the request, and the listener is called synchronously on
        // this thread.
        if (!TextUtils.isEmpty(spToken)) {
            tokenListener.onSuccess(spToken);
            return;
        }
        setLog("request token...");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure the listener is never called, so a caller waiting on it receives
                // nothing.
                if (!task.isSuccessful()) {
                    setLog("request failed: " + task.getException());
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                setLog("request token success --> " + token);
                // Stores the token but leaves the status flag unchanged, unlike updateToken.
                saveToken(token);
                tokenListener.onSuccess(token);
            }
        });
    }

    public boolean getTokenStatus() {
        // Defaults to true when no status has ever been saved.
        boolean status = (boolean) SpUtil.get(STRING_TOKEN_STATUS_SP, true);
        setLog("firebase token update status: " + status);
        return status;
    }


    private static void setLog(String msg) {
        LogUtil.d("firebase_push", msg);
    }

    public interface OnGetPushTokenListener {
        void onSuccess(String token);
    }
}
