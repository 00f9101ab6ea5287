/*
 * Part of the API server stand-in (see ApiServer): the sign-in and partner pages (/auth/...) and
 * the order page of partner payment (/sdk/...). A plain stand-in: the login form keeps users in
 * memory and starts the web session, the sessionid cookie, whose value here is the user id (the page's
 * login status hands it to the app, whose requests carry it back; see Exchange.user); a partner binding, whose signature can't be checked here, is
 * refused; an order can't be paid here, so paying always answers unpaid.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AuthArea implements ApiServer.Area {

    /** User id by phone number. */
    final Map<String, String> users = new ConcurrentHashMap<>();
    /** Names by user id. */
    final Map<String, String> names = new ConcurrentHashMap<>();
    /** Scan-login tokens confirmed, with the user who confirmed them. */
    final Map<String, String> confirmedTokens = new ConcurrentHashMap<>();
    private final AtomicLong nextUid = new AtomicLong(10001);

    /** The name a user shows under: the one given at sign-in, else "用户<id>". */
    String displayName(String user) {
        return names.getOrDefault(user, "用户" + user);
    }

    @Override
    public void register(ApiServer server) {
        server.route("/auth/loginpage", ex -> ex.page("登录", loginForm("")));
        server.route("/auth/login", this::login);
        server.route("/auth/user", this::user);
        server.route("/auth/to_binding", this::binding);
        server.route("/auth/token_fire", this::tokenFire);
        server.route("/sdk/confirm_order/", this::confirmOrder);
        server.route("/sdk/pay", ex -> ex.page("支付", "<p>支付未完成：这里不能付款。</p>"
                + "<p>订单 " + Exchange.escape(ex.field("product_id")) + " 仍为未支付。</p>"));
    }

    static String loginForm(String message) {
        return (message.isEmpty() ? "" : "<p>" + Exchange.escape(message) + "</p>\n")
                + "<form method=\"post\" action=\"/auth/login\">\n"
                + "<input name=\"phone\" type=\"tel\" placeholder=\"手机号\">\n"
                + "<input name=\"name\" placeholder=\"昵称（选填）\">\n"
                + "<button type=\"submit\">登录</button>\n</form>";
    }

    void login(Exchange ex) throws IOException {
        String phone = ex.field("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            ex.page("登录", loginForm("请输入 11 位手机号"));
            return;
        }
        String uid = users.computeIfAbsent(phone, p -> String.valueOf(nextUid.getAndIncrement()));
        String name = ex.field("name");
        if (name != null && !name.trim().isEmpty()) names.put(uid, name.trim());
        ex.setHeader("Set-Cookie", "sessionid=" + uid + "; Path=/");
        ex.page("登录成功", "<p>欢迎，" + Exchange.escape(names.getOrDefault(uid, phone)) + "（用户 " + uid + "）</p>");
    }

    /** The user of a web session (a session names its user id here); null for none. */
    static String sessionUser(String session) {
        return session != null && session.matches("\\d+") ? session : null;
    }

    void user(Exchange ex) throws IOException {
        String uid = ex.user();
        if ("guest".equals(uid)) {
            ex.page("账户", "<p>还没有登录。</p><p><a href=\"/auth/loginpage\">去登录</a></p>");
            return;
        }
        String phone = "";
        for (Map.Entry<String, String> e : users.entrySet()) {
            if (e.getValue().equals(uid)) phone = e.getKey();
        }
        ex.page("账户", "<p>用户 " + Exchange.escape(uid) + " " + Exchange.escape(names.getOrDefault(uid, "")) + "</p>"
                + (phone.isEmpty() ? "" : "<p>手机 " + phone.substring(0, 3) + "****" + phone.substring(7) + "</p>"));
    }

    /** A partner account binding: all its fields and a signature are needed, and the signature can't be checked here. */
    void binding(Exchange ex) throws IOException {
        boolean cityForm = has(ex, "cityId") && has(ex, "userId") && has(ex, "roleType") && has(ex, "cpId");
        boolean tokenForm = has(ex, "user") && has(ex, "token") && has(ex, "app_token");
        if (!cityForm && !tokenForm || !has(ex, "sign")) {
            ex.page("账号绑定", "<p>绑定失败：参数不完整。</p>");
            return;
        }
        ex.page("账号绑定", "<p>绑定失败：合作方签名无法验证，请从合作方应用重新进入。</p>");
    }

    void tokenFire(Exchange ex) throws IOException {
        String action = ex.query("action");
        String token = ex.query("token");
        JsonObject result = new JsonObject();
        if (action == null || !action.endsWith("_login") || token == null || token.isEmpty()) {
            result.addProperty("retcode", "FAIL");
            result.addProperty("description", "二维码无效");
        } else if ("guest".equals(ex.user())) {
            result.addProperty("retcode", "FAIL");
            result.addProperty("description", "请先登录");
        } else if (confirmedTokens.putIfAbsent(token, ex.user()) != null) {
            result.addProperty("retcode", "FAIL");
            result.addProperty("description", "二维码已使用");
        } else {
            result.addProperty("retcode", "SUCC");
            result.addProperty("description", "已确认登录");
        }
        ex.json(result);
    }

    void confirmOrder(Exchange ex) throws IOException {
        String productId = ex.path().substring("/sdk/confirm_order/".length());
        JsonElement product = ex.server().readJson("products.json").getAsJsonObject().get(productId);
        if (product == null) {
            ex.page("确认订单", "<p>商品不存在：" + Exchange.escape(productId) + "</p>");
            return;
        }
        JsonObject p = product.getAsJsonObject();
        ex.page("确认订单", "<p>" + Exchange.escape(p.get("name").getAsString()) + "</p>\n<p>"
                + Exchange.escape(p.get("desc").getAsString()) + "</p>\n<p>价格：￥" + Exchange.escape(p.get("price").getAsString())
                + "</p>\n<form method=\"post\" action=\"/sdk/pay\"><input type=\"hidden\" name=\"product_id\" value=\""
                + Exchange.escape(productId) + "\"><button type=\"submit\">支付</button></form>");
    }

    private static boolean has(Exchange ex, String name) {
        String v = ex.query(name);
        return v != null && !v.isEmpty() && !"null".equals(v);
    }
}
