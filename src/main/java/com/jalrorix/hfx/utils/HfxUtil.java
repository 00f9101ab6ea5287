/*
 * Keeps what is known about a work as small JSON files in its folder, one per kind: match, class,
 * upload mode, extra, commit and video. Each saver builds a JsonObject of string pairs, or a bean,
 * and passes it to save; the getters read back through load. getFormInfo merges the four string
 * files for the hand-in.
 */
package com.jalrorix.hfx.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrorix.hfx.bean.UploadInfo;
import com.jalrorix.util.FileUtils;
import com.valletix.jalrorix.model.VideoInfo;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/** What the web page tells about a work before it is recorded, kept as JSON files in the work's folder. */
public class HfxUtil {

    private static final Gson GSON = new Gson();

    /**
     * getUserWorkDir makes the folder first, so the writer never fails for a missing directory; an
     * existing file of that name is overwritten, and write errors reach the caller.
     */
    private static void save(Context context, String workId, String name, Object info) throws IOException {
        try (Writer out = new FileWriter(new File(HfxFileUtil.getUserWorkDir(context, workId), name))) {
            GSON.toJson(info, out);
        }
    }

    /**
     * Gives null both when the file was never saved and when it can't be read or parsed, so
     * callers must check for null.
     */
    static <T> T load(Context context, String workId, String name, Class<T> type) {
        File file = new File(HfxFileUtil.getUserWorkDir(context, workId), name);
        if (!file.exists()) return null;
        try (Reader in = new FileReader(file)) {
            return GSON.fromJson(in, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keys and values alternate, so the count must be even: with ("a", "1", "b") the last step
     * reads past the end and throws.
     */
    private static JsonObject info(String... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) json.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return json;
    }

    public static void saveMatchInfo(Context context, String workId, String matchId, String matchName, String submitUrl) throws IOException {
        save(context, workId, "match.json", info("matchid", matchId, "matchname", matchName, "submiturl", submitUrl));
    }

    public static void saveClassInfo(Context context, String workId, String transmissionParam, String classCheck) throws IOException {
        save(context, workId, "class.json", info("transmissionparam", transmissionParam, "classcheck", classCheck));
    }

    public static void saveDirectUploadInfo(Context context, String workId, String directUpload) throws IOException {
        UploadInfo info = new UploadInfo();
        // "1" or "true" in any case gives true; anything else, null included, gives false, e.g.
        // "yes".
        info.direct_upload = "1".equals(directUpload) || Boolean.parseBoolean(directUpload);
        save(context, workId, "upload.json", info);
    }

    public static void saveExtraInfo(Context context, String workId, String extra) throws IOException {
        save(context, workId, "extra.json", info("extra", extra));
    }

    /**
     * Unlike the other savers, the write error is only printed, so the caller never learns that
     * commit.json is missing.
     */
    public static void saveCommitInfo(Context context, String workId, String subtype, String workName, String introduce, String icon) {
        try {
            save(context, workId, "commit.json", info("subtype", subtype, "work_name", workName, "introduce", introduce, "icon", icon));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveVideoInfo(Context context, String workId, VideoInfo videoInfo) throws IOException {
        save(context, workId, "video.json", videoInfo);
    }

    public static UploadInfo getDirectUploadInfo(Context context, String workId) {
        return load(context, workId, "upload.json", UploadInfo.class);
    }

    public static VideoInfo getVideoInfo(Context context, String workId) {
        return load(context, workId, "video.json", VideoInfo.class);
    }

    /** Everything saved about the work, as the form fields of its hand-in. */
    static JsonObject getFormInfo(Context context, String workId) {
        JsonObject form = new JsonObject();
        // Order matters: form.add replaces a key already present, so when two files share a key
        // the later file wins, extra.json over all.
        for (String name : new String[]{"commit.json", "match.json", "class.json", "extra.json"}) {
            JsonObject part = load(context, workId, name, JsonObject.class);
            // A missing or unreadable file only leaves its fields out; with none saved the result
            // is an empty object.
            if (part != null) {
                for (String key : part.keySet()) form.add(key, part.get(key));
            }
        }
        return form;
    }

    public static void deleteWork(Context context, String workId) {
        // getUserWorkDir makes the folder if it is absent, so a work with nothing saved still has
        // its folder created before it is handed on.
        FileUtils.deleteDir(HfxFileUtil.getUserWorkDir(context, workId));
    }
}
