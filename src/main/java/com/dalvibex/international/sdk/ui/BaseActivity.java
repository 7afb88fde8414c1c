package com.dalvibex.international.sdk.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;

/**
 * Base of the SDK's windows: finds resources by name and talks to the page in fq_webView.
 */
public class BaseActivity extends Activity {

    protected Activity context;
    protected WebView fq_webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    protected int getLayoutId(String name) {
        return ResourceUtil.getId(name, "layout");
    }

    protected int getResId(String name) {
        return ResourceUtil.getId(name, "id");
    }

    /**
     * Calls the page's function method with data as its one string argument, on the UI thread.
     */
    protected void callJsMethod(final String method, final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String param = data == null ? "" : data.replace("\\", "\\\\").replace("'", "\\'");
                fq_webView.loadUrl(String.format("javascript:%s('%s')", method, param));
            }
        });
    }

    protected void copy(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("content", content));
        LogUtil.i("copied: " + content);
    }
}
