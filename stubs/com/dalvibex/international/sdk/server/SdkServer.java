// A stand-in for the SDK server: it serves every endpoint of http/Api on this machine, in memory,
// so the Robolectric tests and the example can run without the real backend.
package com.dalvibex.international.sdk.server;

import com.dalvibex.international.sdk.config.Constants;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.utils.DesTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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

    private final ServerSocket socket;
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
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "sdk-server");
        thread.setDaemon(true);
        thread.start();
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
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Answers one HTTP/1.1 request a connection, in turn. Written on a plain socket so that header
     * names go out as written ("Set-Cookie"), as a usual server sends them.
     */
    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException e) {
                // closed, or a broken request: go on with the next one
            }
        }
    }

    private void handle(Socket client) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        URI uri = URI.create(readLine(in).split(" ")[1]);
        int length = 0;
        String cookie = null;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            String name = line.substring(0, line.indexOf(':')).trim();
            String value = line.substring(line.indexOf(':') + 1).trim();
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(value);
            } else if (name.equalsIgnoreCase("Cookie")) {
                cookie = value.isEmpty() ? null : value;
            }
        }
        lastCookie = cookie;
        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        String reply;
        try {
            synchronized (this) {
                reply = answer(uri, headers, body);
            }
        } catch (JSONException e) {
            reply = fail(1002, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = fail(1003, "server error: " + e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n");
        headers.put("Content-Length", String.valueOf(bytes.length));
        headers.put("Connection", "close");
        headers.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
        OutputStream out = client.getOutputStream();
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private String answer(URI uri, Map<String, String> headers, String body) throws JSONException {
        String path = uri.getPath();
        Map<String, String> query = query(uri.getRawQuery());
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
                headers.put("Set-Cookie", "sdk_session=" + t + "; Path=/");
                return ok(new JSONObject().put("token", t));
            }
            case "/v4/game/sdklog":
                logs.add(text(object(body), "content"));
                return ok(new JSONObject().put("size", logs.size()));
            case "/v4/home/index": {
                String page = "bindthirdpartyaccount".equals(query.get("page")) ? "bind account" : "home";
                headers.put("Content-Type", "text/html; charset=utf-8");
                return "<!DOCTYPE html><html><head><title>SDK " + page + "</title></head>"
                        + "<body><h1>SDK " + page + "</h1></body></html>";
            }
            case "/v4/home/iconlist":
                // one icon for each page of the user centre that this server serves
                return ok(new JSONArray()
                        .put(new JSONObject().put("name", "home").put("url", Api.URL_SDK_HOME + token))
                        .put(new JSONObject().put("name", "bind account").put("url", Api.URL_SDK_BIND_ACCOUNT + token)));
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
