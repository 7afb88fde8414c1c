/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed registration token is handed to
 * FirebasePushHelper for storage, while incoming and deleted messages are only logged.
 */
package com.dalvibex.international.sdk.othersdk.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalvibex.international.sdk.utils.LogUtil;

public class FirebaseFcmSevice extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        setLog("FirebaseFcmSevice - > Refreshed token: " + s);
        // Persists the token and marks its update status true, so getSpToken later returns it from
        // storage without a network request.
        FirebasePushHelper.getInstance().updateToken(s);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        setLog("getFrom:" + remoteMessage.getFrom());
        setLog("getMessageId:" + remoteMessage.getMessageId());
        setLog("getSenderId:" + remoteMessage.getSenderId());
        setLog("getMessageType:" + remoteMessage.getMessageType());
        setLog("getMessageType:" + remoteMessage.getData().toString());
        // Data and notification parts are optional and are logged only when present; a message may
        // carry either, both or neither.
        if (remoteMessage.getData().size() > 0) {
            setLog("Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            setLog("Message Notification Body: " +  remoteMessage.getNotification().getBody());
        }
    }

    private static void setLog(String msg) {
        LogUtil.d("firebase_fcm_sevice", msg);
    }
}
