/*
 * Part of the API server stand-in (see ApiServer): the remote config, POST (or GET) /app/sysconfig.
 * It answers the template sysconfig.json of the data folder with the values that depend on the
 * request: the update offer from the app's version, the offline-page changes from the page versions
 * the app holds (against the folders under pages/), image sizes from the screen size, start and
 * expiry times from now, and the network check from the host the app reached.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ConfigArea implements ApiServer.Area {

    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void register(ApiServer server) {
        server.route("/app/sysconfig", ex -> ex.json(buildConfig(ex)));
    }

    JsonObject buildConfig(Exchange ex) throws IOException {
        JsonObject template = ex.server().readJson("sysconfig.json").getAsJsonObject();
        JsonObject request = ex.jsonObject();
        for (Map.Entry<String, String> q : ex.query().entrySet()) {
            if (!request.has(q.getKey())) request.addProperty(q.getKey(), q.getValue());
        }
        long now = System.currentTimeMillis();
        JsonObject config = new JsonObject();
        for (String key : new String[]{"theme_color", "check_open", "session_hold", "support_diff_download",
                "easemob_cs", "not_go_book", "grade_list_data"}) {
            if (template.has(key)) config.add(key, template.get(key));
        }
        if (template.has("IM_animationtext")) {
            JsonObject anim = new JsonObject();
            for (Map.Entry<String, JsonElement> e : template.getAsJsonObject("IM_animationtext").entrySet()) {
                anim.addProperty(e.getKey(), ex.url(e.getValue().getAsString()));
            }
            config.add("IM_animationtext", anim);
        }
        config.add("update_info", updateInfo(ex, template, intOf(request, "version", 0)));
        config.add("app_page", pageChanges(ex, request.getAsJsonObject("app_page")));

        int width = intOf(request, "screen_width", 720);
        int height = intOf(request, "screen_height", 1280);
        JsonArray ads = new JsonArray();
        if (template.has("ads")) {
            for (JsonElement e : template.getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject().deepCopy();
                ad.addProperty("img", ex.url(sized(ad.get("img"), width, height)));
                if (ad.has("video_url")) ad.addProperty("video_url", ex.url(ad.get("video_url").getAsString()));
                ad.addProperty("url", ex.url(ad.get("url").getAsString()));
                if (ad.has("monitor_url")) ad.addProperty("monitor_url", ex.url(ad.get("monitor_url").getAsString()));
                ad.addProperty("expire_time", time(now, ad.remove("expire_days").getAsInt()));
                ads.add(ad);
            }
        }
        config.add("ads", ads);

        if (template.has("apppush")) {
            JsonObject push = template.getAsJsonObject("apppush").deepCopy();
            for (String key : new String[]{"url", "monitor", "b_image", "s_image", "s_image_bg"}) {
                if (push.has(key)) push.addProperty(key, ex.url(push.get(key).getAsString()));
            }
            push.addProperty("start_time", time(now, push.remove("start_days").getAsInt()));
            push.addProperty("end_time", time(now, push.remove("end_days").getAsInt()));
            config.add("apppush", push);
        }

        JsonArray themes = new JsonArray();
        if (template.has("theme")) {
            for (JsonElement e : template.getAsJsonArray("theme")) {
                JsonObject theme = e.getAsJsonObject().deepCopy();
                theme.addProperty("expire_time", time(now, theme.remove("expire_days").getAsInt()));
                if (theme.has("theme_bg")) theme.addProperty("theme_bg", ex.url(theme.get("theme_bg").getAsString()));
                for (JsonElement t : theme.getAsJsonArray("tabs")) {
                    JsonObject tab = t.getAsJsonObject();
                    for (String key : new String[]{"normal_icon", "select_icon", "back_icon", "select_back_icon"}) {
                        if (tab.has(key)) tab.addProperty(key, ex.url(tab.get(key).getAsString()));
                    }
                }
                themes.add(theme);
            }
        }
        config.add("theme", themes);
        config.add("safety_check", safetyCheck(ex, template.getAsJsonObject("safety_check")));
        return config;
    }

    /** An update when the app's version is below the latest one; forced below force_below. */
    static JsonObject updateInfo(Exchange ex, JsonObject template, int version) throws IOException {
        int latest = intOf(template, "latest_version", 0);
        JsonObject info = new JsonObject();
        boolean hasUpdate = version > 0 && version < latest;
        info.addProperty("has_update", hasUpdate);
        info.addProperty("force_update", hasUpdate && version < intOf(template, "force_below", 0));
        if (!hasUpdate) return info;
        JsonObject update = template.getAsJsonObject("update");
        info.addProperty("silent", update.has("silent") && update.get("silent").getAsBoolean());
        info.addProperty("version", update.get("version").getAsString());
        info.addProperty("log", update.get("log").getAsString());
        byte[] apk = DownloadArea.apk(String.valueOf(latest));
        info.addProperty("url", ex.url("/download/app/jalrorix-" + latest + ".apk"));
        info.addProperty("size", apk.length);
        info.addProperty("md5", DownloadArea.md5(apk));
        return info;
    }

    /** New, changed and dropped offline pages: the page folders of the data folder against those the app holds. */
    static JsonObject pageChanges(Exchange ex, JsonObject held) throws IOException {
        JsonArray added = new JsonArray();
        JsonArray updated = new JsonArray();
        JsonArray deleted = new JsonArray();
        File[] dirs = ex.server().dataFile("pages").listFiles(File::isDirectory);
        if (dirs == null) dirs = new File[0];
        Arrays.sort(dirs);
        for (File dir : dirs) {
            String version = pageVersion(dir);
            JsonElement old = held == null ? null : held.get(dir.getName());
            if (old != null && !old.isJsonNull() && old.getAsString().equals(version)) continue;
            JsonObject page = new JsonObject();
            page.addProperty("page", dir.getName());
            page.addProperty("version", version);
            page.addProperty("url", ex.url("/download/page/" + dir.getName() + ".zip"));
            (old == null ? added : updated).add(page);
        }
        if (held != null) {
            for (String name : held.keySet()) {
                if (!ex.server().dataFile("pages/" + name).isDirectory()) {
                    JsonObject page = new JsonObject();
                    page.addProperty("page", name);
                    deleted.add(page);
                }
            }
        }
        JsonObject changes = new JsonObject();
        changes.add("app_new", added);
        changes.add("app_update", updated);
        changes.add("app_delete", deleted);
        return changes;
    }

    /** VERSION of the [SYSTEM] section of the folder's ver.ini. */
    static String pageVersion(File dir) throws IOException {
        File ini = new File(dir, "ver.ini");
        if (!ini.exists()) return "0";
        for (String line : new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8).split("\n")) {
            String[] kv = line.trim().split("=", 2);
            if (kv.length == 2 && kv[0].trim().equals("VERSION")) return kv[1].trim();
        }
        return "0";
    }

    /** The host the app reached with the address it should resolve to, and the pages with their MD5 as served. */
    static JsonObject safetyCheck(Exchange ex, JsonObject template) throws IOException {
        JsonObject check = new JsonObject();
        JsonArray domains = new JsonArray();
        JsonObject domain = new JsonObject();
        domain.addProperty("domain", ex.host());
        domain.addProperty("ip", ex.localAddress());
        domains.add(domain);
        check.add("domain_ck", domains);
        for (String key : new String[]{"html_ck", "static_ck"}) {
            JsonArray list = new JsonArray();
            if (template != null && template.has(key)) {
                for (JsonElement e : template.getAsJsonArray(key)) {
                    String url = ex.url(e.getAsString());
                    JsonObject item = new JsonObject();
                    item.addProperty("url", url);
                    item.addProperty("md5", DownloadArea.md5(fetch(url)));
                    list.add(item);
                }
            }
            check.add(key, list);
        }
        return check;
    }

    /** What this server answers at a URL of its own. */
    static byte[] fetch(String url) throws IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return Exchange.readAll(in);
        } finally {
            c.disconnect();
        }
    }

    static String sized(JsonElement url, int width, int height) {
        return url.getAsString().replace("{w}", String.valueOf(width)).replace("{h}", String.valueOf(height));
    }

    static String time(long now, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(c.getTimeInMillis()));
    }

    static int intOf(JsonObject o, String key, int fallback) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
