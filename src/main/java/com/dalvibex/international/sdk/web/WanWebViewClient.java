package com.dalvibex.international.sdk.web;

import android.webkit.WebViewClient;

/**
 * The client of the SDK's windows; each window overrides the page events it handles.
 */
public class WanWebViewClient extends WebViewClient {
}
