// Stand-in for the game's server, which can't be had: a small HTTP server on this machine, at the address of
// ApiConstants.BASE_URL, keeping its users and orders in memory. It answers each URL of ApiConstants the way
// the app reads it: CommonBean JSON {code, msg, data}, sent as Base64 of its text (the H5 page as plain HTML).
package stubs;

import com.google.gson.Gson;
import com.pelraria.business.ApiConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class GameServer {

    /** Coins of each day of the daily sign-in. */
    static final List<Integer> SIGN_IN_COINS = Arrays.asList(10, 20, 30, 40, 50, 60, 100);

    static final class User {
        final String uid;
        final String nickname;
        final String token = UUID.randomUUID().toString();
        int gold;

        User(String uid, String nickname) {
            this.uid = uid;
            this.nickname = nickname;
        }
    }

    static final class Order {
        final String id;
        final User user;
        final String productId;
        final int gold;
        String payment;
        String purchaseToken;

        Order(String id, User user, String productId, int gold) {
            this.id = id;
            this.user = user;
            this.productId = productId;
            this.gold = gold;
        }
    }

    private static HttpServer server;
    private static final Map<String, User> usersByToken = new HashMap<>();
    private static final Map<String, User> usersByUid = new HashMap<>();
    private static final Map<String, List<String>> boundAccounts = new HashMap<>();
    private static final Map<String, Order> orders = new HashMap<>();
    /** The statistics received, in order. */
    public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

    public static synchronized void start() throws IOException {
        if (server != null) return;
        URI base = URI.create(ApiConstants.BASE_URL);
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext(base.getPath(), GameServer::handle);
        server.start();
    }

    /** Forgets every user, binding, order and report. */
    public static synchronized void reset() {
        usersByToken.clear();
        usersByUid.clear();
        boundAccounts.clear();
        orders.clear();
        reports.clear();
    }

    /** Binds game accounts to a Huawei account's openId. */
    public static synchronized void bind(String openId, String... accounts) {
        boundAccounts.put(openId, Arrays.asList(accounts));
    }

    /** The gold of the user that holds the login token, or -1 for none. */
    public static synchronized int gold(String token) {
        User user = usersByToken.get(token);
        return user == null ? -1 : user.gold;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(URI.create(ApiConstants.BASE_URL).getPath().length());
        Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Object reply;
        synchronized (GameServer.class) {
            reply = answer(path, params);
        }
        byte[] body = (reply instanceof String ? (String) reply
                : Base64.getEncoder().encodeToString(new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8)))
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static Object answer(String path, Map<String, String> p) {
        if (path.startsWith("h5/")) return "<html><body><h1>看图猜成语</h1></body></html>";
        switch (path) {
            case "api/report":
                reports.add(p);
                return ok(null);
            case "api/union/login": {
                String uid = p.getOrDefault("openId", "");
                String openId = new String(Base64.getDecoder().decode(uid), StandardCharsets.UTF_8);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("flag", usersByUid.containsKey(uid) ? 1 : 0);
                data.put("accid_arr", boundAccounts.getOrDefault(openId, Collections.emptyList()));
                return ok(data);
            }
            case "api/user/login": {
                String uid = p.getOrDefault("uid", "");
                if (uid.isEmpty()) return fail(1001, "登录失败：缺少账号");
                User user = usersByUid.computeIfAbsent(uid, id -> new User(id, p.getOrDefault("nickname", "")));
                usersByToken.put(user.token, user);
                return ok(Map.of("lt", user.token, "nickname", user.nickname));
            }
            default:
                break;
        }
        User user = usersByToken.get(p.get("lt"));
        if (user == null) return fail(401, "请先登录");
        switch (path) {
            case "api/signin/config":
                return ok(Map.of("coinConfig", SIGN_IN_COINS));
            case "api/user/gold":
                return ok(Map.of("gold", user.gold));
            case "api/share/url":
                return ok(Map.of("url", ApiConstants.BASE_URL + "h5/share.html?from=" + p.get("from") + "&qid=" + p.get("qid")
                        + "&uid=" + Base64.getUrlEncoder().withoutPadding().encodeToString(user.uid.getBytes(StandardCharsets.UTF_8))));
            case "api/order/create": {
                int item;
                try {
                    item = Integer.parseInt(p.getOrDefault("id", ""));
                } catch (NumberFormatException e) {
                    item = 0;
                }
                if (item <= 0) return fail(1002, "商品不存在");
                Order order = new Order("O" + (orders.size() + 1), user, "ccy_gold_" + item, item * 10);
                orders.put(order.id, order);
                return ok(Map.of("order_id", order.id, "huawei_id", order.productId));
            }
            case "api/order/pay": {
                Order order = orders.get(p.get("order_id"));
                if (order == null || order.user != user) return fail(1003, "订单不存在");
                order.payment = p.get("payment");
                return ok(Map.of("order_id", order.id));
            }
            case "api/order/hw_check": {
                Order order = orders.get(p.get("order_id"));
                String token = p.getOrDefault("purchase_token", "");
                boolean valid = order != null && order.user == user && "HUAWEIPAY".equals(order.payment)
                        && order.productId.equals(p.get("huawei_id")) && !token.isEmpty()
                        && (order.purchaseToken == null || order.purchaseToken.equals(token));
                if (!valid) return fail(1004, "订单校验失败");
                if (order.purchaseToken == null) {
                    order.purchaseToken = token;
                    user.gold += order.gold;
                }
                return ok(Map.of("order_id", order.id, "gold", String.valueOf(user.gold)));
            }
            default:
                return fail(404, "unknown " + path);
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> bean = fail(0, "ok");
        bean.put("data", data);
        return bean;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("code", code);
        bean.put("msg", msg);
        return bean;
    }

    private GameServer() {
    }
}
