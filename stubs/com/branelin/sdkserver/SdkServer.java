package com.branelin.sdkserver;

import com.base.util.WebUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's server, which is the game's own server: a JDK HttpServer on 127.0.0.1,
 * started in-process by the tests and the example. Each route answers
 * {"state":{"code":..,"msg":..},"data":{..}} computed from the request and the server's state.
 */
public class SdkServer {

    public static final int OK = 0;
    public static final int SIGN_ERROR = 1001;
    public static final int BAD_REQUEST = 1002;
    public static final int NOT_LOGGED_IN = 5001;
    public static final int ACCOUNT_NOT_FOUND = 5005;
    public static final int RELOGIN_REFUSED = 5006;
    public static final int ALREADY_LINKED = 5007;

    private static SdkServer running;

    private final HttpServer server;

    /** Roles reported through role/report, with the game id they came with. */
    public final List<JSONObject> reportedRoles = new ArrayList<>();

    /** An SDK account: its links ("TYPE:id") and the token it logs in again with. */
    static class Account {
        final String accountId;
        final String reloginToken = UUID.randomUUID().toString();
        final List<String> links = new ArrayList<>();

        Account(String accountId) {
            this.accountId = accountId;
        }

        String characterId() {
            return "char-" + accountId;
        }
    }

    private final Map<String, Account> accountsByLink = new HashMap<>();
    private final Map<String, Account> accountsBySession = new HashMap<>();
    private int nextAccountId = 1;

    /** A state the server refuses a request with. */
    static class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Route {
        JSONObject answer(HttpExchange exchange, JSONObject request) throws Exception;
    }

    private SdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("account/login", new Route() {
            @Override
            public JSONObject answer(HttpExchange exchange, JSONObject request) throws Exception {
                return login(request);
            }
        });
        route("account/link", new Route() {
            @Override
            public JSONObject answer(HttpExchange exchange, JSONObject request) throws Exception {
                return link(exchange, request);
            }
        });
        route("role/report", new Route() {
            @Override
            public JSONObject answer(HttpExchange exchange, JSONObject request) throws Exception {
                return reportRole(exchange, request);
            }
        });
        server.start();
    }

    /**
     * Starts the server on the port once; later calls return the running one.
     */
    public static synchronized SdkServer start(int port) throws IOException {
        if (running == null) {
            running = new SdkServer(port);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    void route(String path, final Route route) {
        server.createContext("/" + path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject envelope = new JSONObject();
                try {
                    JSONObject data;
                    try {
                        data = route.answer(exchange, readRequest(exchange));
                        envelope.put("state", new JSONObject().put("code", OK).put("msg", "ok"));
                    } catch (Refusal refusal) {
                        data = new JSONObject();
                        envelope.put("state", new JSONObject().put("code", refusal.code).put("msg", refusal.getMessage()));
                    }
                    envelope.put("data", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] out = envelope.toString().getBytes(Charset.forName("UTF-8"));
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
    }

    /**
     * The request's JSON body; a signed body whose sign does not check is refused.
     */
    private static JSONObject readRequest(HttpExchange exchange) throws Exception {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        String text = new String(buffer.toByteArray(), Charset.forName("UTF-8")).trim();
        JSONObject request = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        if (request.has("sign") && !request.getString("sign").equals(WebUtil.encryptSHA256ReturnSign(request, "secret", "YOUR_SIGN_SECRET"))) {
            throw new Refusal(SIGN_ERROR, "sign error");
        }
        return request;
    }

    static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private synchronized JSONObject reportRole(HttpExchange exchange, JSONObject request) throws Exception {
        JSONObject role = request.optJSONObject("role");
        if (role == null) {
            throw new Refusal(BAD_REQUEST, "role missing");
        }
        reportedRoles.add(new JSONObject().put("game_id", header(exchange, "game_id")).put("role", role));
        return new JSONObject();
    }

    private static String linkKey(JSONObject linkAccount) throws Refusal {
        String type = linkAccount == null ? "" : linkAccount.optString("type");
        String id = linkAccount == null ? "" : linkAccount.optString("id");
        if (type.isEmpty() || id.isEmpty()) {
            throw new Refusal(BAD_REQUEST, "link account missing");
        }
        return type + ":" + id;
    }

    /**
     * Logs in the account of the link account: a relogin checks the account's relogin token; an
     * unknown link account gets a new account when create_account is 1, else 5005.
     */
    private synchronized JSONObject login(JSONObject request) throws Exception {
        JSONObject linkAccount = request.optJSONObject("link_account");
        String key = linkKey(linkAccount);
        JSONObject auth = linkAccount.optJSONObject("auth");
        String method = auth == null ? "" : auth.optString("method");
        JSONObject params = auth == null ? null : auth.optJSONObject("params");
        Account account = accountsByLink.get(key);
        if ("RELOGIN_AUTH".equals(method)) {
            if (account == null || params == null || !account.reloginToken.equals(params.optString("relogin_token"))) {
                throw new Refusal(RELOGIN_REFUSED, "relogin refused");
            }
        } else if (account == null) {
            if (request.optInt("create_account") != 1) {
                throw new Refusal(ACCOUNT_NOT_FOUND, "account not found");
            }
            account = new Account(String.valueOf(nextAccountId++));
            account.links.add(key);
            accountsByLink.put(key, account);
        }
        String session = UUID.randomUUID().toString();
        accountsBySession.put(session, account);
        return accountJson(account, session);
    }

    /**
     * Links the linked account to the account of the session token.
     */
    private synchronized JSONObject link(HttpExchange exchange, JSONObject request) throws Exception {
        Account account = sessionAccount(exchange);
        String key = linkKey(request.optJSONObject("linked_account"));
        Account owner = accountsByLink.get(key);
        if (owner != null && owner != account) {
            throw new Refusal(ALREADY_LINKED, "linked to another account");
        }
        if (owner == null) {
            account.links.add(key);
            accountsByLink.put(key, account);
        }
        return accountJson(account, header(exchange, "session-token"));
    }

    Account sessionAccount(HttpExchange exchange) throws Refusal {
        String session = header(exchange, "session-token");
        Account account = session == null ? null : accountsBySession.get(session);
        if (account == null) {
            throw new Refusal(NOT_LOGGED_IN, "not logged in");
        }
        return account;
    }

    private static JSONObject accountJson(Account account, String session) throws Exception {
        JSONArray links = new JSONArray();
        for (String link : account.links) {
            int colon = link.indexOf(':');
            links.put(new JSONObject().put("type", link.substring(0, colon)).put("id", link.substring(colon + 1)));
        }
        String first = account.links.get(0);
        int colon = first.indexOf(':');
        return new JSONObject()
                .put("account_id", account.accountId)
                .put("session_token", session)
                .put("access_token", UUID.randomUUID().toString())
                .put("character_id", account.characterId())
                .put("link_accounts", links)
                .put("relogin_account", new JSONObject()
                        .put("type", first.substring(0, colon))
                        .put("account_id", first.substring(colon + 1))
                        .put("relogin_token", account.reloginToken));
    }
}
