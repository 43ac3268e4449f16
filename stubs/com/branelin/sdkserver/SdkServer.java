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
import java.util.List;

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

    private static SdkServer running;

    private final HttpServer server;

    /** Roles reported through role/report, with the game id they came with. */
    public final List<JSONObject> reportedRoles = new ArrayList<>();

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
}
