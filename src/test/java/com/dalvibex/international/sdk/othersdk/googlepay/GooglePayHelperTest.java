/*
 * Drives GooglePayHelper against the in-memory BillingClient store and the SDK's server order
 * requests. Each test checks three things: what its PayListener reports, whether a purchase is
 * consumed (gone from the store) or left owned, and what reaches the firebase_sdk log or the SDK
 * log file. Paying is switched on per test through the static BillingClient.setUserPays flag, and
 * stopPaying turns it off again because that flag outlives a test. The helpers create a server
 * order, start a payment and block until its first callback, so every step runs in the order
 * written.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalvibex.international.sdk.SdkTestBase;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GooglePayHelperTest extends SdkTestBase {

    private String token;

    @Before
    public void setUpPay() {
        FirebaseHelper.onCreate(activity);
        token = keepToken();
    }

    @After
    public void stopPaying() {
        // The pay flag is static, so leaving it on would make the next test's purchases succeed.
        BillingClient.setUserPays(false);
    }

    @Test
    public void unpaidOrEmptyIdsAreErrors() {
        // An unpaid purchase ends in code 1, the value of BillingResponseCode.USER_CANCELED.
        assertEquals("error 1", pay(order("gp_unpaid", "0.99"), "gp_unpaid"));
        BillingClient.setUserPays(true);
        // With paying on, an empty product id or an empty order id is refused with code 6, the
        // value of BillingResponseCode.ERROR.
        assertEquals("error 6", pay(order("gp_empty", "0.5"), ""));
        assertEquals("error 6", pay("", "gp_empty"));
    }

    @Test
    public void paidIsVerifiedConsumedAndCountedOnce() {
        BillingClient.setUserPays(true);
        assertEquals("ok", pay(order("gp_paid", "1.25"), "gp_paid"));
        // Consuming removes the purchase from the store, so waiting for it to vanish waits for the
        // helper to finish. The counts then show that the purchase event and its amount in USD
        // were reported exactly once.
        until(() -> !owned("gp_paid"));
        assertEquals(1, counted("firebase count: purchase"));
        assertEquals(1, counted("count: 1.25 USD"));
    }

    @Test
    public void verifyErrorIsUploaded() {
        BillingClient.setUserPays(true);
        // The order is paid while the SDK token is bad, so billing reports ok but verification
        // fails. The failure text and the order id must reach the log file, and the purchase stays
        // owned because it was never consumed.
        String orderId = unverified("gp_bad_token", "2.5");
        until(() -> logText().contains("token invaild"));
        assertTrue(logText().contains(orderId));
        assertTrue(owned("gp_bad_token"));
    }

    @Test
    public void unconsumedAreResentRefusedStay() {
        BillingClient.setUserPays(true);
        // This order id is not made by order(); it is paid but never consumed, and the last line
        // checks that it is still owned.
        pay("WO_unknown", "gp_never");
        unverified("gp_left", "3.5");
        // searchUnTaken picks up the owned purchase left by unverified; now that the kept token is
        // back, it is consumed and counted once.
        new GooglePayHelper(activity).searchUnTaken();
        until(() -> !owned("gp_left"));
        assertEquals(1, counted("count: 3.5 USD"));

        // Buying a product already in the store gives ITEM_ALREADY_OWNED, code 7, yet the helper
        // still settles that purchase: it is consumed and its amount counted once.
        assertEquals("error 7", pay(unverified("gp_owned", "4.5"), "gp_owned"));
        until(() -> !owned("gp_owned"));
        assertEquals(1, counted("count: 4.5 USD"));
        assertTrue(owned("gp_never"));
    }

    @Test
    public void webGooglePayErrorOrClose() {
        List<String> game = new ArrayList<>();
        // game collects what PayImpl's listener receives, i.e. the messages the game itself would
        // get.
        PayImpl.getInstance(activity).setPayListener(game::add);
        WebActivity.openWebPayView(activity, Api.URL_SDK_HOME + token, info("gp_web", "5.5"));
        WebActivity window = openedWindow(activity);
        WebActivity.AndroidForJs page = page(window);
        String json = "{\"productId\":\"gp_web\",\"orderId\":\"" + order("gp_web", "5.5") + "\"}";

        // With paying off, the game hears an error whose text starts with code 1, and the pay
        // window stays open for another try.
        page.H5GameMutually("googlePay", json);
        until(() -> !game.isEmpty());
        assertTrue(game.get(0).startsWith("1,"));
        assertFalse(window.isFinishing());

        // Once the payment succeeds, the window closes and the game hears nothing more, so size
        // stays 1.
        BillingClient.setUserPays(true);
        page.H5GameMutually("googlePay", json);
        until(window::isFinishing);
        assertEquals(1, game.size());
    }

    /**
     * Pays with SDK token "bad" so that billing succeeds but verification cannot. It then restores
     * the kept token so that later requests work, and returns the order id for log checks.
     */
    private String unverified(String product, String amount) {
        String orderId = order(product, amount);
        SpUtil.setSdkToken("bad");
        assertEquals("ok", pay(orderId, product));
        SpUtil.setSdkToken(token);
        return orderId;
    }

    private static PayInfo info(String product, String amount) {
        return new PayInfo(product, "Gems", amount, "x", new RoleInfo("s1", "S1", "r1", "Hero", "9"));
    }

    /**
     * Creates a server order for the product and amount, blocks on the Recorder for the answer and
     * returns its order_id.
     */
    private String order(String product, String amount) {
        Recorder answer = new Recorder();
        WanRequestHelper.getOrder(activity, info(product, amount), answer);
        return JsonUtils.getStringValue(answer.await(), "order_id");
    }

    /**
     * Starts a purchase on a fresh helper and returns only the first callback, as "ok" or "error
     * <code>".
     */
    private String pay(String orderId, String product) {
        List<String> heard = new ArrayList<>();
        new GooglePayHelper(activity).startGooglePay(orderId, product, new GooglePayHelper.PayListener() {
            public void onSuccess() {
                heard.add("ok");
            }

            public void onError(int code, String msg) {
                heard.add("error " + code);
            }
        });
        until(() -> !heard.isEmpty());
        return heard.get(0);
    }

    /**
     * Uses a fresh client with no purchase listener. The answer is correct only because
     * BillingClient connects and answers queries synchronously, filling found before the return.
     */
    private boolean owned(String product) {
        BillingClient client = BillingClient.newBuilder(activity).build();
        client.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) { }

            public void onBillingServiceDisconnected() { }
        });
        List<Purchase> found = new ArrayList<>();
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (r, list) -> found.addAll(list));
        return found.stream().anyMatch(p -> p.getProducts().contains(product));
    }

    /**
     * Counts firebase_sdk log lines containing the text, so a test can prove that an event was
     * sent exactly once.
     */
    private static long counted(String text) {
        return ShadowLog.getLogsForTag("firebase_sdk").stream().filter(l -> l.msg.contains(text)).count();
    }

    /**
     * Returns the whole SDK log file as text, or an empty string while it cannot be read, so
     * polling conditions on it simply stay false.
     */
    private static String logText() {
        try {
            return new String(Files.readAllBytes(FileUtils.getLogFile().toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
