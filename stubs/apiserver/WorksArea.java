/*
 * Part of the API server stand-in (see ApiServer): the works and profile paths the shell's API
 * services call. Upload grants are made per request; a submitted work and a saved profile are kept
 * in memory and read back; the system banners come from banners.json of the data folder (the picture
 * under both img and url, which the profile editor reads).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WorksArea implements ApiServer.Area {

    /** Submitted works, each the fields of its form and the user. */
    final List<JsonObject> works = Collections.synchronizedList(new ArrayList<>());
    /** Profiles by user. */
    final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    /** Banner pictures users uploaded, by user. */
    final Map<String, Exchange.Part> banners = new ConcurrentHashMap<>();

    @Override
    public void register(ApiServer server) {
        server.route("/fanshow/get_upload_token", this::uploadToken);
        server.route("/fanshow/get_works_token", ex -> ex.json(AppApiArea.ossToken(ex, "fanshow/works")));
        server.route("/fanshow/get_freeaudio_upload_token", ex -> ex.json(AppApiArea.ossToken(ex, "fanshow/freeaudio")));
        server.route("/fanshow/reading/upload_works_by_sftp", this::submitWork);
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

    /** A one-time upload grant for the named file, stored under the user's works. */
    void uploadToken(Exchange ex) throws IOException {
        String name = ex.field("file_name");
        String format = ex.field("file_format");
        JsonObject token = new JsonObject();
        if (name == null || name.isEmpty() || format == null || format.isEmpty()) {
            token.addProperty("errcode", 1);
        } else {
            token.addProperty("errcode", 0);
            token.addProperty("key", "works/" + ex.user() + "/" + name + "." + format);
            token.addProperty("token", UUID.randomUUID().toString());
        }
        ex.json(token);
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
