/*
 * Part of the API server stand-in (see ApiServer): the word games. From game.json of the data folder it serves
 * the level card (/api/game/levels?vocab_id=N: units and tasks, each task with the URLs of its exercises, its
 * check and its submission), a task's exercises, the PK rooms and the simulated PK opponent (exercises plus the
 * opponent's answers, right on every other one) and the PK's result. Submitted results are kept per task: a passed task counts its
 * passes and adds its diamonds to its unit. The real-time PK socket is a game server and is not rebuilt: its
 * path refuses the WebSocket, and the app falls back to the simulated opponent.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameArea implements ApiServer.Area {

    /** Results submitted per task id: passes and best time in seconds. */
    final Map<String, float[]> passed = new ConcurrentHashMap<>();

    @Override
    public void register(ApiServer server) {
        server.route("/api/game/levels", this::levels);
        server.route("/api/game/task/", ex -> ex.json(exercises(ex, new JsonObject())));
        server.route("/api/game/check/", this::check);
        server.route("/api/game/submit/", this::submit);
        server.route("/api/game/rooms", this::rooms);
        server.route("/api/game/pk/", this::virtualPk);
    }

    private JsonObject data(Exchange ex) throws IOException {
        return ex.server().readJson("game.json").getAsJsonObject();
    }

    private String tail(Exchange ex, String prefix) {
        return ex.path().substring(prefix.length());
    }

    void levels(Exchange ex) throws IOException {
        JsonObject data = data(ex);
        JsonObject level = new JsonObject();
        level.addProperty("id", ex.queryInt("vocab_id", 0));
        level.add("virtualRole", data.get("role"));
        level.addProperty("card_url", ex.url("/api/game/levels?vocab_id=" + ex.queryInt("vocab_id", 0)));
        JsonArray units = data.getAsJsonArray("units").deepCopy();
        for (JsonElement u : units) {
            JsonObject unit = u.getAsJsonObject();
            int[] acquired = new int[3];
            int unitPasses = 0;
            for (JsonElement t : unit.getAsJsonArray("tasks")) {
                JsonObject task = t.getAsJsonObject();
                String id = task.get("id").getAsString();
                task.addProperty("get_exam_url", ex.url("/api/game/task/" + id));
                task.addProperty("require_exam_url", ex.url("/api/game/check/" + id));
                float[] result = passed.get(id);
                if (result != null) {
                    task.addProperty("passed_times", (int) result[0]);
                    task.addProperty("quickest_speed", (int) result[1]);
                    acquired[0] += task.get("reward_red").getAsInt();
                    acquired[1] += task.get("reward_blue").getAsInt();
                    acquired[2] += task.get("reward_purple").getAsInt();
                    unitPasses++;
                }
            }
            unit.addProperty("acquired_red", acquired[0]);
            unit.addProperty("acquired_blue", acquired[1]);
            unit.addProperty("acquired_purple", acquired[2]);
            unit.addProperty("passed_times", unitPasses == unit.getAsJsonArray("tasks").size() ? 1 : 0);
            unit.addProperty("count_exercise", data.getAsJsonArray("exercises").size());
        }
        level.add("units", units);
        ex.json(level);
    }

    /** The exercises of a task (all tasks share the data file's list), with their ids. */
    private JsonObject exercises(Exchange ex, JsonObject into) throws IOException {
        into.addProperty("error_code", 0);
        into.addProperty("id", tail(ex, ex.path().substring(0, ex.path().lastIndexOf('/') + 1)));
        into.add("exercises", data(ex).getAsJsonArray("exercises"));
        return into;
    }

    void check(Exchange ex) throws IOException {
        String id = tail(ex, "/api/game/check/");
        JsonObject result = new JsonObject();
        result.addProperty("error_code", 0);
        result.addProperty("exam_id", id);
        result.addProperty("submit_url", ex.url("/api/game/submit/" + id));
        result.add("virtualRole", data(ex).get("role"));
        ex.json(result);
    }

    void submit(Exchange ex) throws IOException {
        String id = tail(ex, "/api/game/submit/");
        JsonObject body = ex.jsonObject();
        boolean success = body.has("success") && body.get("success").getAsBoolean();
        float seconds = body.has("time_consumption") ? body.get("time_consumption").getAsFloat() : 0;
        JsonObject challenge = new JsonObject();
        challenge.addProperty("success", success);
        if (success) {
            float[] result = passed.compute(id, (k, old) -> old == null ? new float[]{1, seconds}
                    : new float[]{old[0] + 1, Math.min(old[1], seconds)});
            challenge.addProperty("quickest_speed", (int) result[1]);
            challenge.addProperty("quickest_speed_of_all", (int) result[1]);
        }
        challenge.add("rewards", new JsonArray());
        JsonObject result = new JsonObject();
        result.addProperty("error_code", 0);
        result.addProperty("score", body.has("earned_score") ? body.get("earned_score").getAsInt() : 0);
        result.add("virtualRole", data(ex).get("role"));
        result.add("challenge", challenge);
        ex.json(result);
    }

    void rooms(Exchange ex) throws IOException {
        JsonObject data = data(ex);
        JsonArray rooms = data.getAsJsonArray("rooms").deepCopy();
        for (JsonElement r : rooms) {
            JsonObject room = r.getAsJsonObject();
            String level = room.get("level").getAsString();
            room.addProperty("url", ex.url("/api/game/pk/socket/" + level).replaceFirst("^http", "ws"));
            room.addProperty("http_url", ex.url("/api/game/pk/simulate/" + level));
            room.addProperty("current_users_count", 0);
        }
        JsonObject result = new JsonObject();
        result.addProperty("error_code", 0);
        result.add("virtualRole", data.get("role"));
        result.add("rooms", rooms);
        ex.json(result);
    }

    void virtualPk(Exchange ex) throws IOException {
        if (ex.path().startsWith("/api/game/pk/result/")) {
            pkResult(ex);
            return;
        }
        if (!ex.path().startsWith("/api/game/pk/simulate/")) {
            ex.status(404, "no PK server here");
            return;
        }
        JsonObject data = data(ex);
        JsonObject opponent = data.getAsJsonObject("opponent");
        JsonObject info = exercises(ex, new JsonObject());
        JsonArray results = new JsonArray();
        JsonArray exercises = info.getAsJsonArray("exercises");
        for (int i = 0; i < exercises.size(); i++) {
            JsonObject exercise = exercises.get(i).getAsJsonObject();
            JsonObject detail = new JsonObject();
            boolean correct = i % 2 == 0;
            detail.addProperty("index", i);
            detail.addProperty("exercise_id", exercise.get("id").getAsInt());
            detail.addProperty("correct", correct);
            detail.addProperty("score", correct ? exercise.get("score").getAsFloat() : 0);
            detail.addProperty("speed", opponent.get("seconds_per_exercise").getAsFloat());
            results.add(detail);
        }
        info.add("opponent", opponent);
        info.add("opponent_results", results);
        info.add("virtualRole", data.get("role"));
        info.addProperty("limit_time", 60 * exercises.size());
        info.addProperty("submit_url", ex.url("/api/game/pk/result/" + tail(ex, "/api/game/pk/simulate/")));
        ex.json(info);
    }

    /** The PK's end: the player's score against the simulated opponent's, from the same exercises. */
    void pkResult(Exchange ex) throws IOException {
        JsonObject body = ex.jsonObject();
        float mine = 0;
        for (JsonElement r : body.getAsJsonArray("results")) {
            JsonObject result = r.getAsJsonObject();
            if (result.get("correct").getAsBoolean()) mine += result.get("score").getAsFloat();
        }
        float theirs = 0;
        JsonArray exercises = data(ex).getAsJsonArray("exercises");
        for (int i = 0; i < exercises.size(); i += 2) {
            theirs += exercises.get(i).getAsJsonObject().get("score").getAsFloat();
        }
        JsonObject result = new JsonObject();
        result.addProperty("error_code", 0);
        result.addProperty("my_score", mine);
        result.addProperty("opponent_score", theirs);
        result.addProperty("win", mine > theirs);
        result.addProperty("earned_score", mine > theirs ? (int) mine : 0);
        ex.json(result);
    }
}
