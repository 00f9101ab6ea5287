/*
 * Part of the API server stand-in (see ApiServer): the word games. From game.json of the data folder it serves
 * the level card (/api/game/levels?vocab_id=N: units and tasks, each task with the URLs of its exercises, its
 * check and its submission), a task's exercises, the PK rooms and the simulated PK opponent (exercises plus the
 * opponent's answers, right on every other one) and the PK's result. Submitted results are kept per task: a passed task counts its
 * passes and adds its diamonds to its unit. The real-time PK is a game server, not rebuilt: a plain stand-in on a
 * loopback WebSocket (ws://127.0.0.1:<port>/pk/<room level>) pairs two players waiting in the same room, sends
 * both the exercises, starts the game once both are ready, hands each player's steps to the other, and ends the
 * match when one is over, with each side's score; a rematch is asked of the other player. A player left alone
 * is matched by nobody, and the app's match timeout turns to the simulated opponent.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameArea implements ApiServer.Area, WebSocketServer.Listener, AutoCloseable {

    /** Results submitted per task id: passes and best time in seconds. */
    final Map<String, float[]> passed = new ConcurrentHashMap<>();

    /** One player of the PK socket: who, the match it plays and its score in it. */
    static class Player {
        final WebSocketServer.Connection socket;
        JsonObject user;
        Player opponent;
        JsonArray exercises;
        float score;
        boolean ready;
        boolean over;

        Player(WebSocketServer.Connection socket) {
            this.socket = socket;
        }
    }

    private final Map<WebSocketServer.Connection, Player> players = new ConcurrentHashMap<>();
    /** The player waiting for an opponent, per room level. */
    private final Map<Integer, Player> waiting = new ConcurrentHashMap<>();
    private ApiServer server;
    private WebSocketServer webSocket;

    @Override
    public void register(ApiServer server) {
        this.server = server;
        try {
            webSocket = new WebSocketServer(0, this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
            room.addProperty("url", "ws://127.0.0.1:" + webSocket.getPort() + "/pk/" + level);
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
            ex.status(404, "no such path: " + ex.path());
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

    @Override
    public void close() throws IOException {
        if (webSocket != null) webSocket.close();
    }

    private static void send(Player to, String type, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", data == null ? new JsonObject() : data);
        try {
            to.socket.send(message.toString());
        } catch (IOException e) {
            // the player went away; its socket's close ends its match
        }
    }

    @Override
    public void onOpen(WebSocketServer.Connection connection) {
        Player player = new Player(connection);
        try {
            player.user = server.readJson("game.json").getAsJsonObject().getAsJsonObject("role");
        } catch (IOException e) {
            send(player, "exception", null);
            return;
        }
        players.put(connection, player);
        JsonObject entered = new JsonObject();
        entered.add("nick_name", player.user.get("nick_name"));
        entered.add("head_image", player.user.get("head_image"));
        entered.addProperty("url", "");
        entered.addProperty("match_timeout", 15);
        send(player, "entered", entered);
    }

    @Override
    public synchronized void onText(WebSocketServer.Connection connection, String text) {
        Player player = players.get(connection);
        if (player == null) return;
        JsonObject message = new JsonParser().parse(text).getAsJsonObject();
        JsonObject data = message.has("data") && message.get("data").isJsonObject()
                ? message.getAsJsonObject("data") : new JsonObject();
        Player opponent = player.opponent;
        switch (message.get("type").getAsString()) {
            case "start_match":
                int level = data.get("room_level").getAsInt();
                Player other = waiting.remove(level);
                if (other == null || other == player) {
                    waiting.put(level, player);
                } else {
                    pair(other, player);
                }
                break;
            case "ready_to_play":
                player.ready = true;
                if (opponent != null && opponent.ready) {
                    JsonObject start = new JsonObject();
                    start.addProperty("timeout", 60 * player.exercises.size());
                    send(player, "start_game", start);
                    send(opponent, "start_game", start);
                }
                break;
            case "game_step":
                float score = data.has("score") ? data.get("score").getAsFloat() : 0;
                player.score += score;
                if (opponent != null && !opponent.over) {
                    JsonObject step = new JsonObject();
                    step.add("index", data.get("index"));
                    step.addProperty("score", score);
                    send(opponent, "opponent_game_step", step);
                }
                break;
            case "game_over":
                if (opponent != null && !player.over) {
                    player.over = true;
                    if (!opponent.over) send(opponent, "opponent_game_over", null);
                    opponent.over = true;
                    send(player, "game_saved", result(player));
                    send(opponent, "game_saved", result(opponent));
                }
                break;
            case "play_again":
                if (opponent != null && players.containsKey(opponent.socket)) {
                    JsonObject challenge = new JsonObject();
                    challenge.addProperty("challenge_from", player.user.get("id").getAsString());
                    send(opponent, "be_challenged", challenge);
                } else {
                    send(player, "challenge_refused", null);
                }
                break;
            case "accept_challenge":
                if (opponent != null) {
                    send(opponent, "challenge_accepted", null);
                    pair(opponent, player);
                }
                break;
            case "refuse_challenge":
                if (opponent != null) send(opponent, "challenge_refused", null);
                break;
            case "leave_game":
            case "match_timeout":
                leave(player);
                break;
            default:
                break;
        }
    }

    /** A new match of two players: both learn their opponent and get the same exercises. */
    private void pair(Player a, Player b) {
        JsonArray exercises;
        try {
            exercises = server.readJson("game.json").getAsJsonObject().getAsJsonArray("exercises");
        } catch (IOException e) {
            send(a, "create_pvp_record_failed", null);
            send(b, "create_pvp_record_failed", null);
            return;
        }
        for (Player[] side : new Player[][]{{a, b}, {b, a}}) {
            Player p = side[0];
            p.opponent = side[1];
            p.exercises = exercises;
            p.score = 0;
            p.ready = false;
            p.over = false;
            JsonObject matched = new JsonObject();
            matched.add("opponent_user_nick_name", side[1].user.get("nick_name"));
            matched.add("opponent_user_head_image", side[1].user.get("head_image"));
            matched.addProperty("opponent_user_url", "");
            send(p, "matched", matched);
            JsonObject record = new JsonObject();
            record.add("exercises", exercises);
            send(p, "created_pvp_record", record);
        }
    }

    private static JsonObject result(Player player) {
        JsonObject saved = new JsonObject();
        saved.addProperty("win", player.score > player.opponent.score);
        saved.addProperty("my_score", player.score);
        saved.addProperty("opponent_score", player.opponent.score);
        return saved;
    }

    private void leave(Player player) {
        waiting.values().remove(player);
        Player opponent = player.opponent;
        if (opponent != null && opponent.opponent == player) {
            send(opponent, "opponent_leave_game", null);
            opponent.opponent = null;
        }
        player.opponent = null;
    }

    @Override
    public synchronized void onClose(WebSocketServer.Connection connection) {
        Player player = players.remove(connection);
        if (player != null) leave(player);
    }
}
