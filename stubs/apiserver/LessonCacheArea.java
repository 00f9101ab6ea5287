/*
 * Part of the API server stand-in (see ApiServer): the micro-lessons that the app caches for offline use, from
 * lessons.json of the data folder (itemid, parentid, title ...). GET /api/getdownloadurl?itemid= gives the lesson with
 * the URL of its media (/lesson/<itemid>.wav, a short tone); ?parentid= gives the play tokens of the lessons of that
 * course: none is handed out here (retcode -5, not bought, with the buy page of the course), as the app's store
 * stand-in answers unpaid.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public class LessonCacheArea implements ApiServer.Area {

    @Override
    public void register(ApiServer server) {
        server.route("/api/getdownloadurl", this::downloadUrl);
        server.route("/lesson/", ex -> {
            String name = ex.path().substring("/lesson/".length());
            if (!name.endsWith(".wav") || lesson(ex, name.substring(0, name.length() - 4)) == null) {
                ex.status(404, "no such lesson file: " + name);
                return;
            }
            BookArea.sendRange(ex, BookArea.wav(BookArea.AUDIO_SECONDS, name.hashCode()), "audio/wav");
        });
    }

    void downloadUrl(Exchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        String itemId = ex.query("itemid");
        String parentId = ex.query("parentid");
        if (itemId != null) {
            JsonObject item = lesson(ex, itemId);
            if (item == null) {
                answer.addProperty("retcode", 1);
                answer.addProperty("error_msg", "没有这个微课");
            } else {
                item.addProperty("playurl", ex.url("/lesson/" + itemId + ".wav"));
                answer.addProperty("retcode", 0);
                answer.add("data", item);
            }
        } else {
            JsonArray items = new JsonArray();
            for (JsonElement e : ex.server().readJson("lessons.json").getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                if (!item.get("parentid").getAsString().equals(parentId)) continue;
                item.addProperty("token", "");
                item.addProperty("buyurl", ex.url("/sdk/confirm_order/" + parentId));
                items.add(item);
            }
            answer.addProperty("retcode", -5);
            answer.add("data", items);
        }
        ex.json(answer);
    }

    static JsonObject lesson(Exchange ex, String itemId) throws IOException {
        for (JsonElement e : ex.server().readJson("lessons.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("itemid").getAsString().equals(itemId)) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }
}
