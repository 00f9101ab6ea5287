/*
 * Part of the API server stand-in (see ApiServer): the diary paths. Uploaded pictures
 * (/diary/uploadfile) are kept in memory and served back (/diary/file/<id>); the diary pages list
 * them; the feedback page takes a report about a book, list or check and keeps it.
 */
package apiserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DiaryArea implements ApiServer.Area {

    /** One uploaded picture. */
    static class Upload {
        String id;
        String user;
        String contentType;
        String type;
        byte[] data;
    }

    final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger nextId = new AtomicInteger(1);

    static DiaryArea of(ApiServer server) {
        return server.area(DiaryArea.class);
    }

    @Override
    public void register(ApiServer server) {
        server.route("/diary/uploadfile", this::upload);
        server.route("/diary/file/", ex -> {
            Upload upload = uploads.get(ex.path().substring("/diary/file/".length()));
            if (upload == null) {
                ex.status(404, "no such file");
            } else {
                ex.send(200, upload.contentType, upload.data);
            }
        });
        server.route("/diary/diary_nc", ex -> {
            String target = ex.query("redirect");
            // only pages of this server are followed
            ex.redirect(target != null && target.startsWith("/") && !target.startsWith("//") ? ex.url(target) : ex.url("/diary/diary_me"));
        });
        server.route("/diary/diary_me", this::myDiary);
        server.route("/diary/post", this::post);
        server.route("/diary/feedback", this::feedback);
    }

    void upload(Exchange ex) throws IOException {
        Exchange.Part file = null;
        for (Exchange.Part part : ex.parts().values()) {
            if (part.filename != null) file = part;
        }
        JsonObject result = new JsonObject();
        if (file == null || file.data.length == 0) {
            result.addProperty("errcode", 1);
            result.addProperty("errmsg", "没有收到文件");
            ex.json(result);
            return;
        }
        Upload upload = new Upload();
        upload.id = String.valueOf(nextId.getAndIncrement());
        upload.user = ex.user();
        upload.type = ex.query("content_type") == null ? "diary" : ex.query("content_type");
        upload.contentType = file.contentType == null || file.contentType.contains("*") ? "image/jpeg" : file.contentType;
        upload.data = file.data;
        uploads.put(upload.id, upload);
        result.addProperty("errcode", 0);
        result.addProperty("errmsg", "ok");
        result.addProperty("web_url", ex.url("/diary/file/" + upload.id));
        result.addProperty("img_name", upload.id);
        ex.json(result);
    }

    /** Deletes a picture of the user; false when there is none of that id and user. */
    boolean delete(String id, String user) {
        if (id == null) return false;
        Upload upload = uploads.get(id);
        return upload != null && upload.user.equals(user) && uploads.remove(id, upload);
    }

    void myDiary(Exchange ex) throws IOException {
        String user = ex.user();
        StringBuilder body = new StringBuilder();
        List<String> ids = new ArrayList<>();
        for (Upload upload : uploads.values()) {
            if (upload.user.equals(user)) ids.add(upload.id);
        }
        ids.sort((a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
        for (String id : ids) {
            body.append("<p><a href=\"/diary/post?object_id=").append(id).append("\"><img src=\"/diary/file/")
                    .append(id).append("\"></a></p>\n");
        }
        if (ids.isEmpty()) body.append("<p>还没有日记。</p>");
        ex.page("我的日记", body.toString());
    }

    void post(Exchange ex) throws IOException {
        String id = ex.query("object_id");
        AppApiArea.Post post = id == null ? null : ex.server().area(AppApiArea.class).posts.get(id);
        StringBuilder body = new StringBuilder();
        if (id != null && uploads.containsKey(id)) {
            body.append("<p><img src=\"/diary/file/").append(Exchange.escape(id)).append("\"></p>\n");
        }
        if (post != null) {
            synchronized (post) {
                body.append("<p>赞 ").append(post.praisers.size()).append(" · 收藏 ").append(post.favourers.size())
                        .append(" · 分享 ").append(post.shares).append("</p>\n");
                for (JsonObject c : post.comments) {
                    body.append("<p><b>").append(Exchange.escape(c.get("user").getAsString())).append("</b>：")
                            .append(Exchange.escape(c.get("comment").getAsString())).append("</p>\n");
                }
            }
        }
        if (body.length() == 0) body.append("<p>暂无内容。</p>");
        ex.page("作品", body.toString());
    }

    /** GET: the form for the kind of feedback asked (its query fields ride along); POST: keeps it. */
    void feedback(Exchange ex) throws IOException {
        if ("POST".equals(ex.method())) {
            Map<String, String> fields = Exchange.parseForm(new String(ex.body(), "UTF-8"));
            fields.putAll(ex.query());
            String text = fields.get("content");
            if (text == null || text.trim().isEmpty()) {
                ex.page("意见反馈", "<p>请写下你遇到的问题。</p><p><a href=\"javascript:history.back()\">返回</a></p>");
                return;
            }
            fields.put("user", ex.user());
            feedback.add(fields);
            ex.page("意见反馈", "<p>感谢反馈！这是我们收到的第 " + feedback.size() + " 条反馈。</p>");
            return;
        }
        String type = ex.query("type") == null ? "app" : ex.query("type");
        String subject;
        switch (type) {
            case "tape": case "click": subject = "课本问题反馈（课本 " + Exchange.escape(ex.query("bookid")) + "）"; break;
            case "tapelist": subject = "书单问题反馈"; break;
            case "check": subject = "网络检测结果：" + Exchange.escape(ex.query("ret")); break;
            default: subject = "意见反馈";
        }
        StringBuilder form = new StringBuilder("<p>").append(subject).append("</p>\n<form method=\"post\" action=\"/diary/feedback?");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> q : ex.query().entrySet()) {
            if (query.length() > 0) query.append("&amp;");
            query.append(Exchange.escape(java.net.URLEncoder.encode(q.getKey(), "UTF-8"))).append('=')
                    .append(Exchange.escape(java.net.URLEncoder.encode(q.getValue(), "UTF-8")));
        }
        form.append(query).append("\">\n<textarea name=\"content\" rows=\"5\" placeholder=\"请描述问题\"></textarea>\n")
                .append("<input name=\"contact\" placeholder=\"联系方式（选填）\">\n<button type=\"submit\">提交</button>\n</form>");
        ex.page("意见反馈", form.toString());
    }
}
