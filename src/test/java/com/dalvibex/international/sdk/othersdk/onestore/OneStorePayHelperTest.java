/*
 * Exercises OneStorePayHelper's static calls against PurchaseClient, with one recorder class
 * serving as every listener. A purchase takes two steps: buy starts the store's payment activity,
 * then the test feeds onActivityResult the request code and result. PurchaseClient.setUserPays
 * decides whether that ends in a payment or a cancellation. setUp connects a client before each
 * test, and tearDown clears the static pay flag so that it cannot leak into the next test.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

import static com.dalvibex.international.sdk.othersdk.onestore.OneStorePayHelper.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.dalvibex.international.sdk.SdkTestBase;
import com.onestore.iap.api.*;

import org.junit.*;

import java.util.*;

public class OneStorePayHelperTest extends SdkTestBase {

    /**
     * Successes go to ok and errors to err. Each exception kind is recorded as one letter (r
     * remote, s security, u update, d disconnected), so tests can compare short lists.
     */
    static class Rec implements OneStoreConsumeListener, OneStorePayListener,
            PurchaseClient.QueryPurchaseListener, PurchaseClient.ServiceConnectionListener {
        List<Object> ok = new ArrayList<>();
        List<String> err = new ArrayList<>();
        public void onSuccess(Object o) { ok.add(o); }
        public void onSuccess(List<PurchaseData> l) { ok.add(l); }
        public void onError(String m) { err.add(m); }
        public void onSuccess(List<PurchaseData> l, String type) { ok.add(l); }
        public void onError(IapResult r) { err.add("" + r); }
        public void onErrorRemoteException() { err.add("r"); }
        public void onErrorSecurityException() { err.add("s"); }
        public void onErrorNeedUpdateException() { err.add("u"); }
        public void onConnected() { ok.add("connected"); }
        public void onDisconnected() { err.add("d"); }
    }

    PurchaseClient client;

    @Before
    public void setUp() {
        client = connect(activity, "key", new Rec());
    }

    @After
    public void tearDown() {
        PurchaseClient.setUserPays(false);
    }

    /**
     * -1 is Activity.RESULT_OK; 1000 is the request code that paidPurchaseSucceeds shows buy uses.
     */
    Rec pay(String order, boolean pays) {
        PurchaseClient.setUserPays(pays);
        Rec pay = new Rec();
        buy(activity, order, "gem", "Gem", pay);
        onActivityResult(1000, -1, null);
        return pay;
    }

    /**
     * Returns the first PurchaseData of the first success list; the cast or get throws if the
     * payment did not succeed.
     */
    PurchaseData paid(String order) {
        return ((List<PurchaseData>) pay(order, true).ok.get(0)).get(0);
    }

    @Test
    public void connectChecksArgsAndReplacesClient() {
        Rec rec = new Rec();
        // A null activity, an empty key or a null listener each give null without any callback,
        // which the single "connected" entry checked below confirms.
        assertNull(connect(null, "key", rec));
        assertNull(connect(activity, "", rec));
        assertNull(connect(activity, "key", null));
        // A new connect returns a new client and cuts the old one off, so querying the old one
        // ends in the remote-exception code.
        assertNotSame(client, connect(activity, "key2", rec));
        assertEquals(asList("connected"), rec.ok);
        client.queryPurchasesAsync(5, "inapp", rec);
        assertEquals(asList("r"), rec.err);
    }

    @Test
    public void buyReportsBadArgs() {
        Rec pay = new Rec();
        buy(null, "o", "gem", "Gem", pay);
        buy(activity, "", "gem", "Gem", pay);
        buy(activity, "o", "", "Gem", pay);
        buy(activity, "o", "gem", null, pay);
        // Each bad argument reports one error, and no payment activity is started.
        assertEquals(4, pay.err.size());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void unpaidPurchaseEndsInError() {
        Rec pay = pay("o1", false);
        assertTrue(pay.ok.isEmpty());
        // The cancellation arrives as the text of IapResult.RESULT_USER_CANCELED.
        assertEquals(asList("" + IapResult.RESULT_USER_CANCELED), pay.err);
    }

    @Test
    public void paidPurchaseSucceeds() {
        PurchaseData data = paid("o2");
        assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The order id travels as the purchase's developer payload.
        assertEquals("gem o2", data.getProductId() + " " + data.getDeveloperPayload());
        // A later result with resultCode 0 (cancelled) is logged as user canceled.
        onActivityResult(1000, 0, null);
        assertTrue(logged("wan_sdk", "user canceled"));
    }

    @Test
    public void consumeSucceedsOnceOrFailsPerItem() {
        PurchaseData a = paid("a"), b = paid("b"), c = paid("c"), d = paid("d");
        Rec all = new Rec(), some = new Rec();
        // Consuming a list reports one success holding the whole list.
        consumeAsync(asList(a, b), all);
        assertEquals(asList(asList(a, b)), all.ok);
        assertTrue(all.err.isEmpty());
        // a and b are already consumed, so this call reports one error per failing item and no
        // success, even though c was never consumed.
        consumeAsync(asList(a, c, b), some);
        assertTrue(some.ok.isEmpty());
        assertEquals(2, some.err.size());
        Rec one = new Rec();
        // The single-purchase overload also reports its success as a list.
        consumeAsync(d, one);
        assertEquals(asList(d), one.ok);
    }

    @Test
    public void searchGivesPurchasesNotConsumed() {
        PurchaseData a = paid("s1"), b = paid("s2");
        // A null listener is accepted when consuming.
        consumeAsync(a, null);
        Rec rec = new Rec();
        search(activity, rec);
        List<?> left = (List<?>) rec.ok.get(0);
        assertTrue(left.contains(b) && !left.contains(a));
    }

    @Test
    public void billingIsLoggedAndDisconnectEnds() {
        isBillingSupport();
        assertTrue(logged("wan_sdk", "isBillingSupportedAsync onSuccess"));
        // After disConnect, search fails with the remote-exception code.
        disConnect();
        Rec rec = new Rec();
        search(activity, rec);
        assertEquals(asList("r"), rec.err);
    }
}
