/*
 * Part of the API server stand-in (see ApiServer): the book shelf paths, answered from the books of
 * the data folder (books/<bookid>/info.json, see BookArea) and the orders in book_orders.json (user id
 * to the ids of the books that user has ordered; the payment stand-in adds none). A catalogue is the
 * sections/section/item shape the app reads; booktype 0 is a schoolbook, any other a reference book. A book's
 * publisher (its key in the publisher table of /appnative/brand_publish) names its section of the tape book list.
 *   /api/app/tape/gradeList/<type>  the book folders (vdir) of that type, for /api/app/tape/bookList, each with the
 *                                   publishers of its books that the publisher table of native/brand_publish.json
 *                                   holds, and those entries of the table as the list's "publisher" (a grade list
 *                                   with one opens a folder's publisher list, else its plain book list)
 *   /api/app/search_textbooks       books whose name holds key_words, of booktype, 10 a page (cur_page)
 *   /api/app/search_scnamicode      the book whose code (scnamicode) is the one asked for
 *   /api/app/my_orderbooks          the books the user has ordered
 *   /api/app/book_recom             the books of content_type the user has not ordered
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ShelfArea implements ApiServer.Area {

    static final int PAGE_SIZE = 10;

    @Override
    public void register(ApiServer server) {
        server.route("/api/app/tape/gradeList/", this::grades);
        server.route("/api/app/search_textbooks", ex -> {
            String words = ex.query("key_words") == null ? "" : ex.query("key_words").trim();
            String type = ex.query("booktype");
            List<JsonObject> found = books(ex, b -> b.get("bookname").getAsString().contains(words)
                    && (type == null || type.isEmpty() || type.equals(b.get("booktype").getAsString())));
            int from = (Math.max(ex.queryInt("cur_page", 1), 1) - 1) * PAGE_SIZE;
            ex.json(catalog(found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size()))));
        });
        server.route("/api/app/search_scnamicode", ex -> {
            String code = ex.query("scnamicode");
            ex.json(catalog(books(ex, b -> b.has("scnamicode") && b.get("scnamicode").getAsString().equals(code))));
        });
        server.route("/api/app/my_orderbooks", ex -> {
            JsonArray ordered = orders(ex);
            ex.json(catalog(books(ex, b -> ordered.contains(b.get("bookid")))));
        });
        server.route("/api/app/book_recom", ex -> {
            JsonArray ordered = orders(ex);
            boolean schoolbook = "schoolbook".equals(ex.query("content_type"));
            ex.json(catalog(books(ex, b -> !ordered.contains(b.get("bookid"))
                    && (b.get("booktype").getAsInt() == 0) == schoolbook)));
        });
    }

    void grades(Exchange ex) throws IOException {
        boolean schoolbook = ex.path().endsWith("/schoolbook");
        JsonObject section = new JsonObject();
        section.addProperty("sectionname", schoolbook ? "课本" : "教辅");
        JsonArray items = new JsonArray();
        Map<String, JsonObject> folders = new HashMap<>();
        JsonObject table = ex.server().readJson("native/brand_publish.json").getAsJsonObject().getAsJsonObject("publisher");
        JsonObject publishers = new JsonObject();
        for (JsonObject b : books(ex, b -> (b.get("booktype").getAsInt() == 0) == schoolbook)) {
            String vdir = b.get("vdir").getAsString();
            JsonObject item = folders.get(vdir);
            if (item == null) {
                item = new JsonObject();
                item.addProperty("itemname", b.get("itemname").getAsString());
                item.addProperty("path", vdir);
                item.addProperty("page", "1");
                item.addProperty("icon", ex.url("/download/img/" + vdir + ".png"));
                item.add("publisher", new JsonArray());
                folders.put(vdir, item);
                items.add(item);
            }
            // a publisher of the brand tables names the folder's section of the publisher list
            JsonElement publisher = b.get("publisher");
            if (publisher == null || table == null || !table.has(publisher.getAsString())) continue;
            if (!item.getAsJsonArray("publisher").contains(publisher)) item.getAsJsonArray("publisher").add(publisher);
            publishers.add(publisher.getAsString(), table.get(publisher.getAsString()));
        }
        JsonObject group = new JsonObject();
        group.add("item", items);
        section.add("section", BookArea.array(group));
        JsonObject page = new JsonObject();
        page.add("sections", BookArea.array(section));
        NativePageArea.absolute(ex, publishers);
        if (publishers.size() > 0) page.add("publisher", publishers);
        ex.json(page);
    }

    JsonArray orders(Exchange ex) throws IOException {
        JsonElement all = ex.server().dataFile("book_orders.json").isFile() ? ex.server().readJson("book_orders.json") : null;
        JsonElement mine = all == null ? null : all.getAsJsonObject().get(ex.user());
        return mine == null ? new JsonArray() : mine.getAsJsonArray();
    }

    static List<JsonObject> books(Exchange ex, Predicate<JsonObject> filter) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        for (String id : BookArea.bookIds(ex.server())) {
            JsonObject item = BookArea.info(ex, id);
            if (item != null && filter.test(item)) found.add(item);
        }
        return found;
    }

    /** The books as a catalogue of one section per publisher, named by the publisher's key, in the order first met. */
    static JsonObject byPublisher(List<JsonObject> books) {
        java.util.Map<String, JsonArray> sections = new java.util.LinkedHashMap<>();
        for (JsonObject book : books) {
            sections.computeIfAbsent(book.get("publisher").getAsString(), p -> new JsonArray()).add(book);
        }
        JsonArray list = new JsonArray();
        for (java.util.Map.Entry<String, JsonArray> e : sections.entrySet()) {
            JsonObject group = new JsonObject();
            group.add("item", e.getValue());
            JsonObject section = new JsonObject();
            section.addProperty("sectionname", e.getKey());
            section.add("section", BookArea.array(group));
            list.add(section);
        }
        JsonObject catalog = new JsonObject();
        catalog.add("sections", list);
        return catalog;
    }

    static JsonObject catalog(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) array.add(item);
        JsonObject group = new JsonObject();
        group.add("item", array);
        JsonObject section = new JsonObject();
        section.add("section", BookArea.array(group));
        JsonObject catalog = new JsonObject();
        catalog.add("sections", BookArea.array(section));
        return catalog;
    }
}
