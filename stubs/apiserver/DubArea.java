/*
 * Part of the API server stand-in (see ApiServer): video dubbing. From dub.json of the data folder it serves a dub
 * page (/api/dub/page/<id>: title, video, the lines with the times of their clips, and where to submit), the page's
 * video from the data folder's dub/ files when there is one, and keeps each submitted dub (its JSON and the size of
 * every recording sent with it).
 */
package apiserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DubArea implements ApiServer.Area {

    /** The dubs submitted, in order. */
    public final List<JsonObject> submitted = new CopyOnWriteArrayList<>();

    @Override
    public void register(ApiServer server) {
        server.route("/api/dub/page/", this::page);
        server.route("/api/dub/submit/", this::submit);
        server.route("/api/dub/video/", this::video);
    }

    private static String tail(Exchange ex, String prefix) {
        return ex.path().substring(prefix.length());
    }

    void page(Exchange ex) throws IOException {
        String id = tail(ex, "/api/dub/page/");
        JsonObject page = ex.server().readJson("dub.json").getAsJsonObject().getAsJsonObject(id);
        if (page == null) {
            ex.status(404, "no dub page " + id);
            return;
        }
        page.addProperty("video", ex.url("/api/dub/video/" + page.get("video").getAsString()));
        page.addProperty("submit_url", ex.url("/api/dub/submit/" + id));
        ex.json(page);
    }

    void video(Exchange ex) throws IOException {
        File file = ex.server().dataFile("dub/" + new File(tail(ex, "/api/dub/video/")).getName());
        if (!file.isFile()) {
            ex.status(404, "no video " + file.getName());
            return;
        }
        ex.send(200, "video/mp4", Files.readAllBytes(file.toPath()));
    }

    void submit(Exchange ex) throws IOException {
        Map<String, Exchange.Part> parts = ex.parts();
        JsonObject result = new JsonObject();
        if (!parts.containsKey("dub")) {
            result.addProperty("error_code", 1);
            ex.json(result);
            return;
        }
        JsonObject dub = new JsonParser().parse(parts.get("dub").text()).getAsJsonObject();
        dub.addProperty("page", tail(ex, "/api/dub/submit/"));
        JsonObject sizes = new JsonObject();
        for (Exchange.Part part : parts.values()) {
            if (part.filename != null) sizes.addProperty(part.name, part.data.length);
        }
        dub.add("records", sizes);
        submitted.add(dub);
        result.addProperty("error_code", 0);
        ex.json(result);
    }
}
