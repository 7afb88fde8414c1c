/*
 * Shows Facebook's share dialog in a window that has no views of its own. openFacebookShareView
 * keeps the callback in a static field and starts the window with the message and link as extras.
 * onCreate registers the dialog on a fresh CallbackManager and shows it. Each outcome reports to
 * the callback and then closes the window. onActivityResult must pass results to the
 * CallbackManager, because that is how the dialog's answer reaches the registered callback.
 */
package com.dalvibex.international.sdk.othersdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.dalvibex.international.sdk.callback.FbShareCallback;

/**
 * A window without views that shares a message and a link with Facebook's share dialog.
 */
public class FacebookShareActivity extends Activity {

    private static final String TAG_MSG = "SHARE_MSG";
    private static final String TAG_URL = "SHARE_URL";
    private static FbShareCallback shareCallback;
    private CallbackManager callbackManager;

    public static void openFacebookShareView(Activity context, String msg, String url, FbShareCallback callback) {
        // Static, so a second share started before the first window closes replaces the callback
        // that both windows report to.
        shareCallback = callback;
        Intent intent = new Intent(context, FacebookShareActivity.class);
        intent.putExtra(TAG_MSG, msg);
        intent.putExtra(TAG_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                shareCallback.onSuccess(result.getPostId());
                finish();
            }

            @Override
            public void onCancel() {
                shareCallback.onCancel();
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                shareCallback.onError(error.getMessage());
                finish();
            }
        });
        String url = getIntent().getStringExtra(TAG_URL);
        // An empty or missing link is sent as no link at all, so only the quote is shared.
        shareDialog.show(new ShareLinkContent.Builder()
                .setContentUrl(TextUtils.isEmpty(url) ? null : Uri.parse(url))
                .setQuote(getIntent().getStringExtra(TAG_MSG))
                .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager is handed the result first, so the share callback runs and finishes the
        // window before the base class sees the result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
