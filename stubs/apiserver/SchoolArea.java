/*
 * Part of the API server stand-in (see ApiServer): the live class room of the online school. Each
 * class (from school/classes.json of the data folder, or set by POST /school/classes/<id> with
 * start_at, room and schedule) has a WebSocket at ws://127.0.0.1:<port>/school/ws/<id>, given to the
 * room as its ws_url extra. On the socket it answers ping (pong with the class clock and the delay),
 * get_room and get_schedule from the class, and keeps every message the room sends.
 * POST /school/classes/<id>/events sends the given message (or array of messages) to every room of
 * the class: that is how each stage is driven; an enter_stage or schedule message also moves the
 * class's own schedule. GET /school/classes/<id>/received lists what the rooms sent, each with the
 * user of its room (the ws_url's userid, else the handshake's uid cookie). GET /school/classes/<id>
 * gives the request's user the class's ws_url, IM group and http_urls; the class's IM group, with
 * the room's users (IM ids nmb_<id>), is made in the IM stand-in when a class is posted or loaded.
 * From the room, the schedule and the answers each user submitted (live, or in the replay's
 * submit_result, which is kept): pk_info (the groups' ranks), class_score, reward_task (medals earned
 * and not yet claimed; each medal's url claims it), exercise (the homework of the stage 布置作业),
 * next_lesson (the lesson after the room's in the class's lessons) and survey (a form, answers kept).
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SchoolArea implements ApiServer.Area, WebSocketServer.Listener, AutoCloseable {

    /** One class: its clock start, room, schedule, IM group and lessons, open sockets and what they and its users sent. */
    static class LiveClass {
        long startAt;
        JsonObject room;
        JsonObject schedule;
        String imGroupId;
        JsonArray lessons;
        final List<WebSocketServer.Connection> sockets = new CopyOnWriteArrayList<>();
        final JsonArray received = new JsonArray();
        /** user -> the replay's submit_result */
        final Map<String, JsonObject> reviews = new ConcurrentHashMap<>();
        /** user + "/" + medal */
        final Set<String> claimed = ConcurrentHashMap.newKeySet();
        final JsonArray surveys = new JsonArray();
    }

    /** The medals of a lesson: key, name and the comment of its task. */
    private static final String[][] MEDALS = {
            {"attend", "全勤勋章", "按时上课，认真听讲"},
            {"all_right", "答题王勋章", "课堂练习全部答对"},
            {"team_win", "团队胜利勋章", "和队友一起赢得PK"}};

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
        server.route("/school/files/", this::file);
    }

    /** A file of the classes' e-books: school/files/<name> of the data folder, else a tone for a .wav name. */
    private void file(Exchange ex) throws IOException {
        String name = ex.path().substring("/school/files/".length());
        java.io.File file = server.dataFile("school/files/" + name);
        if (!name.contains("..") && file.isFile()) {
            BookArea.sendRange(ex, java.nio.file.Files.readAllBytes(file.toPath()),
                    name.endsWith(".gif") ? "image/gif" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
        } else if (name.endsWith(".wav")) {
            BookArea.sendRange(ex, BookArea.wav(BookArea.AUDIO_SECONDS, name.hashCode()), "audio/wav");
        } else {
            ex.status(404, "no such file: " + name);
        }
    }

    /** Makes each server path ("/...") under a key naming a url, an image or a target absolute, as the app loads them. */
    private void absolute(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) absolute(e);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                String key = e.getKey();
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && v.getAsString().startsWith("/")
                        && (key.endsWith("url") || key.endsWith("img") || key.equals("target"))) {
                    e.setValue(new com.google.gson.JsonPrimitive(server.getBaseUrl() + v.getAsString()));
                } else {
                    absolute(v);
                }
            }
        }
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
            LiveClass c = makeClass(id, ex.jsonObject());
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
            for (JsonElement event : events.isJsonArray() ? events.getAsJsonArray() : single(events)) {
                JsonObject summary = pkSummary(c, event.getAsJsonObject());
                for (WebSocketServer.Connection socket : summary == null ? new ArrayList<WebSocketServer.Connection>() : c.sockets) {
                    socket.send(summary.toString());
                }
            }
            result.addProperty("sent", sent);
        } else if (parts.length == 2 && "exercise_info".equals(parts[1])) {
            ex.json(exerciseInfo(id, ex.queryInt("interrupt_index", 0)));
            return;
        } else if (parts.length == 2 && "review_data".equals(parts[1])) {
            ex.json(reviewData(id, c));
            return;
        } else if (parts.length == 2 && "exercises_review".equals(parts[1])) {
            ex.json(exercisesReview(id, c, ex.user()));
            return;
        } else if (parts.length == 2 && "received".equals(parts[1])) {
            synchronized (c.received) {
                ex.json(c.received.deepCopy());
            }
            return;
        } else if (parts.length == 2 && "pk_info".equals(parts[1])) {
            ex.json(pkInfo(id, c, ex.user()));
            return;
        } else if (parts.length == 2 && "class_score".equals(parts[1])) {
            ex.json(classScore(id, c, ex.user()));
            return;
        } else if (parts.length == 2 && "reward_task".equals(parts[1])) {
            ex.json(rewardTask(ex, id, c, ex.user()));
            return;
        } else if (parts.length == 3 && "medal".equals(parts[1])) {
            ex.json(claimMedal(ex, id, c, ex.user(), parts[2]));
            return;
        } else if (parts.length == 2 && "exercise".equals(parts[1])) {
            JsonObject stage = stage(c, "布置作业");
            ex.json(stage != null && stage.has("content") ? stage.get("content") : new JsonObject());
            return;
        } else if (parts.length == 3 && "homework".equals(parts[1])) {
            JsonObject stage = stage(c, "布置作业");
            JsonArray items = stage == null || !stage.has("content") ? new JsonArray() : stage.getAsJsonObject("content").getAsJsonArray("exercise");
            int n = Integer.parseInt(parts[2]);
            if (n < 1 || n > items.size()) {
                ex.status(404, "no such homework: " + parts[2]);
            } else {
                JsonObject item = items.get(n - 1).getAsJsonObject();
                ex.page("作业" + n, "<p>" + Exchange.escape(item.get("title").getAsString()).replace("&lt;br&gt;", "<br>")
                        + "</p><p>完成可得" + item.get("score").getAsInt() + "学分</p>");
            }
            return;
        } else if (parts.length == 2 && "next_lesson".equals(parts[1])) {
            ex.json(nextLesson(c));
            return;
        } else if (parts.length == 2 && "survey".equals(parts[1])) {
            survey(ex, c);
            return;
        } else if (parts.length == 2 && "submit_result".equals(parts[1]) && "POST".equals(ex.method())) {
            c.reviews.put(ex.user(), ex.jsonObject());
            result.addProperty("error_code", 0);
            result.addProperty("error_desc", "");
        } else {
            String user = ex.user();
            String query = "guest".equals(user) ? "" : "?userid=" + user;
            result.addProperty("ws_url", wsUrl(id) + query);
            result.addProperty("im_group_id", c.imGroupId);
            result.addProperty("start_at", c.startAt);
            JsonObject urls = new JsonObject();
            for (String key : new String[]{"pk_info", "class_score", "exercises_review", "next_lesson", "exercise", "survey", "reward_task"}) {
                urls.addProperty(key, ex.url("/school/classes/" + id + "/" + key + query));
            }
            result.add("http_urls", urls);
            result.addProperty("sockets", c.sockets.size());
        }
        ex.json(result);
    }

    /**
     * On entering a stage 中断答题结果公示, the PK of the interrupt stage before it (pk_summary), as the server
     * tells the rooms; null for any other event.
     */
    private JsonObject pkSummary(LiveClass c, JsonObject event) {
        if (!"enter_stage".equals(event.has("type") ? event.get("type").getAsString() : "")) return null;
        JsonArray stages = c.schedule.getAsJsonArray("stages");
        int index = event.getAsJsonObject("data").get("stage_index").getAsInt();
        if (index < 1 || index >= stages.size()
                || !"中断答题结果公示".equals(stages.get(index).getAsJsonObject().get("name").getAsString())) return null;
        JsonObject before = stages.get(index - 1).getAsJsonObject();
        JsonArray exercises = before.has("content") && before.getAsJsonObject("content").has("exercises")
                ? before.getAsJsonObject("content").getAsJsonArray("exercises") : new JsonArray();
        JsonObject summary = new JsonObject();
        summary.addProperty("type", "pk_summary");
        summary.add("data", pkInfo(c, "guest", exercises));
        return summary;
    }

    /**
     * A class from its given data (start_at, room, schedule, im_group_id, lessons), the n-th interrupt's exercises
     * in its n-th stage 中断答题中 that names none, with its IM group made.
     */
    private LiveClass makeClass(String id, JsonObject given) throws IOException {
        LiveClass c = new LiveClass();
        c.startAt = given.has("start_at") ? given.get("start_at").getAsLong() : System.currentTimeMillis();
        c.room = given.getAsJsonObject("room").deepCopy();
        c.schedule = given.getAsJsonObject("schedule").deepCopy();
        absolute(c.room);
        absolute(c.schedule);
        JsonArray interrupts = interrupts(id);
        int interrupt = 0;
        for (JsonElement e : c.schedule.getAsJsonArray("stages")) {
            JsonObject stage = e.getAsJsonObject();
            if (!"中断答题中".equals(stage.get("name").getAsString()) || interrupt >= interrupts.size()) continue;
            JsonArray exercises = interrupts.get(interrupt++).getAsJsonArray();
            if (!stage.has("content")) stage.add("content", new JsonObject());
            JsonObject content = stage.getAsJsonObject("content");
            if (!content.has("exercises") || content.getAsJsonArray("exercises").size() == 0) content.add("exercises", exercises);
        }
        c.imGroupId = given.has("im_group_id") ? given.get("im_group_id").getAsString() : "class_" + id;
        c.lessons = given.has("lessons") ? given.getAsJsonArray("lessons") : new JsonArray();
        List<String> members = new ArrayList<>();
        for (JsonElement u : c.room.getAsJsonArray("users")) {
            members.add("nmb_" + u.getAsJsonObject().get("id").getAsString());
        }
        JsonObject cls = c.room.getAsJsonObject("class");
        com.tencent.TIMServer.makeGroup(c.imGroupId, cls == null ? id : cls.get("class_name").getAsString(), members);
        return c;
    }

    private static JsonObject stage(LiveClass c, String name) {
        for (JsonElement e : c.schedule.getAsJsonArray("stages")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The students of the room (role 学生). */
    private static List<JsonObject> students(LiveClass c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement u : c.room.getAsJsonArray("users")) {
            if ("学生".equals(u.getAsJsonObject().get("role").getAsString())) list.add(u.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject roomUser(LiveClass c, String user) {
        for (JsonElement u : c.room.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(user)) return u.getAsJsonObject();
        }
        return null;
    }

    /** The last answer a user gave to each exercise, live (submit_exercise) or in the replay (submit_result). */
    private static Map<Integer, JsonObject> answers(LiveClass c, String user) {
        Map<Integer, JsonObject> answers = new HashMap<>();
        synchronized (c.received) {
            for (JsonElement e : c.received) {
                JsonObject message = e.getAsJsonObject();
                if (!"submit_exercise".equals(message.get("type").getAsString())
                        || !user.equals(message.get("user_id").getAsString())) continue;
                JsonElement data = message.get("data");
                JsonObject answer = data.isJsonPrimitive() ? new JsonParser().parse(data.getAsString()).getAsJsonObject() : data.getAsJsonObject();
                answers.put(answer.get("exercise_id").getAsInt(), answer);
            }
        }
        JsonObject review = c.reviews.get(user);
        if (review != null && review.has("exercises")) {
            for (JsonElement e : review.getAsJsonArray("exercises")) {
                answers.put(e.getAsJsonObject().get("exercise_id").getAsInt(), e.getAsJsonObject());
            }
        }
        return answers;
    }

    private static long score(Map<Integer, JsonObject> answers) {
        long score = 0;
        for (JsonObject answer : answers.values()) score += answer.get("score").getAsLong();
        return score;
    }

    /** A user took part: was in the live room, or watched more than half of the replay. */
    private static boolean attended(LiveClass c, String user) {
        synchronized (c.received) {
            for (JsonElement e : c.received) {
                if (user.equals(e.getAsJsonObject().get("user_id").getAsString())) return true;
            }
        }
        JsonObject review = c.reviews.get(user);
        return review != null && review.get("review_duration").getAsLong() * 2 > review.get("video_duration").getAsLong();
    }

    /** Per group of the room: its members ranked by score, with their right, wrong and unanswered exercises. */
    private JsonObject pkInfo(String id, LiveClass c, String user) throws IOException {
        JsonArray all = new JsonArray();
        for (JsonElement interrupt : interrupts(id)) all.addAll(interrupt.getAsJsonArray());
        return pkInfo(c, user, all);
    }

    /** The PK of the given exercises (the whole class's, or one interrupt's for its pk_summary). */
    private JsonObject pkInfo(LiveClass c, String user, JsonArray exercises) {
        int total = exercises.size();
        Set<Integer> ids = new java.util.HashSet<>();
        for (JsonElement e : exercises) ids.add(e.getAsJsonObject().get("id").getAsInt());
        JsonObject result = new JsonObject();
        JsonArray groups = new JsonArray();
        for (JsonElement e : c.room.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            List<JsonObject> ranks = new ArrayList<>();
            long groupScore = 0;
            for (JsonElement member : g.getAsJsonArray("user_id_list")) {
                String uid = member.getAsString();
                JsonObject u = roomUser(c, uid);
                Map<Integer, JsonObject> answers = answers(c, uid);
                answers.keySet().retainAll(ids);
                int correct = 0;
                long time = 0;
                for (JsonObject answer : answers.values()) {
                    if (answer.get("is_correct").getAsBoolean()) correct++;
                    time += answer.get("speed").getAsLong();
                }
                JsonObject rank = new JsonObject();
                rank.addProperty("user_id", member.getAsLong());
                rank.addProperty("name", u == null ? uid : u.get("name").getAsString());
                rank.addProperty("head_img", u != null && u.has("head_img") ? u.get("head_img").getAsString() : "");
                rank.addProperty("correct_exercises", correct);
                rank.addProperty("error_exercises", answers.size() - correct);
                rank.addProperty("unfinish_exercises", Math.max(0, total - answers.size()));
                rank.addProperty("finished_exercise", answers.size() >= total);
                rank.addProperty("exercise_total_time", time / 1000);
                rank.addProperty("speed", time);
                rank.addProperty("score", score(answers));
                groupScore += score(answers);
                ranks.add(rank);
            }
            ranks.sort((a, b) -> Long.compare(b.get("score").getAsLong(), a.get("score").getAsLong()));
            JsonArray rankList = new JsonArray();
            for (int i = 0; i < ranks.size(); i++) {
                rankList.add(ranks.get(i));
                if (ranks.get(i).get("user_id").getAsString().equals(user)) {
                    result.addProperty("my_score", ranks.get(i).get("score").getAsLong());
                    result.addProperty("my_rank_in_group", i + 1);
                }
            }
            JsonObject group = new JsonObject();
            group.add("group_id", g.get("id"));
            group.add("name", g.get("name"));
            group.addProperty("img", g.has("img") ? g.get("img").getAsString() : "");
            group.addProperty("score", groupScore);
            group.addProperty("average_score", ranks.isEmpty() ? 0 : groupScore / ranks.size());
            group.add("rank", rankList);
            groups.add(group);
        }
        result.add("groups_results", groups);
        return result;
    }

    /** The group of the room that the user is in and that has the best average score alone. */
    private boolean groupWon(String id, LiveClass c, String user) throws IOException {
        JsonArray groups = pkInfo(id, c, user).getAsJsonArray("groups_results");
        JsonObject mine = null;
        for (JsonElement g : groups) {
            for (JsonElement r : g.getAsJsonObject().getAsJsonArray("rank")) {
                if (r.getAsJsonObject().get("user_id").getAsString().equals(user)) mine = g.getAsJsonObject();
            }
        }
        if (mine == null) return false;
        for (JsonElement g : groups) {
            if (g != mine && g.getAsJsonObject().get("average_score").getAsLong() >= mine.get("average_score").getAsLong()) return false;
        }
        return true;
    }

    /** The user's credits (answers, the team's win, the total) beside the class's averages, and the share of classmates below. */
    private JsonObject classScore(String id, LiveClass c, String user) throws IOException {
        List<JsonObject> students = students(c);
        long[] mine = credits(id, c, user);
        long[] sum = new long[3];
        int below = 0;
        for (JsonObject s : students) {
            String uid = s.get("id").getAsString();
            long[] theirs = credits(id, c, uid);
            for (int i = 0; i < 3; i++) sum[i] += theirs[i];
            if (!uid.equals(user) && theirs[2] < mine[2]) below++;
        }
        JsonObject u = roomUser(c, user);
        JsonObject result = new JsonObject();
        result.addProperty("name", u == null ? user : u.get("name").getAsString());
        result.addProperty("head_img", u != null && u.has("head_img") ? u.get("head_img").getAsString() : "");
        result.addProperty("rank", students.size() > 1 ? below / (float) (students.size() - 1) : 0f);
        JsonArray details = new JsonArray();
        if (attended(c, user)) {
            String[][] rows = {{"答题学分", "课堂练习答对所得的分数"}, {"团队胜利学分", "所在战队PK获胜可获得40学分"}, {"本课总学分", ""}};
            for (int i = 0; i < 3; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("desc", rows[i][0]);
                item.addProperty("explain", rows[i][1]);
                item.addProperty("personal", mine[i]);
                item.addProperty("average", students.isEmpty() ? 0 : sum[i] / students.size());
                details.add(item);
            }
        }
        result.add("scoreDetails", details);
        return result;
    }

    private long[] credits(String id, LiveClass c, String user) throws IOException {
        long answered = score(answers(c, user));
        long team = groupWon(id, c, user) ? 40 : 0;
        return new long[]{answered, team, answered + team};
    }

    /** The medals a user earned in the lesson: attending, answering every exercise right, the team's win. */
    private List<String[]> medalsEarned(String id, LiveClass c, String user) throws IOException {
        List<String[]> earned = new ArrayList<>();
        if (!attended(c, user)) return earned;
        int total = 0;
        for (JsonElement interrupt : interrupts(id)) total += interrupt.getAsJsonArray().size();
        int correct = 0;
        for (JsonObject answer : answers(c, user).values()) if (answer.get("is_correct").getAsBoolean()) correct++;
        earned.add(MEDALS[0]);
        if (total > 0 && correct == total) earned.add(MEDALS[1]);
        if (groupWon(id, c, user)) earned.add(MEDALS[2]);
        return earned;
    }

    private JsonObject rewardTask(Exchange ex, String id, LiveClass c, String user) throws IOException {
        JsonObject u = roomUser(c, user);
        JsonObject result = new JsonObject();
        result.addProperty("error_code", u == null ? 1 : 0);
        result.addProperty("error_desc", u == null ? "不是本班学员" : "");
        result.addProperty("user_name", u == null ? "" : u.get("name").getAsString());
        result.addProperty("user_headimg", u != null && u.has("head_img") ? u.get("head_img").getAsString() : "");
        List<String[]> earned = medalsEarned(id, c, user);
        JsonArray medals = new JsonArray();
        for (String[] medal : earned) {
            if (c.claimed.contains(user + "/" + medal[0])) continue;
            JsonObject m = new JsonObject();
            m.addProperty("medal_img", medalImage(ex, medal[0]));
            m.addProperty("url", ex.url("/school/classes/" + id + "/medal/" + medal[0] + "?userid=" + user));
            medals.add(m);
        }
        result.addProperty("lesson_evaluation", earned.isEmpty() ? "本节课没有上课记录" : "本节课获得" + earned.size() + "枚勋章");
        result.addProperty("medal_guide", medals.size() == 0 ? "" : "还有" + medals.size() + "枚勋章待领取");
        result.add("medal_msg", medals);
        return result;
    }

    private static String medalImage(Exchange ex, String key) {
        return ex.url("/download/img/medal_" + key + ".png?w=120&h=120&color=FFB300");
    }

    /** Claims a medal the user earned, once. */
    private JsonObject claimMedal(Exchange ex, String id, LiveClass c, String user, String key) throws IOException {
        JsonObject result = new JsonObject();
        String[] medal = null;
        for (String[] m : medalsEarned(id, c, user)) if (m[0].equals(key)) medal = m;
        if (medal == null || !c.claimed.add(user + "/" + key)) {
            result.addProperty("error_code", medal == null ? 2 : 1);
            result.addProperty("error_desc", medal == null ? "没有获得这枚勋章" : "勋章已领取");
            return result;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("medal_img", medalImage(ex, key));
        msg.addProperty("medal_name", medal[1]);
        msg.addProperty("course_name", c.room.getAsJsonObject("lesson").get("lesson_name").getAsString());
        msg.addProperty("task_comment", medal[2]);
        result.addProperty("error_code", 0);
        result.addProperty("error_desc", "");
        result.add("medal_msg", msg);
        return result;
    }

    /** The lesson after the room's own in the class's lessons (name, start time, introduction). */
    private static JsonObject nextLesson(LiveClass c) {
        long current = c.room.getAsJsonObject("lesson").get("id").getAsLong();
        JsonObject result = new JsonObject();
        for (int i = 0; i < c.lessons.size(); i++) {
            JsonObject lesson = c.lessons.get(i).getAsJsonObject();
            if (lesson.get("id").getAsLong() == current && i + 1 < c.lessons.size()) {
                JsonObject next = c.lessons.get(i + 1).getAsJsonObject();
                result.addProperty("tips", "下节课预告");
                result.add("name", next.get("lesson_name"));
                result.add("time", next.get("start_at"));
                result.add("desc", next.get("lesson_instroduction"));
                return result;
            }
        }
        result.addProperty("tips", "本课程的课已全部上完");
        result.addProperty("name", "");
        result.addProperty("time", "");
        result.addProperty("desc", "");
        return result;
    }

    /** The lesson's survey: a form about the room's lesson; the answers posted are kept. */
    private static void survey(Exchange ex, LiveClass c) throws IOException {
        String lesson = c.room.getAsJsonObject("lesson").get("lesson_name").getAsString();
        if ("POST".equals(ex.method())) {
            JsonObject answer = new JsonObject();
            answer.addProperty("user", ex.user());
            answer.addProperty("rating", ex.field("rating"));
            answer.addProperty("comment", ex.field("comment"));
            synchronized (c.surveys) {
                c.surveys.add(answer);
            }
            ex.page("课后问卷", "<p>谢谢你的反馈！</p>");
            return;
        }
        ex.page("课后问卷", "<p>你觉得《" + Exchange.escape(lesson) + "》这节课怎么样？</p>"
                + "<form method=\"post\"><select name=\"rating\"><option>很好</option><option>一般</option><option>不好</option></select>"
                + "<textarea name=\"comment\" placeholder=\"想对老师说的话\"></textarea><button>提交</button></form>");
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

    /** Every exercise of the class with the last answer the user submitted for it ("" and not correct when none). */
    private JsonObject exercisesReview(String id, LiveClass c, String user) throws IOException {
        Map<Integer, JsonObject> answers = answers(c, user);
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
                content.add("group_answers", groupAnswers(c, exercises));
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

    /** Per group of the room, its users who answered the interrupt's exercises: correct_status 1 when all were right, else 0. */
    private static JsonArray groupAnswers(LiveClass c, JsonArray exercises) {
        JsonArray result = new JsonArray();
        for (JsonElement e : c.room.getAsJsonArray("groups")) {
            JsonArray userAnswers = new JsonArray();
            for (JsonElement member : e.getAsJsonObject().getAsJsonArray("user_id_list")) {
                Map<Integer, JsonObject> answers = answers(c, member.getAsString());
                int answered = 0;
                boolean right = true;
                for (JsonElement exercise : exercises) {
                    JsonObject answer = answers.get(exercise.getAsJsonObject().get("id").getAsInt());
                    if (answer == null) continue;
                    answered++;
                    right &= answer.get("is_correct").getAsBoolean();
                }
                if (answered == 0) continue;
                JsonObject userAnswer = new JsonObject();
                userAnswer.add("user_id", member);
                userAnswer.addProperty("correct_status", right ? 1 : 0);
                userAnswers.add(userAnswer);
            }
            JsonObject groupAnswer = new JsonObject();
            groupAnswer.add("group_id", e.getAsJsonObject().get("id"));
            groupAnswer.add("user_answer", userAnswers);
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
                c = makeClass(id, given.getAsJsonObject());
                LiveClass raced = classes.putIfAbsent(id, c);
                if (raced != null) c = raced;
            }
        }
        return c;
    }

    /** The user of a room: the ws_url's userid, else the handshake's uid cookie, else guest. */
    private static String user(WebSocketServer.Connection connection) {
        String[] pathAndQuery = connection.path.split("\\?", 2);
        if (pathAndQuery.length == 2) {
            for (String pair : pathAndQuery[1].split("&")) {
                if (pair.startsWith("userid=")) return pair.substring(7);
            }
        }
        for (String cookie : connection.cookies.split(";")) {
            String[] kv = cookie.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("uid")) return kv[1];
        }
        return "guest";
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
            JsonObject kept = message.deepCopy();
            kept.addProperty("user_id", user(connection));
            synchronized (c.received) {
                c.received.add(kept);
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
