package com.branelin.sdkserver;

import com.base.util.WebUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.config.SDKConfigManager;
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
    public static final int NOT_PAID_YET = 1022;
    public static final int ORDER_NOT_FOUND = 1404;

    static final long SUBSCRIPTION_SECONDS = 30L * 24 * 3600;

    private static SdkServer running;

    private final HttpServer server;

    /** Roles reported through role/report, with the game id they came with. */
    public final List<JSONObject> reportedRoles = new ArrayList<>();

    /**
     * An SDK account: its links ({"type","id"}, the first the one it was made with) and the token
     * it logs in again with.
     */
    static class Account {
        final String accountId;
        final String reloginToken = UUID.randomUUID().toString();
        final JSONArray links = new JSONArray();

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

    /** An order made when the methods are asked for; paid when a receipt names it. */
    static class Order {
        final String gameOrderId;
        final String characterId;
        final JSONObject item;
        boolean paid;
        boolean consumed;
        long validTime;
        long invalidTime;

        Order(String gameOrderId, String characterId, JSONObject item) {
            this.gameOrderId = gameOrderId;
            this.characterId = characterId;
            this.item = item;
        }

        boolean isSubscription() {
            return "1".equals(item.optString("type"));
        }
    }

    private final Map<String, Order> orders = new HashMap<>();
    private int nextOrderId = 1;

    /** The secret the purchased-items answer is signed with. */
    public String signSecret = "YOUR_SIGN_SECRET";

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
        route("account/login", (exchange, request) -> login(request));
        route("account/link", (exchange, request) -> link(exchange, request));
        route("purchase/catalog", (exchange, request) -> new JSONObject().put("items", catalog()));
        route("purchase/payment_methods", (exchange, request) -> paymentMethods(exchange, request));
        route("purchase/payment_params", (exchange, request) -> paymentParams(request));
        route("purchase/purchased_items", true, (exchange, request) -> purchasedItems(request));
        route("purchase/consume", (exchange, request) -> consume(request));
        route("purchase/verify", (exchange, request) -> verify(request));
        route("role/report", (exchange, request) -> reportRole(exchange, request));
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

    void route(String path, Route route) {
        route(path, false, route);
    }

    /**
     * signed: the answer's data carries the sign of the whole answer, made as WebUtil checks it.
     */
    void route(String path, final boolean signed, final Route route) {
        server.createContext("/" + path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!sdkSetting(SDKConfigManager.ConfigName.KEY_GAMEID).equals(header(exchange, "game_id"))) {
                    // not this game's request
                    exchange.sendResponseHeaders(403, -1);
                    exchange.close();
                    return;
                }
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
                    if (signed) {
                        data.put("sign", WebUtil.encryptSHA256ReturnSign(envelope, "secret", signSecret));
                    }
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
        String text = readText(exchange.getRequestBody()).trim();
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
            account.links.put(linkAccount);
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
        JSONObject linkedAccount = request.optJSONObject("linked_account");
        String key = linkKey(linkedAccount);
        Account owner = accountsByLink.get(key);
        if (owner != null && owner != account) {
            throw new Refusal(ALREADY_LINKED, "linked to another account");
        }
        if (owner == null) {
            account.links.put(linkedAccount);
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
        for (int i = 0; i < account.links.length(); i++) {
            JSONObject link = account.links.getJSONObject(i);
            links.put(new JSONObject().put("type", link.getString("type")).put("id", link.getString("id")));
        }
        JSONObject first = links.getJSONObject(0);
        return new JSONObject()
                .put("account_id", account.accountId)
                .put("session_token", session)
                .put("access_token", UUID.randomUUID().toString())
                .put("character_id", account.characterId())
                .put("link_accounts", links)
                .put("relogin_account", new JSONObject()
                        .put("type", first.getString("type"))
                        .put("account_id", first.getString("id"))
                        .put("relogin_token", account.reloginToken));
    }

    /**
     * The game's own settings, read from the SDK's sdkinfo.res.
     */
    static String sdkSetting(SDKConfigManager.ConfigName name) {
        return SDKConfigManager.getString(name, BranelinSDKEvents.getContextHolder());
    }

    /**
     * The catalog, from catalog.json beside this class.
     */
    static JSONArray catalog() throws Exception {
        return new JSONObject(readText(SdkServer.class.getResourceAsStream("catalog.json"))).getJSONArray("items");
    }

    /** All of a stream as UTF-8 text; the stream is closed. */
    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return new String(buffer.toByteArray(), Charset.forName("UTF-8"));
    }

    static JSONObject catalogItem(String itemId) throws Exception {
        JSONArray items = catalog();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(itemId)) {
                return items.getJSONObject(i);
            }
        }
        throw new Refusal(BAD_REQUEST, "unknown item " + itemId);
    }

    /**
     * Makes an order for the character and offers the methods of the game's distributor.
     */
    private synchronized JSONObject paymentMethods(HttpExchange exchange, JSONObject request) throws Exception {
        JSONObject item = catalogItem(request.getJSONObject("item").getString("id"));
        JSONObject character = request.optJSONObject("character_info");
        String characterId = character == null ? "" : character.optString("character_id");
        if (characterId.isEmpty()) {
            characterId = sessionAccount(exchange).characterId();
        }
        String[] types;
        switch (sdkSetting(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR)) {
            case "GOOGLE_PLAY":
                types = new String[]{"GOOGLE_PLAY_STORE"};
                break;
            case "CHN_ANDROID":
                types = new String[]{"ALI_PAY", "WECHAT_PAY"};
                break;
            case "OPPO":
                types = new String[]{"OPPO_PAY"};
                break;
            case "VIVO":
                types = new String[]{"VIVO_PAY"};
                break;
            default:
                throw new Refusal(BAD_REQUEST, "no payment method for the distributor");
        }
        Order order = new Order("GO" + (nextOrderId++), characterId, item);
        orders.put(order.gameOrderId, order);
        JSONArray methods = new JSONArray();
        for (String type : types) {
            methods.put(new JSONObject().put("type", type)
                    .put("store_item_id", type.equals("GOOGLE_PLAY_STORE") ? "store." + item.getString("id") : "")
                    .put("payload", type)
                    .put("price", item.getLong("price"))
                    .put("currency", item.getString("currency")));
        }
        return new JSONObject().put("game_order_id", order.gameOrderId).put("payment_methods", methods);
    }

    Order order(String gameOrderId) throws Refusal {
        Order order = orders.get(gameOrderId);
        if (order == null) {
            throw new Refusal(ORDER_NOT_FOUND, "order not found");
        }
        return order;
    }

    /**
     * The order's params for the store; OPPO and vivo get their own fields.
     */
    private synchronized JSONObject paymentParams(JSONObject request) throws Exception {
        Order order = order(request.optString("game_order_id"));
        JSONObject params = new JSONObject()
                .put("game_order_id", order.gameOrderId)
                .put("product_id", order.item.getString("id"))
                .put("price", String.valueOf(order.item.getLong("price")))
                .put("currency", order.item.getString("currency"));
        String distributor = sdkSetting(SDKConfigManager.ConfigName.KEY_DISTRIBUTOR);
        if (distributor.equals("OPPO") || distributor.equals("VIVO")) {
            params.put("amount", order.item.getInt("price"));
        }
        if (distributor.equals("OPPO")) {
            params.put("product_name", order.item.getString("display_name"));
        } else if (distributor.equals("VIVO")) {
            params.put("vivo_signature", WebUtil.encryptSHA256ReturnSign(params, "secret", signSecret));
        }
        return params;
    }

    /**
     * Marks the order paid now; a subscription runs for 30 days from now.
     */
    public synchronized void markPaid(String gameOrderId) throws Refusal {
        Order order = order(gameOrderId);
        order.paid = true;
        order.validTime = System.currentTimeMillis() / 1000L;
        order.invalidTime = order.validTime + SUBSCRIPTION_SECONDS;
    }

    /**
     * The character's paid orders: consumables with their consume state, subscriptions with their
     * times and state (1 while valid).
     */
    private synchronized JSONObject purchasedItems(JSONObject request) throws Exception {
        String characterId = request.optString("character_id");
        JSONArray consumables = new JSONArray();
        JSONArray subscriptions = new JSONArray();
        long now = System.currentTimeMillis() / 1000L;
        for (Order order : orders.values()) {
            if (!order.paid || !order.characterId.equals(characterId)) {
                continue;
            }
            JSONObject item = new JSONObject().put("game_order_id", order.gameOrderId).put("item_id", order.item.getString("id"));
            if (order.isSubscription()) {
                subscriptions.put(item.put("valid_time", order.validTime).put("invalid_time", order.invalidTime)
                        .put("state", now < order.invalidTime ? 1 : 0));
            } else {
                consumables.put(item.put("consume_state", order.consumed ? 1 : 0));
            }
        }
        return new JSONObject().put("consumable_items", consumables).put("subscriptions", subscriptions);
    }

    /**
     * Consumes a paid consumable; an order not paid yet answers 1022, for the SDK to ask again.
     */
    private synchronized JSONObject consume(JSONObject request) throws Exception {
        Order order = order(request.optString("game_order_id"));
        if (order.isSubscription()) {
            throw new Refusal(BAD_REQUEST, "a subscription is not consumed");
        }
        if (!order.paid) {
            throw new Refusal(NOT_PAID_YET, "order not paid yet");
        }
        order.consumed = true;
        return new JSONObject();
    }

    /**
     * Marks the order paid when the store's receipt names it.
     */
    private synchronized JSONObject verify(JSONObject request) throws Exception {
        String gameOrderId = request.optString("game_order_id");
        JSONObject receipt = request.optJSONObject("receipt");
        if (receipt == null || !gameOrderId.equals(receipt.optString("order_id"))) {
            throw new Refusal(BAD_REQUEST, "the receipt does not name the order");
        }
        if (!order(gameOrderId).paid) {
            markPaid(gameOrderId);
        }
        return new JSONObject().put("game_order_id", gameOrderId);
    }

    /**
     * Ends a subscription now, as when the player cancels it at the store.
     */
    public synchronized void expireSubscription(String gameOrderId) throws Refusal {
        order(gameOrderId).invalidTime = System.currentTimeMillis() / 1000L - 1;
    }
}
