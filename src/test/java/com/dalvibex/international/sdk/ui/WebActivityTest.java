/*
 * Tests WebActivity's bridge between the SDK web pages and the game. The test class registers
 * itself as the game's login, pay and guest-binding listener and records each callback as a short
 * string in game. Each test opens a window through a static WebActivity open call, then plays the
 * page's side by calling H5GameMutually through js(), which first binds win and web to any window
 * just started. Outcomes are read from game, from Firebase counts in the firebase_sdk log and from
 * Robolectric shadows for the clipboard, toasts, downloads, files and loaded URLs.
 */
package com.dalvibex.international.sdk.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.dalvibex.international.sdk.ui.WebActivity.*;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.webkit.*;

import com.dalvibex.international.sdk.SdkTestBase;
import com.dalvibex.international.sdk.bean.*;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.impl.*;
import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;
import com.dalvibex.international.sdk.utils.*;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;

public class WebActivityTest extends SdkTestBase
        implements LoginImpl.LoginListener, PayImpl.PayListener, OtherFunctionImpl.GuestBindingListener {

    /**
     * The home page carries the same token, tok1, that setUpGame stores.
     */
    private static final String URL = Api.URL_SDK_HOME + "tok1";
    private final List<String> game = new ArrayList<>();
    private WebActivity win;
    private WebView web;

    @Before
    public void setUpGame() {
        LoginImpl.getInstance().setLoginListener(this);
        PayImpl.getInstance(activity).setPayListener(this);
        OtherFunctionImpl.getInstance().setGuestBindingListener(this);
        FirebaseHelper.onCreate(activity);
        SpUtil.setSdkToken("tok1");
    }

    @Test
    public void loginGivesTheGameItsUser() {
        // For a new user with the float shown, every login type sends sign_up plus its own success
        // event; quick is counted as fast.
        for (String type : new String[] {"quick", "account", "facebook", "google"}) {
            login("1", type, "1");
            assertTrue(type, counted("sign_up") && counted((type.equals("quick") ? "fast" : type) + "_login_success"));
        }
        // An empty type still counts sign_up for a new user.
        login("1", "", "0");
        assertTrue(counted("sign_up"));
        // A returning user sends neither sign_up nor the success event.
        login("0", "quick", "0");
        assertFalse(counted("sign_up") || counted("fast_login_success"));
    }

    @Test
    public void closingBeforeAResultIsCancel() {
        openWebLoginView(activity, URL);
        js("closeLoginWindow", "");
        assertTrue(win.isFinishing());
        openWebLoginView(activity, URL);
        back();
        // Pay and float windows report through the pay listener, so each way of closing them gives
        // pay cancel, while the two login closes give failed cancel.
        for (String way : new String[] {"closePayWindow", "closeFloatWindow"}) {
            openWebPayView(activity, URL, null);
            js(way, "");
            assertTrue(way, win.isFinishing());
        }
        openWebPayView(activity, URL, null);
        back();
        // Exactly five messages, in opening order, so each close is reported once.
        assertEquals(asList("failed cancel", "failed cancel", "pay cancel", "pay cancel", "pay cancel"), game);
    }

    @Test
    public void payPageGetsItsOrder() throws Exception {
        SpUtil.setUserId("10001");
        SpUtil.setRoleInfo("{\"role_id\":\"r1\"}");
        // The PayInfo has no role, so the role sent to the page must come from the stored role
        // info.
        openWebPayView(activity, URL, new PayInfo("gem_60", "Gems", "4.99", "x1", null));
        js("getExtraData", "");
        // getExtraData answers the page with orderInfo from the PayInfo, plus uid, role, token and
        // the app's name, language and country.
        JSONObject extra = sent(win, "getExtraData");
        JSONObject order = extra.getJSONObject("orderInfo");
        assertEquals(asList("gem_60", "4.99", "10001", "r1", "tok1", AppUtils.getAppName(), AppUtils.getLanguage(),
                AppUtils.getCountry()), asList(order.get("product_id"), order.get("amount"), extra.get("uid"),
                extra.getJSONObject("roleInfo").get("role_id"), extra.get("token"), extra.get("appName"),
                extra.get("language"), extra.get("country")));
        // Without an amount, the purchase is not counted and "amount is null" is logged; with an
        // amount it is counted. paySuccess neither closes the window nor calls the game.
        js("paySuccess", "{\"orderId\":\"o1\"}");
        assertTrue(!counted("purchase") && logged("wan_sdk", "amount is null"));
        js("paySuccess", "{\"amount\":\"4.99\",\"orderId\":\"o1\"}");
        assertTrue(counted("purchase"));
        assertTrue(!win.isFinishing() && game.isEmpty());
    }

    @Test
    public void bindingTellsTheGame() {
        openWebbindAccount(activity, URL);
        // A third-party bind reports its type, and accountBinding reports a guest binding.
        js("bindThirdPartyAccountSuccess", "{\"type\":\"google\"}");
        js("accountBinding", "");
        assertEquals(asList("bind google", "guestBound"), game);
    }

    @Test
    public void userCentre() {
        openWebFloatView(activity, URL);
        // switchUser makes the game log out, and copy puts the content on the clipboard.
        js("switchUser", "");
        js("copy", "{\"content\":\"GIFT1\"}");
        assertEquals("GIFT1", win.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // tokenInvaild closes the window and reports tokenInvalid, while closeFloatWindow closes
        // it without telling the game.
        js("tokenInvaild", "");
        assertTrue(win.isFinishing());
        openWebFloatView(activity, URL);
        js("closeFloatWindow", "");
        assertTrue(win.isFinishing());
        assertEquals(asList("logout", "tokenInvalid"), game);
    }

    @Test
    public void screenshotNeedsStorage() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Counts the files already in Pictures, so only new screenshots are measured.
        int before = dir.list().length;
        openWebFloatView(activity, URL);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage granted, one screenshot file appears; when denied, no file appears and the
        // storage-permission toast is shown.
        js("screenshot", "");
        assertEquals(before + 1, dir.list().length);
        app.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        js("screenshot", "");
        assertEquals(before + 1, dir.list().length);
        assertEquals(win.getString(ResourceUtil.getResStr("wan_toast_permission_storage")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadGoesToDownloadManager() {
        openWebFloatView(activity, URL);
        String link = Api.BASE_URL + "/guide.pdf";
        DownloadListener listener = show().getDownloadListener();
        // A file name in the URL path becomes the download's file name.
        listener.onDownloadStart(link, "ua", "", "application/pdf", 100);
        ShadowDownloadManager manager = shadowOf(win.getSystemService(DownloadManager.class));
        assertEquals(1, manager.getRequestCount());
        assertEquals(Uri.parse(link), shadowOf(manager.getRequest(0)).getUri());
        assertEquals("guide.pdf", shadowOf(manager.getRequest(0)).getDestination().getLastPathSegment());
        // The second link, built by replacing /v4 with a query, gets the default name
        // downloadfile.bin.
        listener.onDownloadStart(Api.BASE_URL.replace("/v4", "/?file=client.apk"), "ua", "", "", 100);
        assertEquals("downloadfile.bin", shadowOf(manager.getRequest(1)).getDestination().getLastPathSegment());
    }

    @Test
    public void fileChooserGetsPickedImage() throws Exception {
        openWebFloatView(activity, URL);
        WebChromeClient chrome = show().getWebChromeClient();
        List<Uri[]> handed = new ArrayList<>();
        // Returning true means the window keeps the callback and starts a picker for a result.
        assertTrue(chrome.onShowFileChooser(web, handed::add, null));
        Uri image = Uri.parse("content://media/7");
        shadowOf(win.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[] {1, 2}));
        pick(Activity.RESULT_OK, new Intent().setData(image));
        // The picked content is copied to a local file, and that file's path is handed to the
        // page.
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(new File(handed.get(0)[0].getPath()).toPath()));
        chrome.onShowFileChooser(web, handed::add, null);
        // Cancelling still calls the callback once, with null.
        pick(Activity.RESULT_CANCELED, null);
        assertEquals(2, handed.size());
        assertNull(handed.get(1));
    }

    @Test
    public void loadErrorShowsErrorPage() {
        openWebLoginView(activity, URL);
        WebViewClient client = show().getWebViewClient();
        // A main-frame error while another address loads, or a sub-resource error on this page,
        // leaves the loaded URL as it was. Only a main-frame error while this page loads switches
        // to the bundled 404 page.
        client.onPageStarted(web, "https://example.com/", null);
        client.onReceivedError(web, request(true), ERROR);
        client.onPageStarted(web, URL, null);
        client.onReceivedError(web, request(false), ERROR);
        assertEquals(URL, last());
        client.onReceivedError(web, request(true), ERROR);
        assertEquals("file:///android_asset/page/404.html", last());
        // Closing the error page of a login window tells the game failed cancel.
        js("closeErrorPage", "");
        assertTrue(win.isFinishing());
        assertEquals(asList("failed cancel"), game);
    }

    @Test
    public void loginChoicesCounted() {
        openWebLoginView(activity, URL);
        // Opening the login choice is counted, and so is each choice; quick is named fast.
        js("showChooseLogin", "");
        assertTrue(counted("open_login_page"));
        for (String type : new String[] {"quick", "account", "facebook"}) {
            js("chooseLogin", "{\"type\":\"" + type + "\"}");
            assertTrue(type, counted((type.equals("quick") ? "fast" : type) + "_login_click"));
        }
    }

    @Test
    public void emptyUrlOpensNothing() {
        // An empty URL starts no window and shows a toast instead.
        openWebLoginView(activity, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("sever data error...", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Plays one login from a clean state: logs, game list and stored user id are emptied, so
     * counted and the asserts see this login alone.
     */
    private void login(String isNewUser, String loginType, String isShowFloat) {
        ShadowLog.clear();
        game.clear();
        SpUtil.setUserId("");
        openWebLoginView(activity, URL);
        // The JSON is written with single quotes and turned into double quotes before sending.
        js("loginSuccess", ("{'uid':'10001','sign':'s1','timestamp':'17659','isNewUser':'" + isNewUser
                + "','loginType':'" + loginType + "','isGuest':'0','isShowFloat':'" + isShowFloat + "'}").replace('\'', '"'));
        js("closeLoginWindow", "");
        assertTrue(win.isFinishing());
        // The trailing boolean is isShowFloat as the game receives it.
        assertEquals(asList("login 10001 s1 17659 " + "1".equals(isShowFloat)), game);
        assertEquals("10001", SpUtil.getUserId());
    }

    private ShadowWebView show() {
        win = openedWindow(activity);
        web = web(win);
        return shadowOf(web);
    }

    /** The page's call, in the window just opened if any. */
    private void js(String action, String json) {
        // Only a pending start rebinds win and web, so later calls keep reaching the same window.
        if (shadowOf(activity).peekNextStartedActivity() != null) {
            show();
        }
        page(win).H5GameMutually(action, json);
        idle();
    }

    /**
     * Answers the picker that win started for a result.
     */
    private void pick(int result, Intent data) {
        shadowOf(win).receiveResult(shadowOf(win).getNextStartedActivityForResult().intent, result, data);
    }

    /**
     * Presses back in the window just opened and requires it to close.
     */
    private void back() {
        show();
        win.onBackPressed();
        assertTrue(win.isFinishing());
    }

    private String last() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private static boolean counted(String event) {
        return logged("firebase_sdk", "firebase count: " + event);
    }

    /**
     * A proxy request whose isForMainFrame gives mainFrame and whose other methods all return
     * URL's Uri, which serves getUrl.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("isForMainFrame") ? (Object) mainFrame : Uri.parse(URL));
    }

    /**
     * A host-lookup failure to feed onReceivedError.
     */
    private static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
        public CharSequence getDescription() { return "no host"; }
    };

    /**
     * f is the show-float flag, as login() checks.
     */
    public void onLoginSuccess(UserInfo u, boolean f) {
        game.add("login " + u.getUid() + " " + u.getSign() + " " + u.getTimeStamp() + " " + f);
    }

    public void onLoginFailed(String e) { game.add("failed " + e); }
    public void onLogout() { game.add("logout"); }
    public void onTokenInvalid() { game.add("tokenInvalid"); }
    public void onBindAccount(String t) { game.add("bind " + t); }
    public void onPayError(String e) { game.add("pay " + e); }
    public void onGuestBindingSuccess() { game.add("guestBound"); }
}
