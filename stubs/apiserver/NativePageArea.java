/*
 * Part of the API server stand-in (see ApiServer): the native pages of the main tabs,
 * GET /appnative/<page> (pschool, pouter, pme, pworld, puc). Each is the file native/<page>.json of
 * the data folder, read afresh at each request. An entry of its "data" list that names "grades" is
 * kept only for a request whose ?grade= is one of them, and the grade asked for is echoed under
 * "grade"; image paths starting with "/" are made absolute for the client. GET /appnative/brand_publish
 * answers the brand and publisher table of the book lists, the file native/brand_publish.json.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Map;

public class NativePageArea implements ApiServer.Area {

    @Override
    public void register(ApiServer server) {
        for (String page : new String[]{"pschool", "pouter", "pme", "pworld", "puc"}) {
            server.route("/appnative/" + page, ex -> ex.json(page(ex, page)));
        }
        server.route("/appnative/brand_publish", ex -> {
            JsonElement table = ex.server().readJson("native/brand_publish.json");
            absolute(ex, table);
            ex.json(table);
        });
    }

    private JsonObject page(Exchange ex, String name) throws IOException {
        JsonObject page = ex.server().readJson("native/" + name + ".json").getAsJsonObject();
        String grade = ex.query("grade");
        JsonArray kept = new JsonArray();
        for (JsonElement entry : page.getAsJsonArray("data")) {
            JsonElement grades = entry.getAsJsonObject().remove("grades");
            if (grades == null || (grade != null && grades.getAsJsonArray().contains(new JsonPrimitive(grade)))) {
                kept.add(entry);
            }
        }
        page.add("data", kept);
        if (grade != null) page.addProperty("grade", grade);
        if (name.equals("puc")) signIn(ex, kept);
        absolute(ex, page);
        return page;
    }

    /** The account banner of a signed-in request names its user, else it stays signed out as the data has it. */
    private static void signIn(Exchange ex, JsonArray entries) throws IOException {
        String user = ex.user();
        if ("guest".equals(user)) return;
        for (JsonElement entry : entries) {
            if (!"NBNativeCategoryPersonBanner".equals(entry.getAsJsonObject().get("category").getAsString())) continue;
            JsonObject account = entry.getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
            account.addProperty("status", "login");
            account.addProperty("userid", user);
            account.addProperty("sessionid", ex.cookie("sessionid"));
            account.addProperty("nick_name", ex.server().area(AuthArea.class).displayName(user));
        }
    }

    /** Makes each "img"/"icon"/"head_image" path of the page an absolute URL of this server. */
    static void absolute(Exchange ex, JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) absolute(ex, e);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && e.getKey().matches("img|icon|head_image") && v.getAsString().startsWith("/")) {
                    e.setValue(new JsonPrimitive(ex.url(v.getAsString())));
                } else {
                    absolute(ex, v);
                }
            }
        }
    }
}
