// Stand-in for Facebook SDK ShareDialog: starts the share activity and reports its result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareDialog {
    private static final int REQUEST_CODE = 64207;

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, use CallbackManager.Factory.create()");
        }
        this.callback = callback;
        ((CallbackManager.Impl) callbackManager).registerHandler(REQUEST_CODE, (resultCode, data) -> {
            if (callback == null) {
                return;
            }
            // A success here needs RESULT_OK and a current access token and carries a random UUID
            // as post id; the real ShareDialog does not require a token.
            if (resultCode == Activity.RESULT_OK && AccessToken.getCurrentAccessToken() != null) {
                callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareLinkContent content) {
        if (content == null || content.getContentUrl() == null) {
            if (callback != null) {
                callback.onError(new FacebookException("ShareLinkContent has no content URL"));
            }
            return;
        }
        activity.startActivityForResult(new Intent("com.facebook.SHARE"), REQUEST_CODE);
    }
}
