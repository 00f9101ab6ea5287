/*
 * Part of the API server stand-in (see ApiServer): the word games. From game.json of the data folder it serves
 * the level card (/api/game/levels?vocab_id=N: units and tasks, each task with the URLs of its exercises, its
 * check and its submission), a task's exercises, the PK rooms and the simulated PK opponent (exercises plus the
 * opponent's answers, right on every other one) and the PK's result. Each user (Exchange.user) has a role made from
 * game.json's, named after the user (the sign-in's name, else "用户<id>"; a guest is "游客"): its stamina regains one point per regain_1_sp_cost_seconds up to max_sp and is spent by a task's
 * check (its sp_cost), a PK room (consume_sp) and a lottery (sp_consume_each_lottery); its score grows by what a
 * passed level, a won PK and the rewards earn. A check starts an exam, which its submission ends: a user's first
 * pass of a task offers the lottery box; a pass of a task passed before is a challenge of the task's champion
 * (the quickest of all), won when faster, which makes the user champion; each answers its rewards of game.json.
 * A check that names an exercise (id_exercise_check, action) is a review of that exercise, kept per exercise.
 * Results are kept per user and task: a passed task counts its passes and adds its diamonds to its unit.
 * The real-time PK is a game server, not rebuilt: a plain stand-in on a loopback WebSocket
 * (ws://127.0.0.1:<port>/pk/<room level>?uid=<user>) pairs two players waiting in the same room, sends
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
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameArea implements ApiServer.Area, WebSocketServer.Listener, AutoCloseable {

    /** Results submitted per user and task ("user/task"): passes and best time in seconds. */
    final Map<String, float[]> passed = new ConcurrentHashMap<>();
    /** The reviews of exercises (the check's action, "check" or "uncheck") per exercise id. */
    public final Map<Integer, String> reviews = new ConcurrentHashMap<>();
    /** Per task, its champion: the user with the quickest pass of all. */
    private final Map<String, String> champions = new ConcurrentHashMap<>();
    private final Map<String, Role> roles = new ConcurrentHashMap<>();
    private final Map<Integer, Exam> exams = new ConcurrentHashMap<>();
    private final AtomicInteger examIds = new AtomicInteger();
    private final Random random = new Random();

    /** A user's stamina, with the time its regaining counts from, and scores. */
    static class Role {
        int sp;
        long spTime;
        int score;
        int scoreAll;
    }

    /** A task started by its check: whose, which, and once submitted its answer and lottery. */
    static class Exam {
        int id;
        String user;
        String task;
        JsonObject answer;
        boolean lotteryOpened;
    }

    /** One player of the PK socket: who, the match it plays and its score in it. */
    static class Player {
        final WebSocketServer.Connection socket;
        String uid;
        int level;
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
        server.route("/api/game/lottery/", this::lottery);
        server.route("/api/game/rooms", this::rooms);
        server.route("/api/game/pk/", this::virtualPk);
    }

    private JsonObject data(Exchange ex) throws IOException {
        return ex.server().readJson("game.json").getAsJsonObject();
    }

    private String tail(Exchange ex, String prefix) {
        return ex.path().substring(prefix.length());
    }

    private static JsonObject config(JsonObject data) {
        return data.getAsJsonObject("role").getAsJsonObject("external_info").getAsJsonObject("config");
    }

    /** The user's role, made from the data file's on first use; its stamina brought up to now. */
    private Role role(String user, JsonObject data) {
        JsonObject template = data.getAsJsonObject("role");
        Role role = roles.computeIfAbsent(user, k -> {
            Role r = new Role();
            r.sp = template.get("sp").getAsInt();
            r.spTime = System.currentTimeMillis();
            r.score = template.get("score").getAsInt();
            r.scoreAll = template.get("score_all").getAsInt();
            return r;
        });
        JsonObject config = config(data);
        int max = config.get("max_sp").getAsInt();
        long step = config.get("regain_1_sp_cost_seconds").getAsLong() * 1000;
        long now = System.currentTimeMillis();
        synchronized (role) {
            if (role.sp >= max) {
                role.spTime = now;
            } else {
                long regained = (now - role.spTime) / step;
                role.sp = (int) Math.min(max, role.sp + regained);
                role.spTime = role.sp >= max ? now : role.spTime + regained * step;
            }
        }
        return role;
    }

    /** Spends stamina of the user's role; false (nothing spent) when it has too little. */
    private boolean spend(String user, JsonObject data, int sp) {
        Role role = role(user, data);
        synchronized (role) {
            if (role.sp < sp) return false;
            role.sp -= sp;
            return true;
        }
    }

    private void earn(String user, JsonObject data, int score) {
        Role role = role(user, data);
        synchronized (role) {
            role.score += score;
            role.scoreAll += score;
        }
    }

    /** The role as the app reads it (virtualRole), named after its user, its images and links absolute. */
    private JsonObject roleJson(String user, JsonObject data) {
        Role role = role(user, data);
        JsonObject json = data.getAsJsonObject("role").deepCopy();
        json.addProperty("nick_name", "guest".equals(user) ? "游客" : server.area(AuthArea.class).displayName(user));
        json.addProperty("sp", role.sp);
        json.addProperty("score", role.score);
        json.addProperty("score_all", role.scoreAll);
        json.addProperty("head_image", absolute(json.get("head_image").getAsString()));
        JsonObject share = json.getAsJsonObject("external_info").getAsJsonObject("config").getAsJsonObject("share_setting");
        for (String key : new String[]{"url_image", "url_link"}) {
            share.addProperty(key, absolute(share.get(key).getAsString()));
        }
        return json;
    }

    private String absolute(String path) {
        return path.startsWith("/") ? server.getBaseUrl() + path : path;
    }

    /** Applies rewards of the data file (sp: stamina, score: experience) to the user's role. */
    private JsonArray reward(String user, JsonObject data, JsonArray rewards) {
        for (JsonElement r : rewards) {
            JsonObject item = r.getAsJsonObject();
            int count = item.get("count").getAsInt();
            if ("sp".equals(item.get("type").getAsString())) {
                Role role = role(user, data);
                synchronized (role) {
                    role.sp += count;
                }
            } else if ("score".equals(item.get("type").getAsString())) {
                earn(user, data, count);
            }
        }
        return rewards;
    }

    void levels(Exchange ex) throws IOException {
        JsonObject data = data(ex);
        String user = ex.user();
        JsonObject level = new JsonObject();
        level.addProperty("id", ex.queryInt("vocab_id", 0));
        level.add("virtualRole", roleJson(user, data));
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
                float[] result = passed.get(user + "/" + id);
                if (result != null) {
                    task.addProperty("passed_times", (int) result[0]);
                    task.addProperty("quickest_speed", (int) result[1]);
                    acquired[0] += task.get("reward_red").getAsInt();
                    acquired[1] += task.get("reward_blue").getAsInt();
                    acquired[2] += task.get("reward_purple").getAsInt();
                    unitPasses++;
                }
                String champion = champions.get(id);
                if (champion != null) {
                    task.addProperty("quickest_speed_of_all", (int) passed.get(champion + "/" + id)[1]);
                    task.add("champion", champion(champion, data));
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

    private JsonObject champion(String user, JsonObject data) {
        JsonObject role = roleJson(user, data);
        JsonObject champion = new JsonObject();
        champion.add("nick_name", role.get("nick_name"));
        champion.add("head_image", role.get("head_image"));
        champion.add("url", role.get("url"));
        return champion;
    }

    /** The exercises of a task (all tasks share the data file's list), with their ids. */
    private JsonObject exercises(Exchange ex, JsonObject into) throws IOException {
        into.addProperty("error_code", 0);
        into.addProperty("id", tail(ex, ex.path().substring(0, ex.path().lastIndexOf('/') + 1)));
        into.add("exercises", data(ex).getAsJsonArray("exercises"));
        return into;
    }

    private static JsonObject task(JsonObject data, String id) {
        for (JsonElement u : data.getAsJsonArray("units")) {
            for (JsonElement t : u.getAsJsonObject().getAsJsonArray("tasks")) {
                if (t.getAsJsonObject().get("id").getAsString().equals(id)) return t.getAsJsonObject();
            }
        }
        return null;
    }

    /** A task's check (its start: the stamina spent, an exam to submit) or, naming an exercise, its review. */
    void check(Exchange ex) throws IOException {
        if (ex.query("id_exercise_check") != null) {
            review(ex);
            return;
        }
        String id = tail(ex, "/api/game/check/");
        JsonObject data = data(ex);
        JsonObject task = task(data, id);
        String user = ex.user();
        JsonObject result = new JsonObject();
        int cost = task == null ? 0 : task.has("sp_cost") ? task.get("sp_cost").getAsInt()
                : config(data).get("sp_consume_each_exam").getAsInt();
        if (task == null) {
            result.addProperty("error_code", 404);
            result.addProperty("message", "没有这一关：" + id);
        } else if (!spend(user, data, cost)) {
            result.addProperty("error_code", 403);
            result.addProperty("message", "体力不足");
        } else {
            Exam exam = new Exam();
            exam.id = examIds.incrementAndGet();
            exam.user = user;
            exam.task = id;
            exams.put(exam.id, exam);
            result.addProperty("error_code", 0);
            result.addProperty("exam_id", String.valueOf(exam.id));
            result.addProperty("consume_sp", cost);
            result.addProperty("submit_url", ex.url("/api/game/submit/" + exam.id));
        }
        result.addProperty("current_sp", role(user, data).sp);
        result.add("virtualRole", roleJson(user, data));
        ex.json(result);
    }

    /** A reviewer's verdict on an exercise (action check or uncheck), kept per exercise. */
    private void review(Exchange ex) throws IOException {
        int exercise = ex.queryInt("id_exercise_check", -1);
        String action = ex.query("action");
        boolean known = false;
        for (JsonElement e : data(ex).getAsJsonArray("exercises")) {
            known |= e.getAsJsonObject().get("id").getAsInt() == exercise;
        }
        boolean valid = known && ("check".equals(action) || "uncheck".equals(action));
        if (valid) reviews.put(exercise, action);
        JsonObject result = new JsonObject();
        result.addProperty("retcode", valid ? "0" : "1");
        ex.json(result);
    }

    /**
     * An exam's result: a pass counts for the user's task; the first pass offers the lottery box, a later one
     * challenges the task's champion and, when quicker, wins and takes the champion's place.
     */
    void submit(Exchange ex) throws IOException {
        JsonObject data = data(ex);
        Exam exam = exam(ex, "/api/game/submit/");
        JsonObject result = new JsonObject();
        if (exam == null) {
            result.addProperty("error_code", 404);
            result.addProperty("message", "没有这次闯关");
            ex.json(result);
            return;
        }
        synchronized (exam) {
            if (exam.answer == null) exam.answer = result(ex, data, exam);
        }
        ex.json(exam.answer);
    }

    /** The exam of the path's number, when it is the request's user's. */
    private Exam exam(Exchange ex, String prefix) throws IOException {
        Exam exam;
        try {
            exam = exams.get(Integer.parseInt(tail(ex, prefix)));
        } catch (NumberFormatException e) {
            return null;
        }
        return exam != null && exam.user.equals(ex.user()) ? exam : null;
    }

    /** The lottery box of a first pass: opened once, for the role's stamina; it draws one of the data's prizes. */
    void lottery(Exchange ex) throws IOException {
        JsonObject data = data(ex);
        Exam exam = exam(ex, "/api/game/lottery/");
        String user = ex.user();
        JsonObject result = new JsonObject();
        boolean offered = exam != null && exam.answer != null && exam.answer.has("lottery_url");
        synchronized (this) {
            if (!offered || exam.lotteryOpened) {
                result.addProperty("error_code", 404);
                result.addProperty("message", "没有可以开启的宝箱");
            } else if (!spend(user, data, config(data).get("sp_consume_each_lottery").getAsInt())) {
                result.addProperty("error_code", 403);
                result.addProperty("message", "体力不足");
            } else {
                exam.lotteryOpened = true;
                JsonArray prizes = data.getAsJsonObject("rewards").getAsJsonArray("lottery");
                JsonArray drawn = new JsonArray();
                drawn.add(prizes.get(random.nextInt(prizes.size())));
                result.addProperty("error_code", 0);
                result.add("rewards", reward(user, data, drawn));
            }
        }
        result.add("virtualRole", roleJson(user, data));
        ex.json(result);
    }

    private JsonObject result(Exchange ex, JsonObject data, Exam exam) throws IOException {
        JsonObject body = ex.jsonObject();
        String user = exam.user;
        String key = user + "/" + exam.task;
        boolean success = body.has("success") && body.get("success").getAsBoolean();
        float seconds = body.has("time_consumption") ? body.get("time_consumption").getAsFloat() : 0;
        JsonObject challenge = new JsonObject();
        JsonObject result = new JsonObject();
        JsonArray rewards = new JsonArray();
        boolean won = false;
        if (success) {
            boolean again = passed.containsKey(key);
            String champion = champions.get(exam.task);
            boolean quickest = champion == null || seconds < passed.get(champion + "/" + exam.task)[1];
            passed.compute(key, (k, old) -> old == null ? new float[]{1, seconds}
                    : new float[]{old[0] + 1, Math.min(old[1], seconds)});
            earn(user, data, body.has("earned_score") ? body.get("earned_score").getAsInt() : 0);
            if (quickest) champions.put(exam.task, user);
            won = again && quickest;
            boolean beChampion = won && !user.equals(champion);
            if (beChampion) {
                rewards = reward(user, data, data.getAsJsonObject("rewards").getAsJsonArray("champion"));
            } else if (won) {
                rewards = reward(user, data, data.getAsJsonObject("rewards").getAsJsonArray("challenge"));
            } else {
                result.addProperty("lottery_url", ex.url("/api/game/lottery/" + exam.id));
            }
            challenge.addProperty("be_champion", beChampion);
            challenge.addProperty("quickest_speed", (int) passed.get(key)[1]);
            String now = champions.get(exam.task);
            challenge.addProperty("quickest_speed_of_all", (int) passed.get(now + "/" + exam.task)[1]);
            challenge.add("champion", champion(now, data));
        }
        challenge.addProperty("success", won);
        challenge.add("rewards", rewards);
        result.addProperty("error_code", 0);
        result.addProperty("score", body.has("earned_score") ? body.get("earned_score").getAsInt() : 0);
        result.addProperty("current_sp", role(user, data).sp);
        result.add("virtualRole", roleJson(user, data));
        result.add("challenge", challenge);
        return result;
    }

    void rooms(Exchange ex) throws IOException {
        JsonObject data = data(ex);
        JsonArray rooms = data.getAsJsonArray("rooms").deepCopy();
        for (JsonElement r : rooms) {
            JsonObject room = r.getAsJsonObject();
            String level = room.get("level").getAsString();
            room.addProperty("url", "ws://127.0.0.1:" + webSocket.getPort() + "/pk/" + level + "?uid=" + ex.user());
            room.addProperty("http_url", ex.url("/api/game/pk/simulate/" + level));
            room.addProperty("current_users_count", 0);
        }
        JsonObject result = new JsonObject();
        result.addProperty("error_code", 0);
        result.add("virtualRole", roleJson(ex.user(), data));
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
        String user = ex.user();
        JsonObject room = room(data, ex.queryInt("room_level", -1) < 0 ? tail(ex, "/api/game/pk/simulate/")
                : String.valueOf(ex.queryInt("room_level", -1)));
        if (room == null || !spend(user, data, room.get("consume_sp").getAsInt())) {
            JsonObject refused = new JsonObject();
            refused.addProperty("error_code", room == null ? 404 : 403);
            refused.addProperty("message", room == null ? "没有这个房间" : "体力不足");
            refused.add("virtualRole", roleJson(user, data));
            ex.json(refused);
            return;
        }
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
        info.add("virtualRole", roleJson(user, data));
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
        earn(ex.user(), data(ex), mine > theirs ? (int) mine : 0);
        ex.json(result);
    }

    private static JsonObject room(JsonObject data, String level) {
        for (JsonElement r : data.getAsJsonArray("rooms")) {
            if (r.getAsJsonObject().get("level").getAsString().equals(level)) return r.getAsJsonObject();
        }
        return null;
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
        int uid = connection.path.indexOf("uid=");
        player.uid = uid < 0 ? "guest" : connection.path.substring(uid + 4).split("&")[0];
        try {
            player.user = roleJson(player.uid, server.readJson("game.json").getAsJsonObject());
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
                player.level = data.get("room_level").getAsInt();
                Player other = waiting.remove(player.level);
                if (other == null || other == player) {
                    waiting.put(player.level, player);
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
                    for (Player p : new Player[]{player, opponent}) {
                        if (p.score > p.opponent.score) {
                            earn(p.uid, readData(), (int) p.score);
                        }
                    }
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

    private JsonObject readData() {
        try {
            return server.readJson("game.json").getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new match of two players, each paying its room's stamina: both learn their opponent and get the same exercises. */
    private void pair(Player a, Player b) {
        JsonObject data = readData();
        JsonArray exercises = data.getAsJsonArray("exercises");
        JsonObject roomA = room(data, String.valueOf(a.level));
        JsonObject roomB = room(data, String.valueOf(b.level));
        int costA = roomA == null ? 0 : roomA.get("consume_sp").getAsInt();
        int costB = roomB == null ? 0 : roomB.get("consume_sp").getAsInt();
        if (role(a.uid, data).sp < costA || role(b.uid, data).sp < costB) {
            send(a, "create_pvp_record_failed", null);
            send(b, "create_pvp_record_failed", null);
            return;
        }
        spend(a.uid, data, costA);
        spend(b.uid, data, costB);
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
