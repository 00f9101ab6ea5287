/*
 * Part of the API server stand-in (see ApiServer): the live class room of the online school. Each
 * class (from school/classes.json of the data folder, or set by POST /school/classes/<id> with
 * start_at, room and schedule) has a WebSocket at ws://127.0.0.1:<port>/school/ws/<id>, given to the
 * room as its ws_url extra. On the socket it answers ping (pong with the class clock and the delay),
 * get_room and get_schedule from the class, and keeps every message the room sends.
 * POST /school/classes/<id>/events sends the given message (or array of messages) to every room of
 * the class: that is how each stage is driven; an enter_stage or schedule message also moves the
 * class's own schedule. GET /school/classes/<id>/received lists what the rooms sent.
 * GET /school/classes/<id>/exercise_info?interrupt_index=<n> gives the class's interrupts (school/exercises.json) for
 * redoing one, /school/classes/<id>/exercises_review each exercise with the answer the rooms submitted for it,
 * and /school/classes/<id>/review_data the replay's stages, groups and users.
 * REST of the room: /api/app/video_route (school/video_route.json), /vschool/save_capture and
 * /vschool/evaluation_results_upload (kept).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SchoolArea implements ApiServer.Area, WebSocketServer.Listener, AutoCloseable {

    /** One class: its clock start, room and schedule, open sockets and what they sent. */
    static class LiveClass {
        long startAt;
        JsonObject room;
        JsonObject schedule;
        final List<WebSocketServer.Connection> sockets = new CopyOnWriteArrayList<>();
        final JsonArray received = new JsonArray();
    }

    private final Map<String, LiveClass> classes = new ConcurrentHashMap<>();
    final JsonArray uploads = new JsonArray();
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
        server.route("/school/classes/", this::classes);
        server.route("/api/app/video_route", ex -> ex.json(server.readJson("school/video_route.json")));
        server.route("/vschool/save_capture", this::keep);
        server.route("/vschool/evaluation_results_upload", this::keep);
    }

    @Override
    public void close() throws IOException {
        if (webSocket != null) webSocket.close();
    }

    /** The WebSocket URL of a class, as the room's ws_url extra. */
    public String wsUrl(String classId) {
        return "ws://127.0.0.1:" + webSocket.getPort() + "/school/ws/" + classId;
    }

    private void keep(Exchange ex) throws IOException {
        JsonObject upload = new JsonObject();
        upload.addProperty("path", ex.path());
        upload.add("query", new com.google.gson.Gson().toJsonTree(ex.query()));
        byte[] body = ex.body();
        if (body.length > 0) upload.addProperty("body", new String(body, java.nio.charset.StandardCharsets.UTF_8));
        synchronized (uploads) {
            uploads.add(upload);
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("errcode", 0);
        ex.json(result);
    }

    private void classes(Exchange ex) throws IOException {
        String[] parts = ex.path().substring("/school/classes/".length()).split("/");
        String id = parts[0];
        if ("POST".equals(ex.method()) && parts.length == 1) {
            JsonObject body = ex.jsonObject();
            LiveClass c = new LiveClass();
            c.startAt = body.has("start_at") ? body.get("start_at").getAsLong() : System.currentTimeMillis();
            c.room = body.getAsJsonObject("room");
            c.schedule = body.getAsJsonObject("schedule");
            LiveClass old = classes.put(id, c);
            if (old != null) c.sockets.addAll(old.sockets);
        }
        LiveClass c = liveClass(id);
        if (c == null) {
            ex.status(404, "no such class: " + id);
            return;
        }
        JsonObject result = new JsonObject();
        if (parts.length == 2 && "events".equals(parts[1]) && "POST".equals(ex.method())) {
            JsonElement events = ex.json();
            for (JsonElement event : events.isJsonArray() ? events.getAsJsonArray() : single(events)) {
                apply(c, event.getAsJsonObject());
            }
            int sent = 0;
            for (WebSocketServer.Connection socket : c.sockets) {
                socket.send(events.toString());
                sent++;
            }
            result.addProperty("sent", sent);
        } else if (parts.length == 2 && "exercise_info".equals(parts[1])) {
            ex.json(exerciseInfo(id, ex.queryInt("interrupt_index", 0)));
            return;
        } else if (parts.length == 2 && "review_data".equals(parts[1])) {
            ex.json(reviewData(id, c));
            return;
        } else if (parts.length == 2 && "exercises_review".equals(parts[1])) {
            ex.json(exercisesReview(id, c));
            return;
        } else if (parts.length == 2 && "received".equals(parts[1])) {
            synchronized (c.received) {
                ex.json(c.received.deepCopy());
            }
            return;
        } else {
            result.addProperty("ws_url", wsUrl(id));
            result.addProperty("start_at", c.startAt);
            result.addProperty("sockets", c.sockets.size());
        }
        ex.json(result);
    }

    /** The interrupts of a class (school/exercises.json: class id -> list of interrupts, each a list of exercises). */
    private JsonArray interrupts(String id) throws IOException {
        JsonElement given = server.dataFile("school/exercises.json").exists()
                ? server.readJson("school/exercises.json").getAsJsonObject().get(id) : null;
        return given == null ? new JsonArray() : given.getAsJsonArray();
    }

    /** The exercises of every interrupt of the class, for redoing the one at the given index. */
    private JsonObject exerciseInfo(String id, int interruptIndex) throws IOException {
        JsonArray list = new JsonArray();
        JsonArray interrupts = interrupts(id);
        for (int i = 0; i < interrupts.size(); i++) {
            JsonObject interrupt = new JsonObject();
            interrupt.addProperty("page", i + 1);
            interrupt.addProperty("duration", 60000);
            interrupt.add("exercises", interrupts.get(i));
            list.add(interrupt);
        }
        JsonObject result = new JsonObject();
        result.addProperty("interrupt_index", Math.max(0, Math.min(interruptIndex, interrupts.size() - 1)));
        result.add("interrupts", list);
        return result;
    }

    /** Every exercise of the class with the last answer its rooms submitted for it ("" and not correct when none). */
    private JsonObject exercisesReview(String id, LiveClass c) throws IOException {
        Map<Integer, JsonObject> answers = new java.util.HashMap<>();
        synchronized (c.received) {
            for (JsonElement e : c.received) {
                JsonObject message = e.getAsJsonObject();
                if (!"submit_exercise".equals(message.get("type").getAsString())) continue;
                JsonElement data = message.get("data");
                JsonObject answer = data.isJsonPrimitive() ? new JsonParser().parse(data.getAsString()).getAsJsonObject() : data.getAsJsonObject();
                answers.put(answer.get("exercise_id").getAsInt(), answer);
            }
        }
        JsonArray reviews = new JsonArray();
        for (JsonElement interrupt : interrupts(id)) {
            for (JsonElement exercise : interrupt.getAsJsonArray()) {
                JsonObject answer = answers.get(exercise.getAsJsonObject().get("id").getAsInt());
                JsonObject review = new JsonObject();
                review.add("content", exercise);
                review.addProperty("my_answer", answer == null ? "" : answer.get("user_answer").getAsString());
                review.addProperty("correct", answer != null && answer.get("is_correct").getAsBoolean());
                reviews.add(review);
            }
        }
        JsonObject result = new JsonObject();
        result.add("exercises", reviews);
        return result;
    }

    /**
     * What a replay of the class needs: its stages placed on the recording (each starts where the ones before it
     * end), the n-th interrupt stage carrying the n-th interrupt's exercises and its groups'
     * answers; the groups and users of the room.
     */
    private JsonObject reviewData(String id, LiveClass c) throws IOException {
        JsonArray interrupts = interrupts(id);
        JsonArray stages = new JsonArray();
        long at = 0;
        int interrupt = 0;
        for (JsonElement e : c.schedule.getAsJsonArray("stages")) {
            JsonObject stage = e.getAsJsonObject().deepCopy();
            stage.addProperty("start_at", at);
            at += stage.get("duration").getAsLong();
            if ("中断答题中".equals(stage.get("name").getAsString()) && interrupt < interrupts.size()) {
                JsonArray exercises = interrupts.get(interrupt++).getAsJsonArray();
                JsonObject content = new JsonObject();
                content.add("exercises", exercises);
                content.add("group_answers", groupAnswers(c));
                stage.add("content", content);
            }
            stages.add(stage);
        }
        JsonArray groups = new JsonArray();
        for (JsonElement e : c.room.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject group = new JsonObject();
            group.add("id", g.get("id"));
            group.add("name", g.get("name"));
            group.addProperty("img", "");
            group.add("user_id_list", g.get("user_id_list"));
            groups.add(group);
        }
        JsonArray users = new JsonArray();
        for (JsonElement e : c.room.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject user = new JsonObject();
            user.add("user_id", u.get("id"));
            user.add("name", u.get("name"));
            user.addProperty("head_img", "");
            users.add(user);
        }
        JsonObject result = new JsonObject();
        result.add("stage", stages);
        result.add("group_info", groups);
        result.add("users", users);
        return result;
    }

    /** Per group of the room, its users' answers; the room's socket names no user, so none is known here. */
    private static JsonArray groupAnswers(LiveClass c) {
        JsonArray result = new JsonArray();
        for (JsonElement e : c.room.getAsJsonArray("groups")) {
            JsonObject groupAnswer = new JsonObject();
            groupAnswer.add("group_id", e.getAsJsonObject().get("id"));
            groupAnswer.add("user_answer", new JsonArray());
            result.add(groupAnswer);
        }
        return result;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** A stage event given to the class also moves the class's own schedule. */
    private static void apply(LiveClass c, JsonObject event) {
        String type = event.has("type") ? event.get("type").getAsString() : "";
        JsonObject data = event.has("data") && event.get("data").isJsonObject() ? event.getAsJsonObject("data") : null;
        if ("schedule".equals(type) && data != null && !(data.has("partial") && data.get("partial").getAsBoolean())) {
            c.schedule = data;
        } else if ("room".equals(type) && data != null) {
            c.room = data;
        } else if ("enter_stage".equals(type) && data != null && c.schedule != null) {
            int index = data.get("stage_index").getAsInt();
            JsonArray stages = c.schedule.getAsJsonArray("stages");
            if (index >= 0 && index < stages.size()) {
                c.schedule.addProperty("current_stage", index);
                stages.get(index).getAsJsonObject().add("start_at", data.get("start_at"));
            }
        }
    }

    private LiveClass liveClass(String id) throws IOException {
        LiveClass c = classes.get(id);
        if (c == null && server.dataFile("school/classes.json").exists()) {
            JsonElement given = server.readJson("school/classes.json").getAsJsonObject().get(id);
            if (given != null) {
                JsonObject o = given.getAsJsonObject();
                c = new LiveClass();
                c.startAt = o.has("start_at") ? o.get("start_at").getAsLong() : System.currentTimeMillis();
                c.room = o.getAsJsonObject("room");
                c.schedule = o.getAsJsonObject("schedule");
                LiveClass raced = classes.putIfAbsent(id, c);
                if (raced != null) c = raced;
            }
        }
        return c;
    }

    private static String classId(String path) {
        String p = path.split("\\?")[0];
        return p.startsWith("/school/ws/") ? p.substring("/school/ws/".length()) : "";
    }

    @Override
    public void onOpen(WebSocketServer.Connection connection) {
        try {
            LiveClass c = liveClass(classId(connection.path));
            if (c == null) {
                connection.close(3004, "no such class");
                return;
            }
            c.sockets.add(connection);
        } catch (IOException ignored) {
            // the socket went away
        }
    }

    @Override
    public void onText(WebSocketServer.Connection connection, String text) {
        LiveClass c = classes.get(classId(connection.path));
        if (c == null) return;
        try {
            JsonObject message = new JsonParser().parse(text).getAsJsonObject();
            synchronized (c.received) {
                c.received.add(message);
            }
            String type = message.get("type").getAsString();
            JsonObject reply = new JsonObject();
            if ("ping".equals(type)) {
                long now = System.currentTimeMillis() - c.startAt;
                JsonObject pong = new JsonObject();
                pong.addProperty("timestamp", now);
                pong.addProperty("delay", now - message.getAsJsonObject("data").get("timestamp").getAsLong());
                reply.addProperty("type", "pong");
                reply.add("data", pong);
            } else if ("get_room".equals(type) && c.room != null) {
                reply.addProperty("type", "room");
                reply.add("data", c.room);
            } else if ("get_schedule".equals(type) && c.schedule != null) {
                reply.addProperty("type", "schedule");
                reply.add("data", c.schedule);
            } else {
                return;
            }
            connection.send(reply.toString());
        } catch (RuntimeException | IOException e) {
            // a message the stand-in cannot read is kept only
        }
    }

    @Override
    public void onClose(WebSocketServer.Connection connection) {
        LiveClass c = classes.get(classId(connection.path));
        if (c != null) c.sockets.remove(connection);
    }
}
