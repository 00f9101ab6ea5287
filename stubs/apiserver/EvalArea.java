/*
 * Part of the API server stand-in (see ApiServer): the speech evaluation. From evaluation.json of the data folder it
 * serves a page's sentences or passage (/api/eval/page/<id>) with the user's purchase and trial state: nothing is
 * ever paid here (isbuy false; the buy URL is the order page of the
 * product, whose payment never completes), and the expert-mode trials left start at the
 * data file's count and follow what the app reports through /api/app/update_exp_count and with the scores it posts
 * (experience_count); a report never adds trials. The scores the app posts to /api/app/postaudioscore and
 * /api/app/postchinesescore are kept in memory.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EvalArea implements ApiServer.Area {

    /** Expert-mode trials left per user, once the app has reported them. */
    final Map<String, Integer> trials = new ConcurrentHashMap<>();
    /** The score bodies posted, in order. */
    final JsonArray scores = new JsonArray();

    @Override
    public void register(ApiServer server) {
        server.route("/api/eval/page/", this::page);
        server.route("/api/app/update_exp_count", this::updateTrials);
        server.route("/api/app/postaudioscore", this::keepScore);
        server.route("/api/app/postchinesescore", this::keepScore);
    }

    void page(Exchange ex) throws IOException {
        JsonObject data = ex.server().readJson("evaluation.json").getAsJsonObject();
        JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(ex.path().substring("/api/eval/page/".length()));
        JsonObject result = new JsonObject();
        if (page == null) {
            result.addProperty("error_code", 1);
            result.addProperty("error_desc", "没有这一页");
            ex.json(result);
            return;
        }
        String user = ex.user();
        JsonObject userinfo = new JsonObject();
        userinfo.addProperty("userid", "guest".equals(user) ? 0 : Integer.parseInt(user));
        userinfo.addProperty("join_count", 0);
        userinfo.add("product_id", data.get("product_id"));
        userinfo.add("enginetype", data.get("enginetype"));
        userinfo.addProperty("buy_url", ex.url("/sdk/confirm_order/" + data.get("product_id").getAsString()));
        userinfo.addProperty("isbuy", false);
        userinfo.addProperty("experience_count", trials.getOrDefault(user, data.get("experience_count").getAsInt()));
        JsonObject params = AppApiArea.ossToken(ex, "evaluation");
        params.addProperty("bucketName", "evaluation");
        params.addProperty("objectKey", "evaluation/" + user + "/");
        result.addProperty("error_code", 0);
        result.add("userinfo", userinfo);
        result.add("params", params);
        result.add("exercises", page.get("exercises"));
        ex.json(result);
    }

    void updateTrials(Exchange ex) throws IOException {
        reportTrials(ex, ex.queryInt("exp_count", 0));
        answer(ex);
    }

    /** The trials left that the app reports for the request's user: never more than it had. */
    private void reportTrials(Exchange ex, int left) throws IOException {
        int start = ex.server().readJson("evaluation.json").getAsJsonObject().get("experience_count").getAsInt();
        trials.compute(ex.user(), (user, had) -> Math.min(had == null ? start : had, Math.max(0, left)));
    }

    void keepScore(Exchange ex) throws IOException {
        JsonObject body = ex.jsonObject();
        if (body.has("experience_count")) {
            reportTrials(ex, body.get("experience_count").getAsInt());
        }
        body.addProperty("path", ex.path());
        synchronized (scores) {
            scores.add(body);
        }
        answer(ex);
    }

    private static void answer(Exchange ex) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("error_code", 0);
        result.addProperty("errcode", 0);
        ex.json(result);
    }
}
