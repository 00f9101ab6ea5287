/*
 * Part of the API server stand-in (see ApiServer): the chat paths. /api/app/get_im_usersign answers
 * the IM login's user signature for the user of the request (uid cookie or userid field): an
 * HMAC-SHA256 of the user and the expiry time under a key made when the server starts, valid for
 * 180 days, as {"error_code":0,"usersign":"...","expire":"yyyy-MM-dd HH:mm:ss"}.
 * /api/app/add_friend (to_account, action "req", add_wording) keeps the request user's friend request
 * for its receiver, one per sender, and answers {"code":0|1,"description":"..."}; the page
 * /zone/friend_request (html/page.html) lists the requests kept for the request's user.
 */
package apiserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ChatArea implements ApiServer.Area {

    static final long SIGN_VALID_MS = TimeUnit.DAYS.toMillis(180);

    private final byte[] key = new byte[32];
    /** The friend requests kept for each receiver: sender and wording, in the order they came. */
    final Map<String, List<String[]>> friendRequests = new ConcurrentHashMap<>();

    public ChatArea() {
        new SecureRandom().nextBytes(key);
    }

    @Override
    public void register(ApiServer server) {
        server.route("/api/app/get_im_usersign", this::userSign);
        server.route("/api/app/add_friend", this::addFriend);
        server.route("/zone/friend_request", this::friendRequestPage);
    }

    void addFriend(Exchange ex) throws IOException {
        String from = ex.user();
        String to = ex.field("to_account");
        String wording = ex.field("add_wording");
        JsonObject result = new JsonObject();
        result.addProperty("code", 1);
        if ("guest".equals(from)) {
            result.addProperty("description", "请先登录");
        } else if (!"req".equals(ex.field("action"))) {
            result.addProperty("description", "不支持的操作：" + ex.field("action"));
        } else if (to == null || to.isEmpty() || to.equals(from)) {
            result.addProperty("description", "不能加自己为好友");
        } else {
            List<String[]> requests = friendRequests.computeIfAbsent(to, t -> new ArrayList<>());
            synchronized (requests) {
                requests.removeIf(r -> r[0].equals(from));
                requests.add(new String[]{from, wording == null ? "" : wording});
            }
            result.addProperty("code", 0);
            result.addProperty("description", "好友请求已发送，等待对方同意");
        }
        ex.json(result);
    }

    void friendRequestPage(Exchange ex) throws IOException {
        AuthArea auth = ex.server().area(AuthArea.class);
        StringBuilder body = new StringBuilder();
        List<String[]> requests = friendRequests.getOrDefault(ex.user(), new ArrayList<>());
        synchronized (requests) {
            for (String[] r : requests) {
                body.append("<p><b>").append(Exchange.escape(auth.displayName(r[0]))).append("</b>（用户 ")
                        .append(Exchange.escape(r[0])).append("）<br>").append(Exchange.escape(r[1])).append("</p>\n");
            }
        }
        ex.page("好友请求", body.length() == 0 ? "<p>还没有好友请求。</p>" : body.toString());
    }

    void userSign(Exchange ex) throws IOException {
        String user = ex.user();
        long expire = System.currentTimeMillis() + SIGN_VALID_MS;
        JsonObject result = new JsonObject();
        result.addProperty("error_code", 0);
        result.addProperty("usersign", sign(user, expire / 1000));
        result.addProperty("expire", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(expire)));
        ex.json(result);
    }

    /** The signature of a user until the given time (seconds). */
    String sign(String user, long expireSeconds) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] digest = mac.doFinal((user + ":" + expireSeconds).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest) + "." + expireSeconds;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
