/*
 * Tests WanRequestHelper and WanRequest against the SDK server started in SdkTestBase. Cookie and
 * stall cases use a one-shot raw socket server instead. Each request reports to a Recorder, whose
 * await idles the main looper until onHttpEnd and checks the start, result, end order. run also
 * fails the test on an error result. The tests cover each helper call's answer, the local log
 * file, sign and URL errors, token invalidation and cookie handling.
 */
package com.dalvibex.international.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import com.dalvibex.international.sdk.SdkTestBase;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WanRequestTest extends SdkTestBase {

    @Test
    public void everyCallReachesTheServer() throws Exception {
        Recorder init = new Recorder();
        WanRequestHelper.init(activity, init);
        assertEquals("game1", JsonUtils.getStringValue(init.await(), "package_id"));
        // The token must be kept before the later calls, which send it; e.g. the second float
        // icon's URL is the bind-account URL with this token appended.
        keepToken();
        // Sets the Firebase project that setFirebasePushToken's answer is checked against: sender
        // id 42 comes back as project_number and p1 as project_id.
        FirebaseApp.initializeApp(activity, new FirebaseOptions.Builder().setProjectId("p1").setGcmSenderId("42").build());
        RoleInfo role = new RoleInfo("s1", "Server 1", "r1", "Hero", "10");

        JSONArray icons = new JSONArray(run(r -> WanRequestHelper.getFloatIcon(activity, r)));
        assertEquals(2, icons.length());
        assertEquals(Api.URL_SDK_BIND_ACCOUNT + SpUtil.getSdkToken(), icons.getJSONObject(1).getString("url"));
        assertEquals("Hero", JsonUtils.getStringValue(run(r -> WanRequestHelper.upRoleInfo(activity, role, r)), "role_name"));
        // upRoleInfo also stores the role as JSON in SpUtil, so role_id r1 can be read back
        // locally.
        assertEquals("r1", JsonUtils.getStringValue(SpUtil.getRoleInfo(), "role_id"));
        assertEquals("onestore", JsonUtils.getStringValue(run(r -> WanRequestHelper.getPayKey(activity, "onestore", r)), "type"));
        String order = run(r -> WanRequestHelper.getOrder(activity, new PayInfo("gem_1", "Gems", "0.99", "x", role), r));
        assertEquals("0.99", JsonUtils.getStringValue(order, "amount"));
        // Builds the purchase list from the order the server just created, so the callback refers
        // to a real order_id; the answer lists the purchase tokens.
        String purchase = "{\"purchases\":[{\"order_id\":\"" + JsonUtils.getStringValue(order, "order_id") + "\",\"purchase_token\":\"t1\"}]}";
        assertEquals("t1", JsonUtils.getStringJSONArray(run(r -> WanRequestHelper.getPayCallback(activity, "google", purchase, r))).get(0));
        run(r -> WanRequestHelper.uploadLog(activity, "log line", r));
        assertEquals("u9", JsonUtils.getStringValue(run(r -> WanRequestHelper.getUserIcon(activity, "u9", r)), "user_id"));
        String push = run(r -> WanRequestHelper.setFirebasePushToken(activity, "fcm1", r));
        assertEquals("42", JsonUtils.getStringValue(push, "project_number"));
        assertEquals("p1", JsonUtils.getStringValue(push, "project_id"));
        assertEquals("shown", JsonUtils.getStringValue(run(r -> WanRequestHelper.uploadMAXAdStatus(activity, "ad1", "shown", r)), "ad_status"));
    }

    @Test
    public void uploadLogWritesTheLogFileAndDropsAnEmptyLog() throws Exception {
        // The log file is deleted first, so the exists check below shows that an empty log wrote
        // nothing.
        FileUtils.getLogFile().delete();
        Recorder empty = new Recorder();
        WanRequestHelper.uploadLog(activity, "", empty);
        idle();
        // An empty log produces no callback at all, not even onHttpStart.
        assertTrue(empty.events.isEmpty());
        assertFalse(FileUtils.getLogFile().exists());

        run(r -> WanRequestHelper.uploadLog(activity, "first", r));
        run(r -> WanRequestHelper.uploadLog(activity, "second", r));
        // Each upload appends its text plus a newline to the same file.
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(FileUtils.getLogFile().toPath())));
    }

    @Test
    public void badSignAndEmptyUrlAreErrors() {
        Recorder badSign = new Recorder();
        // The sign is spoiled by appending to the init URL; the server's error code and message
        // come back as one "server error" string.
        WanRequest.getInstance().pay(activity, Api.URL_SDK_INIT + "0000", "{\"package_id\":\"game1\"}", badSign);
        assertEquals("error:server error 1001,sign error", badSign.await());

        Recorder noUrl = new Recorder();
        // An empty URL fails at once with only onHttpError and no start or end, so await cannot be
        // used; the test idles and compares the events directly.
        WanRequest.getInstance().post(activity, "", null, true, noUrl);
        idle();
        assertEquals(List.of("error:请求地址为空"), noUrl.events);
    }

    @Test
    public void unknownTokenTellsTheGameAfterTwoSeconds() {
        List<String> told = new ArrayList<>();
        LoginImpl.getInstance().setLoginListener(new RecordingLoginListener(told));
        SpUtil.setSdkToken("never-issued");
        Recorder recorder = new Recorder();
        WanRequestHelper.getFloatIcon(activity, recorder);
        // The request itself fails at once, but the game's listener is not told yet.
        assertEquals("error:token invaild", recorder.await());
        assertTrue(told.isEmpty());

        // Only after 2 s on the main looper does the listener get onTokenInvalid and the
        // login-invalid toast appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("tokenInvalid"), told);
        assertEquals(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_tips_login_in_vail")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverCookieIsKeptAndSentBack() {
        String token = keepToken();
        // The server's Set-Cookie from getToken is stored in CookieManager for SDK URLs, and the
        // next request must send it back, as server.lastCookie shows.
        assertEquals("sdk_session=" + token, CookieManager.getInstance().getCookie(Api.URL_SDK_GET_ICON_LIST));
        run(r -> WanRequestHelper.getFloatIcon(activity, r));
        assertTrue(server.lastCookie, server.lastCookie.contains("sdk_session=" + token));
    }

    @Test
    public void everySetCookieIsKeptAndAStalledReplyEnds() throws Exception {
        // A raw reply with two Set-Cookie headers; both must be stored, not just the last.
        String url = server("HTTP/1.1 200 OK\r\nSet-Cookie: a=1; Path=/\r\nSet-Cookie: b=2; Path=/\r\n"
                + "Connection: close\r\n\r\n{\"errno\":1,\"data\":\"ok\"}");
        assertEquals("ok", run(r -> WanRequest.getInstance().get(activity, url, r)));
        assertEquals(Set.of("a=1", "b=2"), Set.of(CookieManager.getInstance().getCookie(url).split("; ")));

        Recorder stalled = new Recorder();
        WanRequest.getInstance().get(activity, server(null), stalled);
        // Waits 14 s so the stalled request can time out on its own thread before await, which
        // gives up after 10 s.
        Thread.sleep(14000);
        assertTrue(stalled.await().startsWith("error:local error:"));
    }

    /** Answers one request with reply, or with nothing until the client gives up if it is null. */
    private static String server(String reply) throws IOException {
        // Port 0 picks a free port; the backlog is one and only the loopback address is bound.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (Socket client = socket.accept()) {
                // Reads the request once, up to 8192 bytes, without parsing it, before answering.
                client.getInputStream().read(new byte[8192]);
                if (reply == null) {
                    // With no reply, this blocks on a further read, so nothing is sent until the
                    // client closes the connection.
                    client.getInputStream().read();
                } else {
                    client.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
                }
                // Only one request is served; the listening socket closes after it.
                socket.close();
            } catch (IOException ignored) {
            }
        });
        // A daemon thread, so a server still blocked on accept or read does not keep the JVM
        // alive.
        thread.setDaemon(true);
        thread.start();
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/";
    }

    private interface Call {
        void send(Recorder recorder);
    }

    /** Sends one request and gives its data, failing on an error. */
    private static String run(Call call) {
        Recorder recorder = new Recorder();
        call.send(recorder);
        String data = recorder.await();
        assertFalse(data, data.startsWith("error:"));
        return data;
    }
}
