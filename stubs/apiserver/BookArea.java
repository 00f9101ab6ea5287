/*
 * Part of the API server stand-in (see ApiServer): the book paths. Each folder books/<bookid>/ of
 * the data folder is one book: info.json (its catalogue entry) and book.json (units, tracks and
 * pages). From them it answers the book lookup GET /api/app/bookurl?bookid= (a catalogue naming the
 * download and catalogue URLs), POST /api/app/book_update_time (the entries of the posted book ids),
 * the tape book list /api/app/tape/bookList?vdir= (the books of that folder, a section per publisher), the error types of a
 * reader GET /api/app/getfeedbacklist?feature= (feedback_types.json) and the error reports POST
 * /api/app/feedback (kept in reports; a report without its error code and type is refused), and it makes the
 * files: /book/<id>/all.zip (the whole book with the names the reader looks up: MD5 of book.json,
 * title.jpg, time.txt, each audio file, and bookshow/<MD5 of each page>; byte ranges are served for
 * resumed downloads), /book/<id>/catalog.zip (book.json alone; in both, each page carries the URL of its picture,
 * page_url, and each unit item and track the URL of its audio, mp3url), /book/<id>/page/<name> (a page
 * picture) and /book/<id>/audio/<name> (a short tone, a WAV file).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BookArea implements ApiServer.Area {

    static final int AUDIO_SECONDS = 3;

    /** The error reports posted to /api/app/feedback, in order. */
    public final java.util.List<JsonObject> reports = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    @Override
    public void register(ApiServer server) {
        server.route("/api/app/bookurl", ex -> {
            JsonObject item = info(ex, ex.query("bookid"));
            if (item == null) {
                ex.status(404, "no such book: " + ex.query("bookid"));
                return;
            }
            JsonObject group = new JsonObject();
            group.add("item", array(item));
            JsonObject section = new JsonObject();
            section.add("section", array(group));
            JsonObject catalog = new JsonObject();
            catalog.add("sections", array(section));
            ex.json(catalog);
        });
        server.route("/api/app/book_update_time", ex -> {
            JsonArray out = new JsonArray();
            JsonElement posted = ex.json();
            if (posted != null && posted.isJsonArray()) {
                for (JsonElement e : posted.getAsJsonArray()) {
                    JsonObject item = e.isJsonObject() && e.getAsJsonObject().has("bookid")
                            ? info(ex, e.getAsJsonObject().get("bookid").getAsString()) : null;
                    if (item != null) out.add(item);
                }
            }
            ex.json(out);
        });
        server.route("/api/app/tape/bookList", ex -> {
            String vdir = ex.query("vdir");
            ex.json(ShelfArea.byPublisher(ShelfArea.books(ex, b -> vdir == null || vdir.isEmpty() || vdir.equals(b.get("vdir").getAsString()))));
        });
        server.route("/api/app/getfeedbacklist", ex -> {
            JsonElement types = ex.server().readJson("feedback_types.json").getAsJsonObject().get(String.valueOf(ex.query("feature")));
            JsonObject out = new JsonObject();
            out.addProperty("retcode", types == null ? 1 : 0);
            out.addProperty("error_msg", types == null ? "no such feature: " + ex.query("feature") : "");
            out.add("data", types);
            ex.json(out);
        });
        server.route("/api/app/feedback", ex -> {
            JsonObject report = ex.jsonObject();
            JsonObject out = new JsonObject();
            boolean valid = report.has("error_code") && report.has("error_type");
            if (valid) reports.add(report);
            out.addProperty("retcode", valid ? "0" : "1");
            out.addProperty("description", valid ? "Report " + reports.size() + " received, thank you" : "error_code and error_type are needed");
            ex.json(out);
        });
        server.route("/book/", ex -> {
            String[] parts = ex.path().substring("/book/".length()).split("/", 3);
            File dir = parts[0].matches("[\\w.-]+") ? ex.server().dataFile("books/" + parts[0]) : null;
            if (dir == null || !dir.isDirectory() || parts.length < 2) {
                ex.status(404, "no such book file: " + ex.path());
                return;
            }
            if (parts.length == 2 && parts[1].equals("all.zip")) {
                sendRange(ex, bookZip(ex, parts[0]), "application/zip");
            } else if (parts.length == 2 && parts[1].equals("catalog.zip")) {
                ex.send(200, "application/zip", zip(new String[]{"book.json"},
                        new byte[][]{bookJson(ex, parts[0]).toString().getBytes(StandardCharsets.UTF_8)}));
            } else if (parts.length == 3 && parts[1].equals("page")) {
                ex.send(200, "image/png", DownloadArea.png(300, 400, DownloadArea.parseColor(null, ex.path())));
            } else if (parts.length == 3 && parts[1].equals("audio")) {
                sendRange(ex, wav(AUDIO_SECONDS, parts[2].hashCode()), "audio/wav");
            } else {
                ex.status(404, "no such book file: " + ex.path());
            }
        });
    }

    static String[] bookIds(ApiServer server) {
        String[] ids = server.dataFile("books").list();
        if (ids == null) return new String[0];
        Arrays.sort(ids);
        return ids;
    }

    /** The catalogue entry of a book, with the download URLs of this server; null when there is none. */
    static JsonObject info(Exchange ex, String bookId) throws IOException {
        if (bookId == null || !bookId.matches("[\\w.-]+") || !ex.server().dataFile("books/" + bookId + "/info.json").isFile()) {
            return null;
        }
        JsonObject item = ex.server().readJson("books/" + bookId + "/info.json").getAsJsonObject();
        item.addProperty("downloadurl", ex.url("/book/" + bookId + "/all.zip"));
        item.addProperty("catalogueurl", ex.url("/book/" + bookId + "/catalog.zip"));
        item.addProperty("icon", ex.url("/book/" + bookId + "/page/title.png"));
        return item;
    }

    /** The book's book.json, each page with the URL of its picture on this server (page_url) and each unit item and page
     * track with the URL of its audio (mp3url). */
    static JsonObject bookJson(Exchange ex, String bookId) throws IOException {
        JsonObject book = ex.server().readJson("books/" + bookId + "/book.json").getAsJsonObject();
        java.util.List<JsonElement> items = new java.util.ArrayList<>();
        book.getAsJsonObject("bookaudio").getAsJsonArray("bookitem").forEach(items::add);
        for (JsonElement p : book.getAsJsonArray("bookpage")) {
            p.getAsJsonObject().addProperty("page_url", ex.url("/book/" + bookId + "/page/" + p.getAsJsonObject().get("page_name").getAsString()));
            if (p.getAsJsonObject().has("track_info")) p.getAsJsonObject().getAsJsonArray("track_info").forEach(items::add);
        }
        for (JsonElement e : items) {
            e.getAsJsonObject().addProperty("mp3url", ex.url("/book/" + bookId + "/audio/" + e.getAsJsonObject().get("mp3name").getAsString()));
        }
        return book;
    }

    /** The whole book as the reader stores it: hashed names, pages under bookshow/. */
    static byte[] bookZip(Exchange ex, String bookId) throws IOException {
        JsonObject book = bookJson(ex, bookId);
        String json = book.toString();
        Set<String> audio = new LinkedHashSet<>();
        Set<String> pages = new LinkedHashSet<>();
        for (JsonElement e : book.getAsJsonObject("bookaudio").getAsJsonArray("bookitem")) {
            audio.add(e.getAsJsonObject().get("mp3name").getAsString());
        }
        for (JsonElement p : book.getAsJsonArray("bookpage")) {
            pages.add(p.getAsJsonObject().get("page_name").getAsString());
            if (p.getAsJsonObject().has("track_info")) for (JsonElement t : p.getAsJsonObject().getAsJsonArray("track_info")) {
                audio.add(t.getAsJsonObject().get("mp3name").getAsString());
            }
        }
        int n = 3 + audio.size() + pages.size(), i = 0;
        String[] names = new String[n];
        byte[][] data = new byte[n][];
        names[i] = DownloadArea.md5("book.json".getBytes(StandardCharsets.UTF_8));
        data[i++] = json.getBytes(StandardCharsets.UTF_8);
        names[i] = DownloadArea.md5("title.jpg".getBytes(StandardCharsets.UTF_8));
        data[i++] = DownloadArea.png(120, 160, DownloadArea.parseColor(null, bookId));
        names[i] = DownloadArea.md5("time.txt".getBytes(StandardCharsets.UTF_8));
        data[i++] = String.valueOf(AUDIO_SECONDS * audio.size()).getBytes(StandardCharsets.UTF_8);
        for (String a : audio) {
            names[i] = DownloadArea.md5(a.getBytes(StandardCharsets.UTF_8));
            data[i++] = wav(AUDIO_SECONDS, a.hashCode());
        }
        for (String p : pages) {
            names[i] = "bookshow/" + DownloadArea.md5(p.getBytes(StandardCharsets.UTF_8));
            data[i++] = DownloadArea.png(300, 400, DownloadArea.parseColor(null, bookId + "/" + p));
        }
        return zip(names, data);
    }

    static byte[] zip(String[] names, byte[][] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < names.length; i++) {
                ZipEntry entry = new ZipEntry(names[i]);
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(data[i]);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** 8 kHz, 8-bit mono PCM: a tone whose pitch comes from the seed. */
    static byte[] wav(int seconds, int seed) {
        int rate = 8000, samples = rate * seconds;
        double freq = 300 + Math.floorMod(seed, 500);
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate)));
        return b.array();
    }

    /** The file, or the part a "Range: bytes=N-" header asks for (206). */
    static void sendRange(Exchange ex, byte[] data, String type) throws IOException {
        String range = ex.header("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int start = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), Integer.MAX_VALUE);
            if (start >= data.length) {
                ex.setHeader("Content-Range", "bytes */" + data.length);
                ex.status(416, "range not satisfiable");
                return;
            }
            if (start > 0) {
                ex.setHeader("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
                ex.send(206, type, Arrays.copyOfRange(data, start, data.length));
                return;
            }
        }
        ex.send(200, type, data);
    }

    static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
