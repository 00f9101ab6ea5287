/*
 * Part of the API server stand-in (see ApiServer): the shell's JSON paths under /api/app, /vschool
 * and /appnative. Posts (likes, favourites, shares, comments) keep their counts in memory and
 * post_info reads them back; reports (download, upload error, logs, grade, tools, click times) are
 * stored per path, and the tools a user reported lead that user's tool catalogue (/appnative/tools);
 * book tokens are always refused, as a licence server here must. The OSS upload grants it hands out
 * name the bucket of this stand-in: a second loopback server (reached by the host name "localhost", as
 * the OSS client signs a bucket's own host and sends no Host for an IP address) that keeps each object
 * PUT with a granted access key.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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

public class AppApiArea implements ApiServer.Area, AutoCloseable {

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
    /** The tools each user last reported as chosen (report_tools), in their order. */
    final Map<String, JsonArray> chosenTools = new ConcurrentHashMap<>();
    /** The objects uploaded to the bucket, by object key. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** The access key ids of the upload grants handed out, with their expiry (ms). */
    final Map<String, Long> accessKeys = new ConcurrentHashMap<>();
    private ApiServer server;
    private HttpServer bucket;

    @Override
    public void register(ApiServer server) {
        this.server = server;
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
        server.route("/appnative/tools", this::tools);
        server.route("/appnative/report_tools", ex -> {
            JsonElement tools = ex.jsonObject().get("tools");
            if (tools != null && tools.isJsonArray()) chosenTools.put(ex.user(), tools.getAsJsonArray());
            report(ex);
        });
        for (String path : new String[]{"/api/app/download_notify", "/api/app/oss_upload_error", "/vschool/save_log",
                "/appnative/report_grade", "/appnative/pme/clicktime", "/api/app/tape/statistical"}) {
            server.route(path, this::report);
        }
    }

    /**
     * The tool catalogue of tools.json; for a user who reported a choice, its first category (the chosen tools)
     * holds the catalogue's entries of the reported tools in their order, and each tool of the other categories
     * is shown as chosen (display 1) or not.
     */
    void tools(Exchange ex) throws IOException {
        JsonObject catalog = ex.server().readJson("tools.json").getAsJsonObject();
        JsonArray reported = chosenTools.get(ex.user());
        if (reported != null) {
            JsonArray categories = catalog.getAsJsonArray("data");
            Map<String, JsonObject> byId = new java.util.HashMap<>();
            List<String> chosen = new ArrayList<>();
            for (JsonElement t : reported) chosen.add(t.getAsJsonObject().get("id").getAsString());
            for (int i = 1; i < categories.size(); i++) {
                for (JsonElement t : categories.get(i).getAsJsonObject().getAsJsonArray("list")) {
                    JsonObject tool = t.getAsJsonObject();
                    tool.addProperty("display", chosen.contains(tool.get("id").getAsString()) ? 1 : 0);
                    byId.putIfAbsent(tool.get("id").getAsString(), tool);
                }
            }
            JsonArray mine = new JsonArray();
            for (String id : chosen) if (byId.containsKey(id)) mine.add(byId.get(id));
            categories.get(0).getAsJsonObject().add("list", mine);
        }
        ex.json(catalog);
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
        AppApiArea area = ex.server().area(AppApiArea.class);
        String keyId = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        long expiry = System.currentTimeMillis() + 3600_000L;
        area.accessKeys.put(keyId, expiry);
        token.addProperty("errcode", 0);
        token.addProperty("endpoint", area.bucketUrl());
        token.addProperty("bucketName", "jalrorix");
        token.addProperty("AccessKeyId", keyId);
        token.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("SecurityToken", UUID.randomUUID().toString());
        token.addProperty("Expiration", iso.format(new Date(expiry)));
        token.addProperty("objectKey", objectKey + "/" + ex.user());
        return token;
    }

    /** The bucket's endpoint, its server started at the first grant. */
    synchronized String bucketUrl() throws IOException {
        if (bucket == null) {
            bucket = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            bucket.createContext("/", http -> {
                Exchange ex = new Exchange(server, http);
                try {
                    object(ex);
                } finally {
                    http.close();
                }
            });
            bucket.start();
        }
        return "http://localhost:" + bucket.getAddress().getPort();
    }

    /** An object of the bucket: a PUT with a granted, unexpired access key keeps it. */
    void object(Exchange ex) throws IOException {
        String key = ex.path().replaceFirst("^/+", "");
        String auth = ex.header("Authorization");
        String keyId = auth == null || !auth.startsWith("OSS ") ? "" : auth.substring(4).split(":")[0];
        Long expiry = accessKeys.get(keyId);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            ex.send(403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>InvalidAccessKeyId</Code>"
                    + "<Message>The access key is not granted or has expired.</Message></Error>").getBytes("UTF-8"));
        } else if ("PUT".equals(ex.method())) {
            byte[] data = ex.body();
            objects.put(key, data);
            ex.setHeader("ETag", "\"" + DownloadArea.md5(data).toUpperCase(Locale.US) + "\"");
            ex.setHeader("x-oss-request-id", UUID.randomUUID().toString());
            ex.send(200, "application/xml", new byte[0]);
        } else {
            ex.status(405, "only PUT is served");
        }
    }

    @Override
    public synchronized void close() {
        if (bucket != null) bucket.stop(0);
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
