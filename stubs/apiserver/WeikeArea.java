/*
 * Part of the API server stand-in (see ApiServer): the micro-lesson downloads of the offline cache.
 * The lessons are the file weike.json of the data folder; each names its course (parentid). Like a
 * shop it answers every course as not bought (access ending now) unless a test's own call to grant()
 * has bought it. GET /api/getdownloadurl?itemid= answers one lesson with its play URL; ?parentid=
 * answers the access tokens (end times in seconds) of the course's lessons, with retcode -5 while it
 * is not bought. The play URL /weike/<itemid>.wav is a short tone (resumable); a lesson's size is its bytes.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WeikeArea implements ApiServer.Area {

    /** Access end time (seconds) of each bought course. */
    private final Map<String, Long> bought = new ConcurrentHashMap<>();

    /** Buys a course for the given days from now (for tests only). */
    public void grant(String parentId, int days) {
        bought.put(parentId, System.currentTimeMillis() / 1000 + days * 86400L);
    }

    @Override
    public void register(ApiServer server) {
        server.route("/api/getdownloadurl", this::downloadUrl);
        server.route("/weike/", ex -> {
            String name = ex.path().substring("/weike/".length());
            if (lesson(ex, name.replaceFirst("\\.wav$", "")) == null) {
                ex.status(404, "no such lesson: " + name);
                return;
            }
            BookArea.sendRange(ex, tone(name), "audio/wav");
        });
    }

    private void downloadUrl(Exchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        String itemId = ex.query("itemid");
        if (itemId != null) {
            JsonObject lesson = lesson(ex, itemId);
            answer.addProperty("retcode", lesson == null ? 1 : 0);
            if (lesson != null) answer.add("data", lesson);
        } else {
            JsonArray tokens = new JsonArray();
            boolean unpaid = false;
            for (JsonElement e : ex.server().readJson("weike.json").getAsJsonArray()) {
                JsonObject lesson = withToken(ex, e.getAsJsonObject());
                if (!lesson.get("parentid").getAsString().equals(ex.query("parentid"))) continue;
                unpaid |= !bought.containsKey(ex.query("parentid"));
                tokens.add(lesson);
            }
            answer.addProperty("retcode", unpaid ? -5 : 0);
            answer.add("data", tokens);
        }
        ex.json(answer);
    }

    private static byte[] tone(String file) {
        return BookArea.wav(BookArea.AUDIO_SECONDS, file.hashCode());
    }

    private JsonObject lesson(Exchange ex, String itemId) throws IOException {
        for (JsonElement e : ex.server().readJson("weike.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("itemid").getAsString().equals(itemId)) return withToken(ex, e.getAsJsonObject());
        }
        return null;
    }

    private JsonObject withToken(Exchange ex, JsonObject lesson) {
        Long end = bought.get(lesson.get("parentid").getAsString());
        if (end == null) end = System.currentTimeMillis() / 1000;
        lesson.addProperty("token", String.valueOf(end));
        String file = lesson.get("itemid").getAsString() + ".wav";
        lesson.addProperty("playurl", ex.url("/weike/" + file));
        lesson.addProperty("size", String.valueOf(tone(file).length));
        lesson.addProperty("buyurl", ex.url("/sdk/confirm_order/" + lesson.get("parentid").getAsString()));
        return lesson;
    }
}
