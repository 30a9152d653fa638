/*
 * Serves three paths on the JDK's HttpServer at an ephemeral loopback port, so only this machine
 * reaches it and uri() gives its address. All accounts, devices and silent-login tokens live in
 * this object's memory, and a new server starts empty. A JSON-RPC call is looked up in methods,
 * and its caller is the device whose token is in the request header, or null. Every RPC failure, a
 * parse failure included, comes back with HTTP 200 as {code, message, data}; only the silent-login
 * path answers errors with 401 or 400. Sign-up and login register the device afresh with a new
 * token, replacing its earlier registration on that account.
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import signin.FacebookLogin;
import signin.GoogleSignIn;
import sm.json.JsonCodec;

/**
 * Stand-in for the app's sync server, which can't be had: a small HTTP server on a loopback port
 * that keeps accounts, their sign-in identities and devices in memory and answers from them.
 * JSON-RPC 2.0 at /api/v1/jsonrpc ("signup", "login"; further methods plug in through
 * {@link #methods}), and the POST endpoints /api/v1/login/authenticate-only and
 * /api/v1/login/silent. Request and reply shapes are the ones the app's codecs write and read
 * (AuthRequestCodec, AccountStateCodec, DeviceStateCodec). Google and Facebook tokens are checked
 * with the sign-in stand-ins in stubs/signin.
 */
public class SyncServer {

    /** One JSON-RPC method: params as parsed JSON, and the calling device (null without a valid token). */
    public interface Method {
        Object call(Object params, Device caller) throws RpcError;
    }

    /** An error answered as {code, message, data}. */
    public static class RpcError extends Exception {
        public final int code;
        public final Object data;

