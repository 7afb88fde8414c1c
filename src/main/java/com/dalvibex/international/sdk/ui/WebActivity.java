/*
 * Hosts one WebView that serves the SDK's login, payment, account-binding, floating-menu and
 * Twitter pages, and bridges page actions to native SDK calls. Static openers gather user, role,
 * token and locale data into one JSON string, pass it with the URL and window type through the
 * Intent, and initView reads them back before loading the page. The page talks back through
 * AndroidForJs.H5GameMutually(action, json), which dispatches to login, payment, share, screenshot
 * and third-party login helpers; those helpers return results to the page through callJsMethod.
 * Window type, the stored login payload and the isError flag decide what closing or pressing back
 * reports to LoginImpl, PayImpl or TwitterHelper.
 */
package com.dalvibex.international.sdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.huawei.hms.jos.games.player.Player;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.FbShareCallback;
import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.OtherFunctionImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookLoginCallback;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookShareActivity;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginCallback;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.othersdk.googlepay.GooglePayHelper;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiLoginCallback;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiSdk;
import com.dalvibex.international.sdk.othersdk.twitter.TwitterHelper;
import com.dalvibex.international.sdk.othersdk.twitter.TwitterLoginCallback;
import com.dalvibex.international.sdk.permission.PermissionHelper;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.PhotoUtils;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ScreenUtils;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;
import com.dalvibex.international.sdk.web.WanWebChromeClient;
import com.dalvibex.international.sdk.web.WanWebViewClient;
import com.dalvibex.international.sdk.web.WebHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共 webView
 */
public class WebActivity extends BaseActivity {

    /*从Intent中取的值*/
    private static final String TAG_TYPE = "WEB_TYPE";
    /**
     * Intent extra keys, written together in openWebActivity and read back in initView.
     */
    private static final String TAG_EXTRA = "WEB_EXTRA";
    private static final String TAG_URL = "WEB_URL";


    /**
     * 登录 web 类型
     */
    public static final String TYPE_LOGIN = "WEB_LOGIN";
    /**
     * 支付窗口类型
     */
    public static final String TYPE_PAY = "WEB_PAY ";
    /**
     * 绑定第三方账号方式
     */
    public static final String TYPE_BIND_ACCOUNT = "WEB_BIND_ACCOUNT";
    /**
     * 悬浮窗
     */
    public static final String TYPE_FLOAT = "WEB_FLOAT";
    /**
     * Twitter
     */
    public static final String TYPE_TWITTER = "WEB_TWITTER";

    /**
     * Bridge object exposed to page scripts; created once in initView and registered before the
     * first load.
     */
    private AndroidForJs androidForJs;
    private boolean isError = false;    //当前页面属于 SDK 服务器时为 true，加载出错时据此载入错误页
    //web 窗口类型
    private String webType;
    //游戏扩展字段
    private String extraData;
    /**
     * Created lazily on the first page start on the SDK host, so it stays null for windows that
     * never load such a page.
     */
    private ProgressDialog progressBar;
    //选择图库相关
    //图库回调
    private PhotoUtils photoUtils;
    /**
     * Pending file-chooser callbacks; at most one is filled per request, and onActivityResult
     * answers it and resets it to null.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;  // 适配android 5.0+
    /**
     * Raw JSON from the page's "loginSuccess" action. Success is only reported when the window
     * closes; an empty value makes closing count as a cancelled login.
     */
    private String userInfo;

    /**
     * The float, login, Twitter and bind openers add no extras of their own; openWebActivity
     * supplies the shared fields.
     */
    public static void openWebFloatView(Activity context, String url) {
        openWebActivity(context, url, TYPE_FLOAT, null);
    }

    public static void openWebLoginView(Activity context, String url) {
        openWebActivity(context, url, TYPE_LOGIN, null);
    }
    public static void openWebTwitter(Activity context, String url) {
        openWebActivity(context, url, TYPE_TWITTER, null);
    }

