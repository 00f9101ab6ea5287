/*
 * Part of the API server stand-in (see ApiServer): the shell's JSON paths under /api/app, /vschool
 * and /appnative. Posts (likes, favourites, shares, comments) keep their counts in memory and
 * post_info reads them back; reports (download, upload error, logs, grade, tools, click times) are
 * stored per path; book tokens are always refused, as a licence server here must.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppApiArea implements ApiServer.Area {

    /** Shares one user may count per post and day. */
    static final int SHARES_PER_DAY = 3;

    /** One post (a photo or diary entry) and what users did to it. */
    static class Post {
        final Set<String> praisers = new HashSet<>();
        final Set<String> favourers = new HashSet<>();
        final Map<String, Integer> sharesToday = new ConcurrentHashMap<>();
        int shares;
        final List<JsonObject> comments = new ArrayList<>();
    }

    final Map<String, Post> posts = new ConcurrentHashMap<>();
    /** Reports by path, in the order they came. */
    final Map<String, List<JsonElement>> reports = new ConcurrentHashMap<>();
    /** The day (yyyy-MM-dd) each user last drew the daily lottery. */
    final Map<String, String> lotteryDays = new ConcurrentHashMap<>();
    /** Every day (yyyy-MM-dd) each user signed in, that is drew the lottery. */
    final Map<String, Set<String>> signDays = new ConcurrentHashMap<>();

    @Override
    public void register(ApiServer server) {
        server.route("/api/app/check_tokens", this::checkTokens);
        server.route("/api/app/post_operate", this::postOperate);
        server.route("/api/app/post_info", this::postInfo);
        server.route("/api/app/post_comment", this::postComment);
        server.route("/api/app/delete_picture", ex -> {
            boolean deleted = DiaryArea.of(ex.server()).delete(ex.field("picture_id"), ex.user());
            JsonObject result = new JsonObject();
            result.addProperty("retcode", deleted ? "SUCC" : "FAIL");
            result.addProperty("description", deleted ? "已删除" : "图片不存在或不属于你");
            ex.json(result);
        });
        server.route("/vschool/get_oss_utoken", ex -> ex.json(ossToken(ex, ex.field("objectKey"))));
        server.route("/appnative/plottery", this::lottery);
        server.route("/appnative/psign", this::signInfo);
        server.route("/appnative/tools", ex -> ex.json(ex.server().readJson("tools.json")));
        for (String path : new String[]{"/api/app/download_notify", "/api/app/oss_upload_error", "/vschool/save_log",
                "/appnative/report_grade", "/appnative/report_tools", "/appnative/pme/clicktime", "/api/app/tape/statistical"}) {
            server.route(path, this::report);
        }
    }

    /** No book token is handed out here: each asked-for object gets a refusal. */
    void checkTokens(Exchange ex) throws IOException {
        JsonObject request = ex.jsonObject();
        JsonArray answer = new JsonArray();
        if (request.has("token") && request.get("token").isJsonArray()) {
            for (JsonElement e : request.getAsJsonArray("token")) {
                JsonObject asked = e.getAsJsonObject();
                JsonObject token = new JsonObject();
                token.add("object_id", asked.get("object_id"));
                token.add("type", asked.get("type"));
                token.addProperty("errcode", 1);
                token.addProperty("errmsg", "未购买");
                answer.add(token);
            }
        }
        JsonObject result = new JsonObject();
        result.add("token", answer);
        ex.json(result);
    }

    void postOperate(Exchange ex) throws IOException {
        String objectId = ex.field("object_id");
        String action = ex.field("action");
        JsonObject result = new JsonObject();
        if (objectId == null || objectId.isEmpty()) {
            result.addProperty("retcode", "FAIL");
            result.addProperty("description", "缺少 object_id");
            ex.json(result);
            return;
        }
        String user = ex.user();
        Post post = post(objectId);
        synchronized (post) {
            if ("praise".equals(action)) {
                result.addProperty("retcode", post.praisers.add(user) ? "SUCC" : "REPEAT");
                result.addProperty("count_praise", post.praisers.size());
            } else if ("favorite".equals(action)) {
                boolean added = post.favourers.add(user);
                if (!added) post.favourers.remove(user);
                result.addProperty("retcode", added ? "FAVORITE" : "UNFAVORITE");
                result.addProperty("count_praise", post.favourers.size());
            } else if ("share".equals(action) || "showShare".equals(action)) {
                String key = user + "/" + today();
                int count = post.sharesToday.getOrDefault(key, 0);
                if (count >= SHARES_PER_DAY) {
                    result.addProperty("retcode", "FAIL");
                    result.addProperty("errcode", 1);
                    result.addProperty("description", "今天分享次数已用完");
                } else {
                    post.sharesToday.put(key, count + 1);
                    post.shares++;
                    result.addProperty("retcode", "SUCC");
                }
                result.addProperty("count_share", post.shares);
            } else {
                result.addProperty("retcode", "FAIL");
                result.addProperty("description", "未知操作: " + action);
            }
        }
        ex.json(result);
    }

    /** The share texts and the bar of counts of a post, for the user asking. */
    void postInfo(Exchange ex) throws IOException {
        String objectId = ex.field("object_id");
        JsonObject result = new JsonObject();
        if (objectId == null || objectId.isEmpty()) {
            result.addProperty("error_code", 1);
            result.addProperty("error_desc", "缺少 object_id");
            ex.json(result);
            return;
        }
        String user = ex.user();
        String objectType = ex.field("object_type");
        if (objectType == null) objectType = "diary";
        Post post = post(objectId);
        synchronized (post) {
            result.addProperty("error_code", 0);
            String content = post.comments.isEmpty() ? "" : post.comments.get(post.comments.size() - 1).get("comment").getAsString();
            result.addProperty("post_content", content);
            result.addProperty("post_url", ex.url("/diary/post?object_id=" + objectId));
            result.addProperty("share_title", "分享作品 " + objectId);
            result.addProperty("share_friend", "来看看我的作品");
            result.addProperty("share_content", "已有 " + post.praisers.size() + " 人点赞");
            JsonArray bar = new JsonArray();
            bar.add(button("comments", post.comments.size(), false, false, objectType));
            bar.add(button("likes", post.praisers.size(), post.praisers.contains(user), false, objectType));
            bar.add(button("favs", post.favourers.size(), false, post.favourers.contains(user), objectType));
            bar.add(button("shares", post.shares, false, false, objectType));
            result.add("status_bar", bar);
        }
        ex.json(result);
    }

    void postComment(Exchange ex) throws IOException {
        String objectId = ex.field("object_id");
        String comment = ex.field("comment");
        JsonObject result = new JsonObject();
        if (objectId == null || objectId.isEmpty() || comment == null || comment.trim().length() < 5) {
            result.addProperty("error_code", 1);
            result.addProperty("description", "评论最少 5 个字");
        } else {
            JsonObject stored = new JsonObject();
            stored.addProperty("user", ex.user());
            stored.addProperty("comment", comment);
            stored.addProperty("object_subtype", ex.field("object_subtype"));
            stored.addProperty("time", System.currentTimeMillis() / 1000);
            Post post = post(objectId);
            synchronized (post) {
                post.comments.add(stored);
            }
            result.addProperty("error_code", 0);
        }
        ex.json(result);
    }

    /** A temporary upload grant for the object key asked for, valid one hour. */
    static JsonObject ossToken(Exchange ex, String objectKey) throws IOException {
        JsonObject token = new JsonObject();
        if (objectKey == null || objectKey.isEmpty()) {
            token.addProperty("errcode", -1);
            return token;
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        token.addProperty("errcode", 0);
        token.addProperty("endpoint", ex.baseUrl() + "/oss");
        token.addProperty("bucketName", "jalrorix");
        token.addProperty("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        token.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("SecurityToken", UUID.randomUUID().toString());
        token.addProperty("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
        token.addProperty("objectKey", objectKey + "/" + ex.user());
        return token;
    }

    /** The daily lottery: the first call of a day draws for the user, later calls tell it was drawn. */
    void lottery(Exchange ex) throws IOException {
        String user = ex.user();
        String day = today();
        boolean drawn = day.equals(lotteryDays.put(user, day));
        signDays.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet()).add(day);
        JsonObject info = new JsonObject();
        info.addProperty("lottery_status", drawn);
        info.addProperty("status", !drawn);
        info.addProperty("id", user + "-" + day);
        if (!drawn) {
            int reward = 1 + Math.abs((user + day).hashCode()) % 5;
            info.addProperty("rewardnum", reward);
            info.addProperty("title", "签到成功，获得 " + reward + " 个福筒");
            info.addProperty("subtitle", "明天再来签到");
            info.addProperty("usernum", String.valueOf(reward));
            info.addProperty("coupontype", "1");
            info.addProperty("rewardtype", 4);
        }
        ex.json(info);
    }

    /** The sign-in card of the asking user: signed today or not, days in all (four digits), days in a row, signers today. */
    void signInfo(Exchange ex) throws IOException {
        String user = ex.user();
        Set<String> days = signDays.getOrDefault(user, Collections.emptySet());
        int streak = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (long t = System.currentTimeMillis(); days.contains(format.format(new Date(t))); t -= 24 * 3600 * 1000L) streak++;
        int signers = 0;
        for (String day : lotteryDays.values()) if (day.equals(today())) signers++;
        JsonObject info = new JsonObject();
        info.addProperty("isLogin", !"guest".equals(user));
        info.addProperty("sign_status", days.contains(today()));
        info.addProperty("status", true);
        info.addProperty("error_code", "0");
        info.addProperty("totaldays", String.format(Locale.US, "%04d", days.size()));
        info.addProperty("ctotaldays", streak);
        info.addProperty("usernum", String.valueOf(signers));
        info.addProperty("title", "每日签到");
        info.addProperty("subtitle", "登录后签到");
        ex.json(info);
    }

    /** Keeps what the app reports (JSON, form or query) under its path. */
    void report(Exchange ex) throws IOException {
        JsonElement body = ex.json();
        if (body.isJsonNull()) {
            JsonObject fields = new JsonObject();
            for (Map.Entry<String, String> q : ex.query().entrySet()) fields.addProperty(q.getKey(), q.getValue());
            if (ex.contentType().startsWith("application/x-www-form-urlencoded")) {
                for (Map.Entry<String, String> f : Exchange.parseForm(new String(ex.body(), "UTF-8")).entrySet()) {
                    fields.addProperty(f.getKey(), f.getValue());
                }
            }
            body = fields;
        }
        List<JsonElement> list = reports.computeIfAbsent(ex.path(), k -> Collections.synchronizedList(new ArrayList<>()));
        list.add(body);
        JsonObject result = new JsonObject();
        result.addProperty("errcode", 0);
        result.addProperty("errmsg", "ok");
        result.addProperty("count", list.size());
        ex.json(result);
    }

    Post post(String objectId) {
        return posts.computeIfAbsent(objectId, k -> new Post());
    }

    static JsonObject button(String name, int count, boolean like, boolean fav, String objectType) {
        JsonObject b = new JsonObject();
        b.addProperty("name", name);
        b.addProperty("count", count);
        b.addProperty("is_like", like);
        b.addProperty("is_fav", fav);
        b.addProperty("object_type", objectType);
        b.addProperty("fav_type", objectType);
        return b;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