        public RpcError(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    public static class Account {
        public final long id;
        public final Map<String, Object> nek;
        public final long created;
        public long modified;
        public long repositoryBuilt;
        /** authority ("email", "google", "facebook") to identity id to password hash ("" for external ones). */
        public final Map<String, Map<String, String>> identities = new HashMap<>();

        Account(long id, Map<String, Object> nek, long now) {
            this.id = id;
            this.nek = nek;
            this.created = now;
            this.modified = now;
            this.repositoryBuilt = now;
        }
    }

    public static class Device {
        public final String id;
        public final Account account;
        public final String authority;
        public final String authenticationId;
        public final long created;
        public String token;
        public long lastSynced;
        public int state;
        /** The client info the device signed in with ({platform, type, ...}). */
        public Map<String, Object> info;

        Device(String id, Account account, String authority, String authenticationId, long now) {
            this.id = id;
            this.account = account;
            this.authority = authority;
            this.authenticationId = authenticationId;
            this.created = now;
        }
    }

    public final Map<String, Method> methods = new ConcurrentHashMap<>();
    /** The sync round and the device, identity and session methods. */
    public SyncMethods syncMethods;
    public final List<Account> accounts = new ArrayList<>();
    public final List<Device> devices = new ArrayList<>();
    private final Map<String, Device> redirects = new HashMap<>();
    private final JsonCodec json = new JsonCodec(true);
    private HttpServer http;
    private long nextAccountId = 1001;

    /** Starts a server on a free loopback port. */
    public static SyncServer start() throws IOException {
        SyncServer server = new SyncServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/api/v1/jsonrpc", server::handleRpc);
        server.http.createContext("/api/v1/login/authenticate-only", server::handleAuthenticateOnly);
        server.http.createContext("/api/v1/login/silent", server::handleSilent);
        server.http.start();
        return server;
    }

    public SyncServer() {
        methods.put("signup", (params, caller) -> signUp((Map<String, Object>) params));
        methods.put("login", (params, caller) -> login((Map<String, Object>) params));
        syncMethods = SyncMethods.install(this);
    }

    public URI uri() {
        return URI.create("http://127.0.0.1:" + http.getAddress().getPort());
    }

    public void stop() {
        http.stop(0);
    }

    // ---- accounts

    /** The account holding the identity, or null. */
    public synchronized Account findAccount(String authority, String id) {
        for (Account account : accounts) {
            Map<String, String> ids = account.identities.get(authority);
            if (ids != null && ids.containsKey(id)) {
                return account;
            }
        }
        return null;
    }

    /** The device that holds the token, or null. */
    public synchronized Device findDevice(String token) {
        for (Device device : devices) {
            if (token != null && token.equals(device.token)) {
                return device;
            }
        }
        return null;
    }

    /** Makes a silent-login token for the device, answered to the app as error 550 {token}. */
    public synchronized String redirect(Device device) {
        String token = UUID.randomUUID().toString();
        redirects.put(token, device);
        return token;
    }

    synchronized Object signUp(Map<String, Object> request) throws RpcError {
        String authority = (String) request.get("authority");
        Map<String, Object> nek = (Map<String, Object>) request.get("nek");
        if (nek == null || authority == null) {
            throw new RpcError(442, "Bad fields", null);
        }
        String id = identityOf(authority, (Map<String, Object>) request.get("credentials"));
        if (findAccount(authority, id) != null) {
            throw new RpcError(441, "Already in use", null);
        }
        long now = System.currentTimeMillis();
        Account account = new Account(nextAccountId++, nek, now);
        String secret = "email".equals(authority) ? hash(id, password(request)) : "";
        if (secret == null) {
            throw new RpcError(442, "Bad fields", null);
        }
        account.identities.computeIfAbsent(authority, k -> new HashMap<>()).put(id, secret);
        accounts.add(account);
        return authResult(account, openDevice(account, authority, id, request));
    }

    synchronized Object login(Map<String, Object> request) throws RpcError {
        String authority = (String) request.get("authority");
        String id = identityOf(authority, (Map<String, Object>) request.get("credentials"));
        Account account = authenticate(authority, id, request);
        return authResult(account, openDevice(account, authority, id, request));
    }

    /**
     * Checks the credentials: 445 when no account has the identity, 444 on a wrong password (with
     * the provider to sign in with instead when the address belongs to a Google identity), 440
     * when the request names another account than the identity's.
     */
    private Account authenticate(String authority, String id, Map<String, Object> request) throws RpcError {
        Account account = findAccount(authority, id);
        if (account == null) {
            if ("email".equals(authority) && findAccount("google", id) != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("auth_suggest", "google");
                throw new RpcError(444, "Password not match", data);
            }
            throw new RpcError(445, "User not found", null);
        }
        if ("email".equals(authority)) {
            String stored = account.identities.get(authority).get(id);
            if (!stored.equals(hash(id, password(request)))) {
                throw new RpcError(444, "Password not match", null);
            }
        }
        Number requested = (Number) request.get("account");
        if (requested != null && requested.longValue() != account.id) {
            Map<String, Object> data = new HashMap<>();
            data.put("account", account.id);
            data.put("authentication_id", id);
            throw new RpcError(440, "Account not match", data);
        }
        return account;
    }

    /** The identity id the credentials stand for: the address, or the user a provider's token was issued for (443 if none). */
    private static String identityOf(String authority, Map<String, Object> credentials) throws RpcError {
        if (credentials == null) {
            throw new RpcError(442, "Bad fields", null);
        }
        String id;
        if ("email".equals(authority)) {
            id = (String) credentials.get("email");
            id = id == null ? null : id.trim().toLowerCase(Locale.US);
        } else if ("google".equals(authority)) {
            id = GoogleSignIn.tokenInfo((String) credentials.get("access_token"));
            if (id == null) throw new RpcError(443, "External auth failed", null);
        } else if ("facebook".equals(authority)) {
            id = FacebookLogin.tokenInfo((String) credentials.get("access_token"));
            if (id == null) throw new RpcError(443, "External auth failed", null);
        } else {
            throw new RpcError(442, "Bad fields", null);
        }
        if (id == null || id.isEmpty()) {
            throw new RpcError(442, "Bad fields", null);
        }
        return id;
    }

    private static String password(Map<String, Object> request) {
        return (String) ((Map<String, Object>) request.get("credentials")).get("password");
    }

    private static String hash(String id, String password) {
        if (password == null || password.isEmpty()) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((id + ':' + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the requesting device on the account (again) with a fresh device token. */
    private Device openDevice(Account account, String authority, String id, Map<String, Object> request) throws RpcError {
        Map<String, Object> info = (Map<String, Object>) request.get("device");
        String deviceId = info == null ? null : (String) info.get("id");
        if (deviceId == null) {
            throw new RpcError(442, "Bad fields", null);
        }
        devices.removeIf(d -> d.account == account && d.id.equals(deviceId));
        Device device = new Device(deviceId, account, authority, id, System.currentTimeMillis());
        device.token = UUID.randomUUID().toString();
        device.info = (Map<String, Object>) info.get("info");
        devices.add(device);
        return device;
    }

    // ---- replies in the app's codec shapes

    public static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** {account, device} as AuthResultCodec reads it. */
    public synchronized Map<String, Object> authResult(Account account, Device device) {
        Map<String, Object> result = new HashMap<>();
        result.put("account", accountState(account));
        result.put("device", deviceState(device));
        return result;
    }

    public synchronized Map<String, Object> accountState(Account account) {
        Map<String, Object> state = new HashMap<>();
        state.put("id", account.id);
        state.put("nek", account.nek);
        state.put("created", time(account.created));
        state.put("modified", time(account.modified));
        state.put("repository_built", time(account.repositoryBuilt));
        state.put("notes_count", syncMethods.count(account));
        state.put("realtime_sync_enabled", false);
        Map<String, Object> identities = new HashMap<>();
        for (String authority : new String[]{"email", "google", "facebook", "colornote"}) {
            Map<String, Object> byId = new HashMap<>();
            Map<String, String> ids = account.identities.get(authority);
            if (ids != null) {
                for (String id : ids.keySet()) {
                    Map<String, Object> identity = new HashMap<>();
                    identity.put("id", id);
                    byId.put(id, identity);
                }
            }
            identities.put(authority, byId);
        }
        state.put("identities", identities);
        return state;
    }

    public Map<String, Object> deviceState(Device device) {
        Map<String, Object> state = new HashMap<>();
        state.put("created", time(device.created));
        state.put("last_synced", time(device.lastSynced));
        state.put("state", device.state);
        Map<String, Object> authentication = new HashMap<>();
        authentication.put("authority", device.authority);
        authentication.put("id", device.authenticationId);
        state.put("authentication", authentication);
        Map<String, Object> token = new HashMap<>();
        token.put("access_token", device.token);
        state.put("token", token);
        return state;
    }

    // ---- HTTP

    private void handleRpc(HttpExchange exchange) throws IOException {
        Map<String, Object> reply = new HashMap<>();
        reply.put("jsonrpc", "2.0");
        try {
            Map<String, Object> call = (Map<String, Object>) json.parse(read(exchange));
            reply.put("id", call.get("id"));
            Method method = methods.get((String) call.get("method"));
            if (method == null) {
                throw new RpcError(-32601, "Method not found", null);
            }
            Device caller = findDevice(exchange.getRequestHeaders().getFirst("X-COLORNOTE-TOKEN-V1"));
            reply.put("result", method.call(call.get("params"), caller));
        } catch (RpcError e) {
            reply.put("error", error(e));
        } catch (Exception e) {
            reply.put("error", error(new RpcError(-32603, String.valueOf(e), null)));
        }
        write(exchange, 200, reply);
    }

    private void handleAuthenticateOnly(HttpExchange exchange) throws IOException {
        Map<String, Object> reply = new HashMap<>();
        try {
            Map<String, Object> request = (Map<String, Object>) json.parse(read(exchange));
            synchronized (this) {
                String authority = (String) request.get("authority");
                Account account = authenticate(authority, identityOf(authority, (Map<String, Object>) request.get("credentials")), request);
                reply.put("account", account.id);
            }
        } catch (RpcError e) {
            reply.put("error", error(e));
        } catch (Exception e) {
            reply.put("error", error(new RpcError(-32603, String.valueOf(e), null)));
        }
        write(exchange, 200, reply);
    }

    private void handleSilent(HttpExchange exchange) throws IOException {
        try {
            Map<String, Object> request = (Map<String, Object>) json.parse(read(exchange));
            Map<String, Object> reply;
            synchronized (this) {
                Device old = redirects.remove((String) request.get("token"));
                String authority = (String) request.get("authority");
                String id = identityOf(authority, (Map<String, Object>) request.get("credentials"));
                if (old == null || !id.equals(request.get("authid"))) {
                    throw new RpcError(446, "Auth required", null);
                }
                request.put("account", old.account.id);
                Account account = authenticate(authority, id, request);
                reply = authResult(account, openDevice(account, authority, id, request));
            }
            write(exchange, 200, reply);
        } catch (RpcError e) {
            Map<String, Object> reply = new HashMap<>();
            reply.put("error", error(e));
            write(exchange, 401, reply);
        } catch (Exception e) {
            Map<String, Object> reply = new HashMap<>();
            reply.put("error", error(new RpcError(-32603, String.valueOf(e), null)));
            write(exchange, 400, reply);
        }
    }

    private static Map<String, Object> error(RpcError e) {
        Map<String, Object> error = new HashMap<>();
        error.put("code", e.code);
        error.put("message", e.getMessage());
        if (e.data != null) {
            error.put("data", e.data);
        }
        return error;
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void write(HttpExchange exchange, int status, Map<String, Object> reply) throws IOException {
        byte[] body = json.format(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
