/*
 * Tests the helpers around third-party SDKs: the Naver Cafe init checks, the Firebase messaging
 * service and push-token store, Firebase Analytics events and the Huawei update callback. Most
 * checks read Robolectric's captured log; has asserts that each given text appears under a tag.
 */
package com.dalvibex.international.sdk.othersdk;

import static com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Intent;

import com.dalvibex.international.sdk.SdkTestBase;
import com.dalvibex.international.sdk.othersdk.firebase.*;
import com.dalvibex.international.sdk.othersdk.huawei.*;
import com.dalvibex.international.sdk.othersdk.navercafe.*;
import com.google.firebase.*;
import com.google.firebase.messaging.RemoteMessage;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.naver.glink.android.sdk.Glink;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.*;

public class OtherSdkTest extends SdkTestBase {

    /**
     * Initialises FirebaseApp with a project id and sender id; tests call it between steps to see
     * which project a saved value was taken from.
     */
    void firebase(String id, String n) {
        FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder().setProjectId(id).setGcmSenderId(n).build());
    }

    static void has(String tag, String... texts) {
        for (String text : texts) {
            assertTrue(logged(tag, text));
        }
    }

    @Test
    public void naverCafeNeedsAGoodInit() {
        // Each bad argument (a null activity, an empty client id, a null secret) logs its own
        // message and leaves Glink uninitialised, so startHome and the floating widget below do
        // nothing.
        NaverCafeHelper.init(null, 7, "id", "secret");
        NaverCafeHelper.init(activity, 7, "", "secret");
        NaverCafeHelper.init(activity, 7, "id", null);
        has("wan_sdk", "context is", "clientId is", "clientSecret is");
        NaverCafeHelper.startHome(activity);
        NaverCafeHelper.setFloatViewVisible(activity, true);
        assertFalse(Glink.isInitialized() || Glink.isHomeShown() || Glink.isWidgetShown());
        NaverCafeHelper.init(activity, 7, "id", "secret");
        NaverCafeHelper.startHome(activity);
        NaverCafeHelper.setFloatViewVisible(activity, true);
        assertEquals(7, Glink.getCafeId());
        assertTrue(Glink.isInitialized() && Glink.isHomeShown() && Glink.isWidgetShown());
    }

    @Test
    public void fcmServiceSavesTokenAndLogsMessage() {
        FirebasePushHelper push = FirebasePushHelper.getInstance();
        firebase("old", "1");
        // Marks the token as not saved, so the test can see onNewToken set the status to true.
        push.saveTokenStatus(false);
        firebase("proj", "42");
        FirebaseFcmSevice service = Robolectric.buildService(FirebaseFcmSevice.class).create().get();
        service.onNewToken("tok");
        // The project is switched after the token arrives; the saved project id and number must
        // still be those current when onNewToken ran, proj and 42.
        firebase("other", "9");
        assertEquals("tok", push.getSaveToken());
        assertTrue(push.getTokenStatus());
        assertEquals("proj", push.getProjectId());
        assertEquals("42", push.getProjectNumber());
        service.onMessageReceived(new RemoteMessage.Builder("12@fcm").setMessageId("m1").addData("k", "v").build());
        // The log shows the sender as 12, the part of "12@fcm" before the @, and the data map as
        // the payload.
        has("firebase_fcm_sevice", "getMessageId:m1", "getSenderId:12", "payload: {k=v}");
    }

    @Test
    public void spTokenIsSavedOrAskedFor() {
        FirebasePushHelper push = FirebasePushHelper.getInstance();
        List<String> got = new ArrayList<>();
        push.getSpToken(got::add);
        // With no token saved yet, the first call reports whatever getSaveToken holds.
        assertEquals(push.getSaveToken(), got.get(0));
        firebase("proj", "42");
        push.updateToken("mine");
        push.getSpToken(got::add);
        // After updateToken with Firebase set up, the next call gets "mine", and the earlier
        // result is unchanged.
        assertEquals(asList(got.get(0), "mine"), got);
    }

    @Test
    public void analyticsEventsAreLogged() {
        // onCreate must come first; the events logged after it include app_open with source
        // firebase.
        onCreate(activity);
        registerSuccess("u1");
        paySuccess("9.5", "USD", "o1", "web");
        eventCount("level_up", null);
        has("FirebaseAnalytics", "app_open Bundle[{source=firebase}]", "sign_up Bundle[{uid=u1}]",
                "purchase", "value=9.5", "level_up");
    }

    @Test
    public void badEventsAreNotLogged() {
        onCreate(activity);
        // Clears onCreate's app_open line so that the empty check sees only the calls below.
        ShadowLog.reset();
        eventCount("", null);
        // A non-numeric amount such as "nine" is not logged.
        paySuccess("nine", "USD", "o1", "web");
        onDestroy();
        // After onDestroy, even a valid event is dropped.
        eventCount("level_up", null);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void huaweiUpdateCheckIsLogged() {
        HuaWeiUpdateCallBack back = new HuaWeiUpdateCallBack(activity);
        // An ApkUpgradeInfo extra means an update is needed; any other extra, and each market or
        // store callback, logs a line ending in "failed", which makes four below.
        back.onUpdateInfo(new Intent().putExtra("updatesdk_update_info", new ApkUpgradeInfo()));
        has("wan_sdk", "need to update");
        back.onUpdateInfo(new Intent().putExtra("updatesdk_update_info", "none"));
        back.onMarketInstallInfo(new Intent());
        back.onMarketStoreError(1);
        back.onUpdateStoreError(2);
        assertEquals(4, ShadowLog.getLogsForTag("wan_sdk").stream().filter(l -> l.msg.endsWith("failed")).count());
    }
}