    public static void openWebbindAccount(Activity context, String url) {
        openWebActivity(context, url, TYPE_BIND_ACCOUNT, null);
    }

    /**
     * 打开web支付窗口
     */
    public static void  openWebPayView(Activity context, String url, PayInfo payInfo) {
        // A null payInfo opens the pay page without an "orderInfo" entry rather than failing.
        Map<String, Object> map = new HashMap<>();
        if(payInfo != null){
            map.put("orderInfo", payInfo.getJson());
        }
        openWebActivity(context, url, TYPE_PAY, map);
    }

    /**
     * Builds the JSON handed to the page as extra data; an empty URL only shows a toast and no
     * activity starts.
     */
    private static void openWebActivity(Activity context, String url, String type, Map<String, Object> extraMap) {
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShort("sever data error...");
            return;
        }

        // Caller extras go in first, so a caller key named like a shared field below (for example
        // "token") is overwritten.
        Map<String, Object> map = new HashMap<>();
        if (extraMap != null) {
            map.putAll(extraMap);
        }
        // Login windows skip uid, nickname and role data; every other type gets them, with the
        // nickname only after a Facebook login.
        if (!type.equals(TYPE_LOGIN)) {
            map.put("uid", SpUtil.getUserId());
            if( LoginImpl.isFacebook && !TextUtils.isEmpty( SpUtil.getFacebookNikeName())){
                map.put( "nikeName", SpUtil.getFacebookNikeName() );
            }
            //角色扩展信息
            String roleInfo = SpUtil.getRoleInfo();
            JSONObject roleObject = null;
            // Role info that does not parse as JSON leaves roleObject null, so "roleInfo" is just
            // omitted.
            try {
                roleObject = new JSONObject(roleInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (roleObject != null) {
                map.put("roleInfo", roleObject);
            }
        }
        // These five fields are sent for every window type, including login.
        map.put("token", SpUtil.getSdkToken());
        map.put("appName", AppUtils.getAppName());
        map.put("show_ltd", SpUtil.getLogoShow());
        map.put("language", AppUtils.getLanguage());
        map.put("country", AppUtils.getCountry());
        // The whole map travels as one string, later returned unchanged to the page by the
        // "getExtraData" action.
        String extraJson = JsonUtils.mapToJsonString(map);

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(TAG_URL, url);
        intent.putExtra(TAG_TYPE, type);
        intent.putExtra(TAG_EXTRA, extraJson);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up the WebView by
        // resource id.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("wan_activity_common"));
        initView();
    }


    private void initView() {

        // Window type drives closing and back behaviour in doBack and the "closeFloatWindow"
        // action.
        webType = getIntent().getStringExtra(TAG_TYPE);
        extraData = getIntent().getStringExtra(TAG_EXTRA);
        final String url = getIntent().getStringExtra(TAG_URL);
        // A missing URL ends the activity here, before the WebView is set up.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showShort("web url is null!");
            finish();
            return;
        }

        if (androidForJs == null) {
            androidForJs = new AndroidForJs();
        }

        fq_webView = findViewById(getResId("wan_webView"));
        // WebHelper.init runs before the bridge and clients are attached, so the settings it
        // applies are in place for the first load.
        WebHelper.init(context, fq_webView);
        fq_webView.setBackgroundColor(Color.parseColor("#00000000"));
        // Pages reach the bridge under WebHelper.JsName and call its H5GameMutually method.
        fq_webView.addJavascriptInterface(androidForJs, WebHelper.JsName);
        fq_webView.setWebViewClient(new WanWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i("onPageStarted url:" + url);
                // Dropping the scheme lets one substring test match both http and https URLs of
                // the SDK server.
                String host = Constants.API_BASE.replace("https://", "").replace("http://","");
                // isError is armed only for SDK-server pages, so load failures on outside pages
                // never swap in the bundled error page.
                if (url.contains(host)) {
                    isError = true;
                }
                else {
                    isError = false;
                }
                // Outside pages return here, so they get neither the Twitter callback check nor
                // the loading dialog.
                if (!url.contains(host)) {
                    return;
                }
                // A Twitter redirect back to the SDK host carries the login data in its URL; it is
                // passed to TwitterHelper and the window closes without loading further.
                if (url.contains(host) && TwitterHelper.isTwitterLoginCallback(url)) {
                    TwitterHelper.loginSuccess(TwitterHelper.getTwitterLoginData(url));
                    finish();
                    return;
                }

                if (progressBar == null) {
                    progressBar = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                    progressBar.setCanceledOnTouchOutside(false);
                    // Back may cancel the dialog but an outside tap may not; cancelling is treated
                    // like pressing back, so it reports a cancel for the window type and closes.
                    progressBar.setCancelable(true);
                    progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            //取消加载时按返回处理
                            doBack();
                        }
                    });
                }
                // dialogShow is a no-op when the dialog is already visible, so repeated page
                // starts do not stack dialogs.
                dialogShow();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                //处理  web 加载错误
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                LogUtil.i(errorCode + " (api < 23) " + description);
                // Clearing the flag before loading the asset page means a second failure cannot
                // trigger the error page again until an SDK page starts.
                if (isError) {
                    isError = false;
                    fq_webView.loadUrl("file:///android_asset/page/404.html");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                //处理  web 加载错误
                LogUtil.i(error.getErrorCode() + " " + "(api >= 23) " + error.getDescription().toString() + ", 是否请求主框架文档:" + request.isForMainFrame());
                // Only main-frame failures swap in the error page; a failed image or script on the
                // page just logs.
                if (isError && request.isForMainFrame()) {
                    isError = false;
                    //请求错误，载入h5错误页面
                    fq_webView.loadUrl("file:///android_asset/page/404.html");
                }
                // The dialog is dismissed on every error, including sub-resource ones, while
                // onPageFinished covers normal completion.
                dialogDismiss();
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialogDismiss();
            }
        });

        // Downloads are handed to FileUtils by URL only; the user agent, MIME type and length are
        // not used.
        fq_webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                ToastUtil.showShort( "downloading..." );

                FileUtils.download( url );
            }
        });

        //网页选择文件时打开相册
        fq_webView.setWebChromeClient(new WanWebChromeClient() {
            // The three single-Uri overloads all store their callback in uploadMessage and open
            // the album; onActivityResult answers it.
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                choosePhoto();
            }

            // The array-based callback is kept separately and is answered first when a photo comes
            // back.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                choosePhoto();
                // Returning true tells the WebView this activity will answer the callback, which
                // onActivityResult does with a Uri array or null.
                return true;
            }
        });

        // Loading starts only after the clients are attached, so the first page already fires
        // onPageStarted and the error handling.
        fq_webView.loadUrl(url);
    }

    /**
     * Both dialog helpers skip a destroyed or finishing activity and check the showing state, so
     * they can be called in any order without touching a dead window.
     */
    private void dialogDismiss(){
        if (context != null && !context.isDestroyed() && !context.isFinishing() && progressBar != null && progressBar.isShowing()){
            progressBar.dismiss();
        }
    }

    private void dialogShow(){
        if (context != null && !context.isDestroyed() && !context.isFinishing() && progressBar != null && !progressBar.isShowing()) {
            progressBar.show();
        }
    }

    /**
     * The album result arrives in onActivityResult through the same PhotoUtils instance, so it is
     * created once and reused.
     */
    private void choosePhoto() {

        if (photoUtils == null) {
            photoUtils = PhotoUtils.getInstance(context);
        }

        photoUtils.openAlbum();
    }

    /**
     * Bridge exposed to page scripts; its actions control the window, report login and payment
     * results, and start native logins, shares and screenshots.
     */
    public class AndroidForJs {

        private void logout(){
            LoginImpl.getInstance().logoutSuccess();
        }

        /**
         * WebView runs JavaScript interface calls on a background thread, so actions that close
         * the window or run back handling post their work with runOnUiThread.
         */
        @JavascriptInterface
        public void H5GameMutually(String action, final String json) {
            LogUtil.i("--> " + action);
            LogUtil.i(json);

            switch (action) {
                case "closeFloatWindow":

                    // Pay windows report a cancelled payment before closing; other types just
                    // close.
                    if (webType.equals(TYPE_PAY)) {
                        payCancel();
                        break;
                    }
                    closeWebView();

                    break;

                case "closeErrorPage":

                    // Clearing the flag keeps a later main-frame error from loading the error page
                    // over the page that back handling leaves.
                    isError = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doBack();
                        }
                    });
                    break;

                case "accountBinding":

                    OtherFunctionImpl.getInstance().guestBindingSuccess();
                    break;

                case "loginSuccess":

                    // Only remembered here; loginClose and doBack read it later to choose between
                    // success and cancel.
                    userInfo = json;

                    break;
                case "bindThirdPartyAccountSuccess":

                    LoginImpl.getInstance().bindAccountSucc(JsonUtils.getStringValue(json, "type"));
                    break;
                case "closeLoginWindow":

                    // Closing the login window is what delivers the login result: the stored
                    // payload becomes a success, otherwise the error "cancel" is sent.
                    loginClose("cancel");

                    break;
                case "switchUser":

                    logout();
                    break;
                case "tokenInvaild":

                    // This action finishes straight from the bridge thread, unlike closeWebView,
                    // which posts finish to the UI thread.
                    LoginImpl.getInstance().setTokenInVail();
                    finish();
                    break;

                case "paySuccess":

                    LogUtil.i("web paySuccess...");
                    final String amount = JsonUtils.getStringValue( json, "amount" );
                    final String orderId = JsonUtils.getStringValue( json, "orderId" );

                    final String currencyCode = JsonUtils.getStringValue( json, "currencyCode" );

                    // The payment event is recorded only when an amount is present; the window
                    // stays open either way.
                    if( !TextUtils.isEmpty( amount ) ){

                        EventCountUtil.paySuccess( amount , currencyCode, orderId, "web");

                        LogUtil.i("counted :" + orderId + "  currencyCode:" + currencyCode + "  amount：" + amount);
                    } else {
                        LogUtil.i("web paySuccess: amount is null");
                    }

                    break;
                case "closePayWindow":

                    payCancel();
                    break;
                case "screenshot":

                    screenshot(json);
                    break;
                case "copy":

                    final String content = JsonUtils.getStringValue( json, "content" );
                    LogUtil.i(content);
                    copy(content);
                    break;

                case "getExtraData":

                    // Returns the JSON built by openWebActivity, so the page reads its token,
                    // locale and role data here.
                    callJsMethod("getExtraData", extraData);
                    break;

                case "otherSdkLoginError":

                    FacebookSdk.logout();
                    GoogleLoginHelper.signOut();
                    break;

                case "googlePay":

                    String productId = JsonUtils.getStringValue( json, "productId" );
                    String googleOrderId = JsonUtils.getStringValue( json, "orderId" );
                    // A successful Google purchase closes the window; on error it stays open and
                    // PayImpl gets "code,message", for example code 3 and message "x" give "3,x".
                    new GooglePayHelper(context).startGooglePay(googleOrderId, productId, new GooglePayHelper.PayListener() {
                        @Override
                        public void onSuccess() {
                            closeWebView();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            PayImpl.getInstance(context).payError(code + "," + msg);
                        }
                    });
                    break;

                case "facebookLogin":

                    String type = JsonUtils.getStringValue( json, "type" );
                    facebookLogin( type );

                    break;
                case "twitterLogin":

                    String twitterType = JsonUtils.getStringValue( json, "type" );
                    String url = JsonUtils.getStringValue( json, "url" );
                    twitterLogin(twitterType, url);

                    break;
                case "facebookShare":

                    String facebookContent = JsonUtils.getStringValue( json, "msg" );
                    String facebookUrl = JsonUtils.getStringValue( json, "url" );
                    // Only a successful share is reported back to the page; cancel and error are
                    // just logged.
                    FacebookShareActivity.openFacebookShareView(context, facebookContent, facebookUrl, new FbShareCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            LogUtil.i("分享成功");
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With these arguments String.format yields the URL
                                    // javascript:facebookShareSuccess(''), which runs that page
                                    // function with an empty string.
                                    String methodCall = String.format("javascript:%s('%s')",
                                            "facebookShareSuccess", "");
                                    fq_webView.loadUrl(methodCall);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            LogUtil.i("分享取消");
                        }

                        @Override
                        public void onError(String errorMsg) {
                            LogUtil.i("分享失败：" + errorMsg);
                        }
                    } );

                    break;

                case "googleLogin":

                    String googleType = JsonUtils.getStringValue( json, "type" );
                    googleLogin( googleType );

                    break;

                case "huaweiLogin":

                    String huaweiType = JsonUtils.getStringValue( json, "type" );
                    huaweiLogin( huaweiType );
                    break;

                case "showChooseLogin":

                    EventCountUtil.openLoginPage();
                    break;

                case "chooseLogin":

                    // Only "quick", "account" and "facebook" record click events; other choices
                    // are logged and ignored.
                    String loginType = JsonUtils.getStringValue( json, "type" );
                    LogUtil.i("********* login choose type : " + loginType + " *********");
                    if("quick".equals( loginType )){

                        EventCountUtil.fastLoginClick();
                    } else if( "account".equals( loginType )){

                        EventCountUtil.accountLoginClick();
                    } else if( "facebook".equals( loginType )){

                        EventCountUtil.fBLoginClick();
                    }

                    break;

                default:

                    break;

            }
        }

        /**
         * finish is posted to the UI thread because bridge methods run on WebView's background
         * thread.
         */
        private void closeWebView() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        /**
         * Called with "cancel" by the "closeLoginWindow" action; it closes the window in both
         * cases after reporting.
         */
        public void loginClose(String errorMsg) {

            //登录窗口关闭时，判断是否需要进行 callBack
            if(!TextUtils.isEmpty(userInfo)){

                loginSuccess(userInfo);
            } else {

                LoginImpl.getInstance().loginFailed(errorMsg);
            }
            closeWebView();
        }

        /*web登陆成功后*/
        private void loginSuccess(String json){

            // All values are read as strings from the stored payload; flags compare against "1",
            // so a missing or other value counts as false.
            final String loginType = JsonUtils.getStringValue( json, "loginType" );
            final String isNewUser = JsonUtils.getStringValue( json, "isNewUser" );
            final String uid = JsonUtils.getStringValue( json, "uid" );
            final String timestamp = JsonUtils.getStringValue( json, "timestamp" );
            final String sign = JsonUtils.getStringValue( json, "sign" );
            final String isShowFloat = JsonUtils.getStringValue( json, "isShowFloat" );


            LogUtil.i("isNewUser:"+ isNewUser +" \nuid:" + uid + " \ntimeStamp:" + timestamp + " \nsign:" + sign  + " \nisShowFloat:" + isShowFloat + " \nloginType:" + loginType);

            //注册事件
            if ("1".equals(isNewUser)) {
                // Registration and per-method success events fire only for new users; returning
                // users go straight to the login callback.
                EventCountUtil.registerSuccess( uid );
                if (TextUtils.isEmpty(loginType)){
                    LogUtil.e("no login type...");
                }

                LogUtil.i("********* login type : " + loginType + " *********");
                if ("quick".equals( loginType )){

                    EventCountUtil.fastLoginSuccess();
                } else if ("account".equals( loginType )){

                    EventCountUtil.accountLoginSuccess();
                } else if ("facebook".equals( loginType )){

                    EventCountUtil.fBLoginSuccess();
                } else if( "google".equals( loginType )){

                    EventCountUtil.googleLoginSuccess();
                }
            }

            // The guest flag and uid are stored before the callback, so listeners of loginSuccess
            // already see the new user id.
            final String isGuest = JsonUtils.getStringValue( json, "isGuest" );
            LoginImpl.getInstance().setIsVisitor( isGuest );


            SpUtil.setUserId(uid);

            // This local UserInfo shadows the activity's userInfo string field within this method.
            final UserInfo userInfo = new UserInfo();
            userInfo.setSign(sign);
            userInfo.setTimeStamp(timestamp);
            userInfo.setUid(uid);

            // The floating window is requested only when the page sent "isShowFloat" as "1".
            boolean isShow = "1".equals(isShowFloat);
            LoginImpl.getInstance().loginSuccess(userInfo, isShow);
        }


        /**
         * Reports a cancelled payment, then closes the window; shared by the "closeFloatWindow"
         * and "closePayWindow" actions.
         */
        private void payCancel() {

            PayImpl.getInstance(context).payError("cancel");
            closeWebView();
        }

        private void screenshot(String json) {

            // With storage permission the screen is captured and saved at once; otherwise request
            // code 1 is used only when a rationale should be shown, else a toast points the user
            // to the permission.
            if (PermissionHelper.hasPermission( context, Manifest.permission.WRITE_EXTERNAL_STORAGE )){

                Bitmap bitmap = ScreenUtils.screenShot( context , false );
                FileUtils.saveImage( bitmap );
            }else {

                if( ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE )){

                    PermissionHelper.requestPermission( context, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE );
                }else {

                    ToastUtil.showShort(context.getString( ResourceUtil.getResStr( "wan_toast_permission_storage" ) ) );
                }

            }
        }


    }

    /**
     * Each third-party login helper echoes the page's "type" back, adds "result" as 1 or 0 plus
     * any credentials, and sends the JSON to a page function named after the provider.
     */
    private void twitterLogin(final String webType, String url) {

        final Map<String, Object> params = new HashMap<>( 20 );
        params.put("type", webType);

        TwitterHelper.login( context, url, new TwitterLoginCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {

                // Twitter's data is merged after "type", so a "type" key in that data replaces the
                // page's value.
                params.putAll(data);
                params.put( "result", 1 );
                String loginInfo = JsonUtils.mapToJsonString( params );
                callJsMethod( "twitterLoginResult", loginInfo );
            }

            @Override
            public void onError(String errorMsg) {

                // On failure only "type" and "result" 0 are sent; the error text is not passed to
                // the page.
                params.put( "result", 0 );
                String loginInfo = JsonUtils.mapToJsonString( params );
                callJsMethod( "twitterLoginResult", loginInfo );
            }
        } );

    }

    private void googleLogin(final String type) {

        final Map<String, Object> params = new HashMap<>( 20 );
        params.put("type", type);

        // The Google token goes to the page under "userToken"; the same key is used by the
        // Facebook flow.
        GoogleLoginHelper.googleLogin( context, new GoogleLoginCallback() {
            @Override
            public void onSuccess(final String userToken) {

                params.put("userToken", userToken);
                params.put( "result", 1 );
                String loginInfo = JsonUtils.mapToJsonString( params );
                LoginImpl.isFacebook = true;

                LogUtil.i( "google login success====" );
                callJsMethod( "googleLoginResult", loginInfo );
            }

            @Override
            public void onError(String errorMsg) {

                params.put( "result", 0 );
                String loginInfo = JsonUtils.mapToJsonString( params );
                callJsMethod( "googleLoginResult", loginInfo );
            }
        } );
    }

    private void huaweiLogin(final String type) {

        final Map<String, Object> params = new HashMap<>( 20 );
        params.put("type", type);

        HuaWeiSdk.login(context, new HuaWeiLoginCallback() {
            @Override
            public void onSuccess(Player player) {

                LogUtil.i( "huawei login success====" );

                params.put( "result", 1 );
                // The Huawei player's id, level, sign timestamp and signature are handed to the
                // page as-is.
                params.put( "playerId", player.getPlayerId() );
                params.put( "playerLevel", player.getLevel() );
                params.put( "timestamp", player.getSignTs() );
                params.put( "playerSign", player.getPlayerSign() );

                String loginInfo = JsonUtils.mapToJsonString( params );
                LogUtil.i("huaweiLoginResult info:" + loginInfo);
                callJsMethod( "huaweiLoginResult", loginInfo );
            }

            @Override
            public void onError(String errorMsg) {

                params.put( "result", 0 );
                LogUtil.i( "huawei login fail====" );
                String loginInfo = JsonUtils.mapToJsonString( params );
                callJsMethod( "huaweiLoginResult", loginInfo );
            }
        });

    }

    private void facebookLogin(final String type) {

        final Map<String, Object> params = new HashMap<>( 20 );
        params.put("type", type);

        // The nickname is added only when non-empty, so the page sees no "nikeName" key for
        // accounts without one.
        FacebookSdk.login( this, new FacebookLoginCallback() {
            @Override
            public void onSuccess(String userToken, String nikeName) {

                params.put("userToken", userToken);
                params.put( "result", 1 );

                if( !TextUtils.isEmpty( nikeName ) ){

                    params.put( "nikeName", nikeName );
                }

                String loginInfo = JsonUtils.mapToJsonString( params );
                LoginImpl.isFacebook = true;

                LogUtil.i( "facebook login success====" + loginInfo );
                callJsMethod( "facebookLoginResult", loginInfo );
            }

            @Override
            public void onError(String errorMsg) {

                LogUtil.i("facebookLogin onError:" + errorMsg);
                params.put( "result", 0 );
                String loginInfo = JsonUtils.mapToJsonString( params );
                callJsMethod( "facebookLoginResult", loginInfo );
            }
        } );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook, Google and Huawei helpers first, since their login
        // screens return through this activity.
        FacebookSdk.onActivityResult( requestCode, resultCode, data );
        GoogleLoginHelper.onActivityResult( requestCode, resultCode, data );
        HuaWeiSdk.onLoginActivityResult( context, requestCode, resultCode, data );

        try {
            //图库返回
            if (photoUtils != null && photoUtils.isSuccess( requestCode, resultCode, data )) {
                // The chosen photo is passed to the page as a file URI built from the path
                // PhotoUtils reports.
                Uri uri = Uri.fromFile( new File( photoUtils.getPhotoPath() ) );

                // When both callbacks are set, the array form is answered and the single-Uri one
                // stays pending.
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue( new Uri[]{uri} );
                    uploadMessageAboveL = null;
                } else {
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue( uri );
                        uploadMessage = null;
                    }
                }
            }

            // Any result PhotoUtils does not accept answers pending callbacks with null, releasing
            // the page's file input for another try.
            if (photoUtils != null && !photoUtils.isSuccess( requestCode, resultCode, data )) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue( null );
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue( null );
                    uploadMessageAboveL = null;
                }
            }
        }catch (Exception e){
            LogUtil.i("get photo Exception");
        }

        // super runs last, after the SDK helpers and photo handling have seen the result.
        super.onActivityResult( requestCode, resultCode, data );
    }


    /**
     * Reports a cancel that fits the window type, then closes; float and bind windows close
     * without reporting.
     */
    private void doBack() {

        // A login window reports "cancel" only when no login payload was stored.
        if( webType.equals( TYPE_LOGIN ) ){
                //callback user cancel logout
            if(TextUtils.isEmpty(userInfo)){

                LoginImpl.getInstance().loginFailed("cancel");
            }
            //关闭登录窗口的时候判断是否需进行退回调
        } else if ( webType.equals( TYPE_PAY ) ){

            PayImpl.getInstance( context ).payError( "cancel" );
        } else if( webType.equals( TYPE_TWITTER ) ){

            TwitterHelper.loginError( "cancel" );
        }

        finish();
    }

    @Override
    public void onBackPressed() {

        // The back key always goes to doBack and never steps back through the page history here.
        doBack();
    }


}
