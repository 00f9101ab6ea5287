/*
 * Part of the API server stand-in (see ApiServer): the works and profile paths the shell's API
 * services call. Upload grants are made per request; a submitted work and a saved profile are kept
 * in memory and read back; the system banners come from banners.json of the data folder (the picture
 * under both img and url, which the profile editor reads).
 * It also stands in for the Qiniu storage the video works go to (its servers can't be had here): the
 * upload tokens are Qiniu's (access key, HMAC-SHA1 sign, URL-safe Base64 put policy with scope
 * "bucket:key" and deadline), and this server is the bucket's upload host that the app's Qiniu
 * settings name: the form upload (POST / with token, key and file) and the resumable one (mkblk,
 * bput, mkfile) keep the file under the key its unexpired token grants, answering key, hash and,
 * for a token with processing (a cover frame), its persistentId.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WorksArea implements ApiServer.Area {

    /** Submitted works, each the fields of its form and the user. */
    final List<JsonObject> works = Collections.synchronizedList(new ArrayList<>());
    /** Profiles by user. */
    final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    /** Banner pictures users uploaded, by user. */
    final Map<String, Exchange.Part> banners = new ConcurrentHashMap<>();
    /** The Qiniu bucket of the works, and the key pair that signs its upload tokens (made at start). */
    static final String BUCKET = "jalrorix-works";
    final String accessKey = UUID.randomUUID().toString().replace("-", "");
    private final byte[] secretKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    /** Files uploaded to the bucket, by key. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** The blocks of resumable uploads, each by the context of its last chunk. */
    final Map<String, byte[]> blocks = new ConcurrentHashMap<>();

    @Override
    public void register(ApiServer server) {
        server.route("/fanshow/get_upload_token", this::uploadToken);
        server.route("/fanshow/get_works_token", ex -> ex.json(AppApiArea.ossToken(ex, "fanshow/works")));
        server.route("/fanshow/get_freeaudio_upload_token", ex -> ex.json(AppApiArea.ossToken(ex, "fanshow/freeaudio")));
        server.route("/fanshow/reading/upload_works_by_sftp", this::submitWork);
        server.route("/", this::formUpload);
        server.route("/mkblk/", ex -> chunk(ex, new byte[0]));
        server.route("/bput/", ex -> {
            String[] path = ex.path().split("/");
            byte[] block = blocks.get(path[2]);
            chunk(ex, block != null && block.length == Integer.parseInt(path[3]) ? block : null);
        });
        server.route("/mkfile/", this::makeFile);
        server.route("/api/app/user/info", ex -> ex.json(profile(ex, ex.user())));
        server.route("/api/app/user/save_info", this::saveProfile);
        server.route("/api/app/user/sys_banner", this::sysBanners);
        server.route("/api/app/user/banner/", ex -> {
            Exchange.Part banner = banners.get(ex.path().substring("/api/app/user/banner/".length()));
            if (banner == null) {
                ex.status(404, "no banner");
            } else {
                ex.send(200, banner.contentType == null || banner.contentType.contains("*") ? "image/jpeg" : banner.contentType, banner.data);
            }
        });
    }

    /** A Qiniu upload token for the named file, stored under the user's works, valid one hour. */
    void uploadToken(Exchange ex) throws IOException {
        String name = ex.field("file_name");
        String format = ex.field("file_format");
        JsonObject token = new JsonObject();
        if (name == null || name.isEmpty() || format == null || format.isEmpty()) {
            token.addProperty("errcode", 1);
        } else {
            token.addProperty("errcode", 0);
            String key = "works/" + ex.user() + "/" + name + "." + format;
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", BUCKET + ":" + key);
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            if ("1".equals(ex.field("thumbnail"))) policy.addProperty("persistentOps", "vframe/jpg/offset/" + ex.field("cut_time"));
            String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
            token.addProperty("key", key);
            token.addProperty("token", accessKey + ":" + sign(encoded) + ":" + encoded);
        }
        ex.json(token);
    }

    String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The put policy of an upload token this server signed and that has not expired, else null. */
    JsonObject policy(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[0].equals(accessKey) || !parts[1].equals(sign(parts[2]))) return null;
        JsonObject policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        return policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000 ? null : policy;
    }

    /** The bucket's form upload. */
    void formUpload(Exchange ex) throws IOException {
        if (!"POST".equals(ex.method())) {
            ex.status(405, "only the form upload is served");
        } else {
            Exchange.Part file = ex.parts().get("file");
            store(ex, ex.field("token"), ex.field("key"), file == null ? null : file.data);
        }
    }

    /** A chunk of a resumable upload added to its block (mkblk starts one); the context answered names the block so far. */
    void chunk(Exchange ex, byte[] block) throws IOException {
        byte[] data = ex.body();
        JsonObject answer = new JsonObject();
        if (policy(upToken(ex)) == null) {
            answer.addProperty("error", "bad token");
            bucketAnswer(ex, 401, answer);
        } else if (block == null) {
            answer.addProperty("error", "invalid context");
            bucketAnswer(ex, 701, answer);
        } else {
            byte[] joined = Arrays.copyOf(block, block.length + data.length);
            System.arraycopy(data, 0, joined, block.length, data.length);
            String ctx = UUID.randomUUID().toString().replace("-", "");
            blocks.put(ctx, joined);
            CRC32 crc = new CRC32();
            crc.update(data);
            answer.addProperty("ctx", ctx);
            answer.addProperty("crc32", crc.getValue());
            answer.addProperty("offset", joined.length);
            bucketAnswer(ex, 200, answer);
        }
    }

    /** The end of a resumable upload: /mkfile/size/name/value... (the key in Base64), the blocks' last contexts as body. */
    void makeFile(Exchange ex) throws IOException {
        String[] path = ex.path().split("/");
        String key = null;
        for (int i = 3; i + 1 < path.length; i += 2) {
            if (path[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(path[i + 1]), StandardCharsets.UTF_8);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (String ctx : new String(ex.body(), StandardCharsets.UTF_8).split(",")) {
            byte[] block = blocks.remove(ctx);
            if (block != null) file.write(block);
        }
        store(ex, upToken(ex), key, file.size() == Long.parseLong(path[2]) ? file.toByteArray() : null);
    }

    /** Keeps a file under the key its token grants, answering as the bucket does. */
    void store(Exchange ex, String token, String key, byte[] data) throws IOException {
        JsonObject policy = policy(token);
        JsonObject answer = new JsonObject();
        if (policy == null || !policy.get("scope").getAsString().equals(BUCKET + ":" + key)) {
            answer.addProperty("error", policy == null ? "bad token" : "key doesn't match with scope");
            bucketAnswer(ex, 401, answer);
        } else if (data == null || data.length == 0) {
            answer.addProperty("error", "file is missing or incomplete");
            bucketAnswer(ex, 400, answer);
        } else {
            uploads.put(key, data);
            answer.addProperty("key", key);
            answer.addProperty("hash", DownloadArea.md5(data));
            if (policy.has("persistentOps")) answer.addProperty("persistentId", "z0." + UUID.randomUUID().toString().replace("-", ""));
            bucketAnswer(ex, 200, answer);
        }
    }

    static String upToken(Exchange ex) {
        String auth = ex.header("Authorization");
        return auth == null || !auth.startsWith("UpToken ") ? null : auth.substring(8);
    }

    static void bucketAnswer(Exchange ex, int status, JsonObject answer) throws IOException {
        ex.setHeader("X-Reqid", UUID.randomUUID().toString());
        ex.send(status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    void submitWork(Exchange ex) throws IOException {
        JsonObject work = new JsonObject();
        for (String field : new String[]{"content_type", "introduce", "bookid", "file_size", "title", "subtype",
                "persistent_id", "parameters", "files[]"}) {
            String value = ex.field(field);
            if (value != null) work.addProperty(field, value);
        }
        JsonObject result = new JsonObject();
        // a video names its size, a work uploaded to the bucket its files
        if (!work.has("content_type") || !work.has("bookid") || !work.has("file_size") && !work.has("files[]")) {
            result.addProperty("errcode", 1);
            result.addProperty("errmsg", "作品信息不完整");
        } else {
            work.addProperty("user", ex.user());
            work.addProperty("id", works.size() + 1);
            works.add(work);
            result.addProperty("errcode", 0);
            result.addProperty("errmsg", "ok");
        }
        ex.json(result);
    }

    JsonObject profile(Exchange ex, String user) {
        JsonObject stored = profiles.get(user);
        JsonObject info = new JsonObject();
        info.addProperty("errcode", 0);
        info.addProperty("alias", stored != null ? stored.get("alias").getAsString() : "用户" + user);
        info.addProperty("profile", stored != null ? stored.get("profile").getAsString() : "");
        if (stored != null && stored.has("fanshow_banner")) info.addProperty("fanshow_banner", ex.url(stored.get("fanshow_banner").getAsString()));
        return info;
    }

    void saveProfile(Exchange ex) throws IOException {
        String alias = ex.field("alias");
        String introduce = ex.field("introduce");
        JsonObject result = new JsonObject();
        if (alias == null || alias.trim().isEmpty()) {
            result.addProperty("errcode", 1);
            result.addProperty("errmsg", "昵称不能为空");
            ex.json(result);
            return;
        }
        String user = ex.user();
        JsonObject profile = new JsonObject();
        profile.addProperty("alias", alias.trim());
        profile.addProperty("profile", introduce == null ? "" : introduce);
        Exchange.Part banner = ex.parts().get("user_banner");
        String sysBanner = ex.field("sys_banner");
        if (banner != null && banner.data.length > 0) {
            banners.put(user, banner);
            profile.addProperty("fanshow_banner", "/api/app/user/banner/" + user);
        } else if (sysBanner != null && !sysBanner.isEmpty()) {
            profile.addProperty("fanshow_banner", sysBanner);
        } else if (profiles.containsKey(user) && profiles.get(user).has("fanshow_banner")) {
            profile.add("fanshow_banner", profiles.get(user).get("fanshow_banner"));
        }
        profiles.put(user, profile);
        result.addProperty("errcode", 0);
        result.addProperty("errmsg", "ok");
        ex.json(result);
    }

    void sysBanners(Exchange ex) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : ex.server().readJson("banners.json").getAsJsonArray()) {
            JsonObject banner = e.getAsJsonObject().deepCopy();
            banner.addProperty("img", ex.url(banner.get("img").getAsString()));
            banner.add("url", banner.get("img"));
            list.add(banner);
        }
        ex.json(list);
    }
}
