// Stand-in for the game's account server and CDN, ServiceStack style (JSON objects, HTTP 200, errors as
// {"ResponseStatus":{"ErrorCode","Message"}}). It answers /auth/visitor, /auth/facebookv2, /auth/googlev2
// (login and action=BIND), /protocal, /role/loginv2, /pay2 and the CDN file offitems.json; other paths 404.
package com.lorvanix.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

public class AccountServer {
    static final String CDN_PATH = "/version_english/version_english_Andriod/offitems.json";
    static final String DATA_FILE = "stubs/com/lorvanix/standin/offitems.json";
    static final String AGREEMENT = "<html><head><meta charset=\"utf-8\"><title>User Agreement</title></head>"
            + "<body><h1>User Agreement</h1><p>By playing you accept the terms of service and the privacy policy.</p>"
            + "</body></html>";

    private final HttpServer server;
    private final String serverKey;
    private final String gameHost = System.getProperty("standin.gameHost", "localhost");
    private final int gamePort = Integer.getInteger("standin.gamePort", 7001);
    // Guarded by the synchronized handle(): users by UserId, "provider:deviceid or uid" -> UserId,
    // SessionId -> UserId, "UserId:ServerId" -> role id, purchase tokens already verified.
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Integer> roles = new HashMap<>();
    private final Set<String> purchaseTokens = new HashSet<>();
    private int nextUserId = 10001;

