// A stand-in for the SDK server: it serves every endpoint of http/Api on this machine, in memory,
// so the Robolectric tests and the example can run without the real backend.
package com.dalvibex.international.sdk.server;

import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.utils.DesTool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkServer {
    private static final String VERIFY = "/v4/pay/verify/";
    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList(
            "/v4/game/init", "/v4/game/token", "/v4/game/sdklog"));
    private static final Set<String> TOKENED = new HashSet<>(Arrays.asList(
            "/v4/home/index", "/v4/home/iconlist", "/v4/user/create_role", "/v4/pay/init",
            "/v4/sdk/setting", "/v4/user/head_image", "/v4/game/msg/token", "/v4/adlog/max"));
    private static SdkServer running;

    /** The Cookie header of the last request, or null if it had none. */
    public volatile String lastCookie;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, JSONObject> roles = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, String> payKeys = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final List<String> logs = new ArrayList<>();
    private int orderCount;

    private SdkServer() throws IOException {
        URI base = URI.create(Constants.API_BASE);
        int port = base.getPort() != -1 ? base.getPort() : 80;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized SdkServer start() {
        if (running == null) {
            try {
                running = new SdkServer();
            } catch (IOException e) {
                throw new UncheckedIOException("cannot start the SDK server at " + Constants.API_BASE, e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (SdkServer.class) {
            if (running == this) {
                running = null;
            }
        }
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            lastCookie = cookie == null || cookie.isEmpty() ? null : cookie;
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String reply;
            try {
                synchronized (this) {
                    reply = answer(ex, body);
                }
            } catch (JSONException e) {
                reply = fail(1002, "bad request: " + e.getMessage());
            } catch (RuntimeException e) {
                reply = fail(1003, "server error: " + e);
            }
            if (!ex.getResponseHeaders().containsKey("Content-Type")) {
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    private String answer(HttpExchange ex, String body) throws JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String type = path.startsWith(VERIFY) ? path.substring(VERIFY.length()) : null;
        if (SIGNED.contains(path)) {
            if (!DesTool.getSign(body).equals(query.get("sign"))) {
                return fail(1001, "sign error");
            }
        } else if (TOKENED.contains(path) || (type != null && !type.isEmpty() && !type.contains("/"))) {
            if (!tokens.contains(query.get("token"))) {
                return fail(2, "token invaild");
            }
        } else {
            return fail(1004, "unknown api: " + path);
        }
        String token = query.get("token");
        if (type != null) {
            return verify(type, object(body));
        }
        switch (path) {
            case "/v4/game/init": {
                JSONObject b = object(body);
                String id = text(b, "package_id");
                if (id.isEmpty()) {
                    return fail(1002, "bad request: package_id is missing");
                }
                return ok(new JSONObject().put("package_id", id).put("sdk_version", b.opt("sdk_version")));
            }
            case "/v4/game/token": {
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.add(t);
                ex.getResponseHeaders().add("Set-Cookie", "sdk_session=" + t + "; Path=/");
                return ok(new JSONObject().put("token", t));
            }
            case "/v4/game/sdklog":
                logs.add(text(object(body), "content"));
                return ok(new JSONObject().put("size", logs.size()));
            case "/v4/home/index": {
                String page = "bindthirdpartyaccount".equals(query.get("page")) ? "bind account" : "home";
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                return "<!DOCTYPE html><html><head><title>SDK " + page + "</title></head>"
                        + "<body><h1>SDK " + page + "</h1></body></html>";
            }
            case "/v4/home/iconlist":
                return ok(new JSONArray());
            case "/v4/user/create_role": {
                JSONObject role = object(body);
                roles.put(token, role);
                return ok(role);
            }
            case "/v4/pay/init": {
                JSONObject b = object(body);
                if (text(b, "product_id").isEmpty() || text(b, "amount").isEmpty()) {
                    return fail(1002, "bad request: product_id and amount are required");
                }
                String id = "WO" + (++orderCount) + System.currentTimeMillis();
                JSONObject order = new JSONObject().put("order_id", id).put("amount", text(b, "amount"))
                        .put("currency", "USD").put("product_id", text(b, "product_id")).put("token", token);
                orders.put(id, order);
                return ok(order);
            }
            case "/v4/sdk/setting": {
                String t = text(object(body), "type");
                if (!payKeys.containsKey(t)) {
                    payKeys.put(t, UUID.randomUUID().toString().replace("-", ""));
                }
                return ok(new JSONObject().put("type", t).put("key", payKeys.get(t)));
            }
            case "/v4/user/head_image": {
                String user = query.get("user_id");
                if (user == null || user.isEmpty()) {
                    return fail(1002, "bad request: user_id is missing");
                }
                return ok(new JSONObject().put("user_id", user)
                        .put("head_image", Constants.API_BASE + "/static/head/" + user + ".png"));
            }
            case "/v4/game/msg/token": {
                JSONObject b = object(body);
                if (text(b, "firebase_token").isEmpty()) {
                    return fail(1002, "bad request: firebase_token is missing");
                }
                pushTokens.put(token, text(b, "firebase_token"));
                return ok(b);
            }
            case "/v4/adlog/max":
                return ok(object(body));
            default:
                return fail(1004, "unknown api: " + path);
        }
    }

    /** Accepts each purchase of an order made here, again if re-sent, and marks the order paid. */
    private String verify(String type, JSONObject b) throws JSONException {
        JSONArray purchases = b.optJSONArray("purchases");
        JSONArray accepted = new JSONArray();
        for (int i = 0; purchases != null && i < purchases.length(); i++) {
            JSONObject p = purchases.optJSONObject(i);
            JSONObject order = p == null ? null : orders.get(text(p, "order_id"));
            if (order == null) {
                continue;
            }
            order.put("paid", true).put("pay_type", type);
            accepted.put(new JSONObject().put("purchaseToken", text(p, "purchase_token"))
                    .put("order_id", order.getString("order_id")).put("amount", order.getString("amount"))
                    .put("currency", order.getString("currency")));
        }
        return ok(accepted);
    }

    private static JSONObject object(String body) throws JSONException {
        return new JSONObject(body);
    }

    /** The value under key as text, "" when it is missing or null. */
    private static String text(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    /** Raw (undecoded) query values: the client appends them without encoding. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return q;
    }

    private static String ok(Object data) throws JSONException {
        return new JSONObject().put("errno", 1).put("data", data).toString();
    }

    private static String fail(int errno, String msg) {
        try {
            return new JSONObject().put("errno", errno).put("msg", msg).toString();
        } catch (JSONException e) {
            return "{\"errno\":" + errno + ",\"msg\":\"error\"}";
        }
    }
}
