/*
 * Part of the API server stand-in (see ApiServer): the push paths. /v/push/d/<channel>/<id> is the
 * content page a push or reminder opens, from push.json of the data folder, with the query values
 * (e.g. score) put into its text; /v/push/monitor counts the views the app pings for each id.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PushArea implements ApiServer.Area {

    final Map<String, AtomicInteger> views = new ConcurrentHashMap<>();

    @Override
    public void register(ApiServer server) {
        server.route("/v/push/d/", this::content);
        server.route("/v/push/monitor", ex -> {
            String id = ex.query("id");
            JsonObject result = new JsonObject();
            if (id == null || id.isEmpty()) {
                result.addProperty("errcode", 1);
            } else {
                result.addProperty("errcode", 0);
                result.addProperty("count", views.computeIfAbsent(id, k -> new AtomicInteger()).incrementAndGet());
            }
            ex.json(result);
        });
    }

    void content(Exchange ex) throws IOException {
        String[] parts = ex.path().substring("/v/push/d/".length()).split("/");
        JsonElement channel = parts.length == 2 ? ex.server().readJson("push.json").getAsJsonObject().get(parts[0]) : null;
        JsonElement item = channel == null ? null : channel.getAsJsonObject().get(parts[1]);
        if (item == null) {
            ex.status(404, "no such content");
            return;
        }
        JsonObject o = item.getAsJsonObject();
        String text = o.get("text").getAsString();
        for (Map.Entry<String, String> q : ex.query().entrySet()) {
            text = text.replace("${" + q.getKey() + "}", q.getValue());
        }
        ex.page(o.get("title").getAsString(), "<p>" + Exchange.escape(text.replaceAll("\\$\\{\\w+}", "--")) + "</p>");
    }
}