    /** Thrown by a handler to answer HTTP 200 {"ResponseStatus":{"ErrorCode":code,"Message":message}}. */
    @SuppressWarnings("serial")
    static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String message) { super(message); this.code = code; }
    }

    private AccountServer(int port, String serverKey) throws IOException {
        this.serverKey = Objects.requireNonNull(serverKey, "serverKey");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds 127.0.0.1 only; port 0 picks a free port. serverKey is the app's serverkey string. */
    public static AccountServer start(int port, String serverKey) throws IOException {
        return new AccountServer(port, serverKey);
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** args: port serverKey. Keeps running (the server's dispatcher thread is not a daemon). */
    public static void main(String[] args) throws IOException {
        AccountServer s = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("AccountServer listening on http://127.0.0.1:" + s.getPort());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        // For a proxied request line (GET http://host/path) getPath() is still just the path.
        String path = ex.getRequestURI().getPath(), body = null;
        int status = 200;
        try {
            Map<String, String> form = parseForm(ex);
            JSONObject reply = null;
            switch (path) {
                case "/auth/visitor": case "/auth/facebookv2": case "/auth/googlev2":
                    reply = auth(path.substring("/auth/".length()), form, ex); break;
                case "/protocal": reply = new JSONObject().fluentPut("msg",
                        Base64.getEncoder().encodeToString(AGREEMENT.getBytes(StandardCharsets.UTF_8))); break;
                case "/role/loginv2": reply = role(form, ex); break;
                case "/pay2": reply = pay(form, ex); break;
                case CDN_PATH: reply = offItems(); break;
            }
            if (reply == null) status = 404; else body = reply.toJSONString();
        } catch (Fail f) {
            body = new JSONObject().fluentPut("ResponseStatus", new JSONObject().fluentPut("ErrorCode", f.code)
                    .fluentPut("Message", f.getMessage())).toJSONString();
        } catch (RuntimeException e) {
            status = 500;
            e.printStackTrace();
        }
        System.out.println("[AccountServer] " + ex.getRequestMethod() + " " + path + " -> " + status
                + (body == null ? "" : " " + body));
        byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Login by device id (visitor) or provider uid, or with action=BIND give the cookie's user that provider. */
    private JSONObject auth(String provider, Map<String, String> form, HttpExchange ex) {
        checkSign(form);
        boolean visitor = provider.equals("visitor");
        String id = required(form, visitor ? "deviceid" : "uid");
        // There is no Facebook here to check its token against; Play Games sends the account name alone.
        if (provider.equals("facebookv2")) required(form, "token");
        String key = provider + ":" + id, owner = accounts.get(key), action = form.get("action");
        String name = visitor ? null
                : (provider.equals("facebookv2") ? "Facebook_" : "Google_") + id.replaceAll("\\W", "");
        if (visitor || action == null) {
            if (owner == null) accounts.put(key, owner = newUser(provider, name));
            return login(owner);
        }
        if (!action.equals("BIND")) throw new Fail("InvalidAction", "Unknown action: " + action);
        String userId = sessionUser(ex);
        if (owner != null && !owner.equals(userId)) {
            throw new Fail("AlreadyBound", "This account is bound to another user");
        }
        // The guest account becomes the provider account: its device id no longer logs into it.
        accounts.entrySet().removeIf(e -> e.getKey().startsWith("visitor:") && e.getValue().equals(userId));
        accounts.put(key, userId);
        users.get(userId).fluentPut("Provider", provider).fluentPut("DisplayName", name);
        return login(userId);
    }

    private JSONObject role(Map<String, String> form, HttpExchange ex) {
        String userId = sessionUser(ex), serverCode = required(form, "servercode");
        if (!serverCode.matches("\\d{1,9}")) throw new Fail("InvalidServerCode", "servercode is not a number");
        int serverId = Integer.parseInt(serverCode);
        Integer roleId = roles.get(userId + ":" + serverId);
        if (roleId == null) roles.put(userId + ":" + serverId, roleId = roles.size() + 1);
        return new JSONObject().fluentPut("RoleInfo", roleId).fluentPut("ServerId", serverId)
                .fluentPut("ServerCode", serverCode).fluentPut("Token", randomHex())
                .fluentPut("AccessToken", randomHex()).fluentPut("Host", gameHost).fluentPut("Port", gamePort);
    }

    /** Data is {"purchaseData": Play's purchase JSON (a string, or an object), "dataSignature": ...}. */
    private JSONObject pay(Map<String, String> form, HttpExchange ex) {
        sessionUser(ex);
        String data = required(form, "Data");
        JSONObject purchase;
        try {
            Object pd = JSON.parseObject(data).get("purchaseData");
            purchase = pd instanceof JSONObject ? (JSONObject) pd : JSON.parseObject((String) pd);
        } catch (RuntimeException e) {
            throw new Fail("InvalidPurchase", "Data does not hold a purchase");
        }
        String token = purchase == null ? null : purchase.getString("purchaseToken");
        if (token == null || token.isEmpty()) throw new Fail("InvalidPurchase", "The purchase has no purchaseToken");
        if (!purchaseTokens.add(token)) throw new Fail("DuplicatePurchase", "This purchase was already verified");
        return new JSONObject().fluentPut("OrderId", purchase.getString("orderId"))
                .fluentPut("ProductId", purchase.getString("productId"));
    }

    /** The CDN file (channel id -> item list), read from the source tree relative to the working directory. */
    private JSONObject offItems() throws IOException {
        Path file = Paths.get(DATA_FILE);
        return Files.exists(file) ? JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                : null;
    }

    private String newUser(String provider, String name) {
        String userId = String.valueOf(nextUserId++);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        users.put(userId, new JSONObject().fluentPut("UserId", userId).fluentPut("Provider", provider)
                .fluentPut("DisplayName", name != null ? name : "Guest" + userId)
                .fluentPut("CreatedAtUtc", utc.format(new Date())));
        return userId;
    }

    /** A new session and token on every login; the reply is what UserInfo.parse reads. */
    private JSONObject login(String userId) {
        String sessionId = randomHex();
        sessions.put(sessionId, userId);
        return new JSONObject().fluentPutAll(users.get(userId)).fluentPut("Token", randomHex())
                .fluentPut("SessionId", sessionId);
    }

    /** The user of the cookie "ss-id=<SessionId>; X-UAId=<UserId>", which must match a live session. */
    private String sessionUser(HttpExchange ex) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        String userId = sessions.get(cookies.get("ss-id"));
        if (userId == null || !userId.equals(cookies.get("X-UAId"))) {
            throw new Fail("Unauthorized", "Not logged in or the session has expired");
        }
        return userId;
    }

    /** Sign = md5(values of all other params sorted by key, concatenated, + server key), lowercase hex. */
    private void checkSign(Map<String, String> form) {
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(form).forEach((k, v) -> sb.append(k.equals("Sign") ? "" : v));
        if (!md5(sb.append(serverKey).toString()).equals(form.get("Sign"))) {
            throw new Fail("InvalidSignature", "Sign is missing or wrong");
        }
    }

    private static String required(Map<String, String> form, String name) {
        String v = form.get(name);
        if (v == null || v.isEmpty()) throw new Fail("ArgumentNull", name + " is required");
        return v;
    }

    private static Map<String, String> parseForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        for (String pair : (in.hasNext() ? in.next() : "").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex() { return UUID.randomUUID().toString().replace("-", ""); }
}
