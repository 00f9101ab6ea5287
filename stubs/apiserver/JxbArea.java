/*
 * Part of the API server stand-in (see ApiServer): the textbook SDK server, under /jxb/ of the app's server setting
 * (SdkSettings.getApiBaseUrl). Each folder jxb/<id>/ of the data folder is one book (the SDK's book id less its
 * "_X" suffix): info.json (title, "free", "owners": the user ids that bought it) and the book's files under files/
 * (book.xml, units.xml, page&xml/<page>/layout.xml, sr/page<n>.xml). It answers the sign-in POST api/v1/auth/login
 * (the user eid becomes the user id; a new token, which ends the user's earlier one), the token refresh POST
 * api/v1/auth/refresh (the user's current token gets a new one; a token ended by a later sign-in is refused with
 * code 1), the devices of the user GET api/v1/devices (the device the user's books are bound to: the first that asks),
 * the switch of that binding to the asking device POST api/v1/devices/switch (three a month, then 442), the book auth GET api/v1/books/auth?id=
 * (a bought or free book is granted until a year from now), the module list GET api/v1/books/modules?id= (the module of units.xml) and the download GET api/v1/offline/data?id=&type=&user_eid=: a book
 * that is neither free nor bought by user_eid is refused (401); else the zip of the book as the SDK stores it: each
 * file under the SDK's digest of its path (CryptoUtils.encrypt32; a module's audio under encrypt16 of the module),
 * page layouts and units.xml (the modules' pages, moduleobj, and the catalogue, moduleList) in the SDK's data format
 * (AES/ECB/PKCS5 under the MD5 of the app secret, Base64: what CryptoUtils.decryptData reads), and for each page background, tap area and menu sound a picture or a short tone made here.
 * Byte ranges are served for resumed downloads. The module screens' lists, POST api/v1/books/{tapes,videos,voices}?id=,
 * answer lists/<kind>.xml of the book in the SDK's data format with the url prefix of the book's module files (see
 * moduleFile), which are under data/<module>/ of the book. It keeps what the SDK posts: the active users of each day
 * (POST api/v1/stats/active) and the speech-evaluation counts (POST api/v1/stats/speech); it makes a code for a phone
 * (POST api/v1/sms/code; the SMS is printed), binds that phone to the user who posts the code (POST
 * api/v1/users/bind_phone), keeps a signed-in user's authorization (POST api/v1/users/authorize), and answers the
 * versions of a book's files (GET api/v1/offline/version: the whole book, module "all", when its files changed since
 * the user downloaded it).
 */
package apiserver;

import com.galveren.flippedjxb.sdk.helper.CryptoUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class JxbArea implements ApiServer.Area {

    /** The app secret the SDK is set up with (SdkSettings; the app sets none). */
    static final String SECRET = "";

    /** The current token of each user. */
    private final Map<String, String> tokens = new java.util.concurrent.ConcurrentHashMap<>();

    static final int SWITCHES_A_MONTH = 3;
    /** The device each user's books are bound to (the first that asks), and the switches of each user and month. */
    private final Map<String, String> devices = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, Integer> switches = new java.util.concurrent.ConcurrentHashMap<>();
    /** The codes sent by SMS to each phone, the phone each user bound, and the users who authorized the app. */
    public final Map<String, String> sms = new java.util.concurrent.ConcurrentHashMap<>();
    public final Map<String, String> phones = new java.util.concurrent.ConcurrentHashMap<>();
    public final java.util.Set<String> authorized = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** The users reported active each day, and the speech-evaluation counts posted. */
    public final Map<String, List<JsonElement>> activeUsers = new java.util.concurrent.ConcurrentHashMap<>();
    public final List<JsonElement> speechStats = java.util.Collections.synchronizedList(new ArrayList<>());
    /** The version of each book ("user|book") that the user last downloaded. */
    private final Map<String, String> served = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public void register(ApiServer server) {
        server.route("/jxb/api/v1/auth/login", ex -> {
            String eid = ex.field("user_eid");
            JsonObject data = new JsonObject();
            data.addProperty("downloadUrl", ex.url("/jxb/"));
            String token = java.util.UUID.randomUUID().toString();
            if (eid != null) tokens.put(eid, token);
            data.addProperty("token", token);
            data.addProperty("userId", eid == null ? "" : eid);
            data.addProperty("appDeadLine", new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                    new java.util.Date(System.currentTimeMillis() + 365L * 86400000L)));
            data.addProperty("needBindMobile", false);
            data.addProperty("needAuth", false);
            data.addProperty("authMessage", "");
            JsonObject out = new JsonObject();
            out.addProperty("success", eid != null && !eid.isEmpty() ? "true" : "false");
            out.addProperty("code", "1");
            out.addProperty("data", data.toString());
            ex.json(out);
        });
        server.route("/jxb/api/v1/auth/refresh", ex -> {
            String old = ex.field("refresh");
            JsonObject out = new JsonObject();
            for (Map.Entry<String, String> e : tokens.entrySet()) {
                if (e.getValue().equals(old)) {
                    String token = java.util.UUID.randomUUID().toString();
                    e.setValue(token);
                    JsonObject data = new JsonObject();
                    data.addProperty("token", token);
                    out.addProperty("success", "true");
                    out.addProperty("data", data.toString());
                    ex.json(out);
                    return;
                }
            }
            out.addProperty("success", "false");
            out.addProperty("code", "1");
            ex.json(out);
        });
        server.route("/jxb/api/v1/devices", ex -> {
            com.google.gson.JsonArray bound = new com.google.gson.JsonArray();
            String user = ex.field("user_id");
            if (user != null && !user.isEmpty()) bound.add(devices.computeIfAbsent(user, u -> String.valueOf(ex.query("device"))));
            ex.json(bound);
        });
        server.route("/jxb/api/v1/devices/switch", ex -> {
            String user = ex.field("user_id");
            if (user == null || user.isEmpty() || !devices.containsKey(user)) {
                ex.status(404, "no device bound for user: " + user);
                return;
            }
            String month = user + "|" + new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date());
            int used = switches.getOrDefault(month, 0);
            if (used >= SWITCHES_A_MONTH) {
                ex.status(442, "the device may be switched " + SWITCHES_A_MONTH + " times a month");
                return;
            }
            switches.put(month, used + 1);
            devices.put(user, String.valueOf(ex.query("device")));
            JsonObject out = new JsonObject();
            out.addProperty("left", String.valueOf(SWITCHES_A_MONTH - used - 1));
            ex.json(out);
        });
        server.route("/jxb/api/v1/sms/code", ex -> {
            String phone = ex.field("phone");
            boolean valid = phone != null && phone.matches("1\\d{10}");
            if (valid) {
                String code = String.format("%06d", new java.util.Random().nextInt(1000000));
                sms.put(phone, code);
                System.out.println("SMS to " + phone + ": code " + code);
            }
            ex.json(answer(valid, valid ? "sent" : "not a phone number: " + phone));
        });
        server.route("/jxb/api/v1/users/bind_phone", ex -> {
            String user = ex.field("user_id"), phone = ex.field("phone");
            boolean valid = user != null && !user.isEmpty() && phone != null && ex.field("code") != null
                    && ex.field("code").equals(sms.get(phone));
            if (valid) {
                sms.remove(phone);
                phones.put(user, phone);
            }
            JsonObject bound = new JsonObject();
            bound.addProperty("userId", user);
            ex.json(answer(valid, valid ? bound.toString() : "wrong code for " + phone));
        });
        server.route("/jxb/api/v1/users/authorize", ex -> {
            String user = ex.field("user_id");
            boolean valid = user != null && tokens.containsKey(user);
            if (valid) authorized.add(user);
            ex.json(answer(valid, valid ? user : "not signed in: " + user));
        });
        server.route("/jxb/api/v1/stats/active", ex -> {
            boolean valid = addAll(ex.field("users"), activeUsers.computeIfAbsent(
                    new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), d -> new ArrayList<>()));
            ex.json(answer(valid, ""));
        });
        server.route("/jxb/api/v1/stats/speech", ex -> ex.json(answer(addAll(ex.field("data"), speechStats), "")));
        server.route("/jxb/api/v1/offline/version", ex -> {
            String id = ex.query("id");
            File dir = id != null && id.matches("[\\w.-]+") && id.length() > 2 ? ex.server().dataFile("jxb/" + id.substring(0, id.length() - 2)) : null;
            if (dir == null || !new File(dir, "files/units.xml").isFile()) {
                ex.status(404, "no such book: " + id);
                return;
            }
            String version = version(new File(dir, "files"));
            String had = served.get(ex.query("user_id") + "|" + id.substring(0, id.length() - 2));
            com.google.gson.JsonArray data = new com.google.gson.JsonArray();
            if ("book".equals(ex.query("type")) && had != null && !had.equals(version)) {
                JsonObject module = new JsonObject();
                module.addProperty("module", "all");
                module.addProperty("version", version);
                data.add(module);
            }
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            out.add("data", data);
            ex.json(out);
        });
        server.route("/jxb/api/v1/books/auth", ex -> {
            String id = ex.query("id");
            String user = ex.query("user_id");
            String deadline = new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                    new java.util.Date(System.currentTimeMillis() + 365L * 86400000L));
            com.google.gson.JsonArray auths = new com.google.gson.JsonArray();
            File info = id != null && id.matches("[\\w.-]+") && id.length() > 2
                    ? ex.server().dataFile("jxb/" + id.substring(0, id.length() - 2) + "/info.json") : null;
            if (info != null && info.isFile() && granted(ex.server().readJson(
                    "jxb/" + id.substring(0, id.length() - 2) + "/info.json").getAsJsonObject(), user)) {
                JsonObject auth = new JsonObject();
                auth.addProperty("bookCode", id);
                auth.addProperty("bookDeadLine", deadline);
                auths.add(auth);
            }
            JsonObject data = new JsonObject();
            data.addProperty("userId", user == null ? "" : user);
            data.addProperty("appDeadLine", deadline);
            data.addProperty("bookAuthList", auths.toString());
            JsonObject out = new JsonObject();
            out.addProperty("success", "true");
            out.addProperty("data", data.toString());
            ex.json(out);
        });
        server.route("/jxb/api/v1/books/modules", ex -> {
            String id = ex.query("id");
            File dir = id != null && id.matches("[\\w.-]+") ? ex.server().dataFile("jxb/" + id.substring(0, Math.max(0, id.length() - 2))) : null;
            com.google.gson.JsonArray data = new com.google.gson.JsonArray();
            if (dir != null && new File(dir, "files/units.xml").isFile()) {
                JsonObject module = new JsonObject();
                module.addProperty("module", moduleName(new File(dir, "files")));
                module.addProperty("fileType", "book");
                data.add(module);
            }
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            out.add("data", data);
            ex.json(out);
        });
        for (final String kind : new String[]{"tapes", "videos", "voices"}) {
            server.route("/jxb/api/v1/books/" + kind, ex -> {
                String id = ex.query("id");
                File list = id != null && id.matches("[\\w.-]+") && id.length() > 2
                        ? ex.server().dataFile("jxb/" + id.substring(0, id.length() - 2) + "/lists/" + kind + ".xml") : null;
                if (list == null || !list.isFile()) {
                    ex.status(404, "no " + kind + " of book: " + id);
                    return;
                }
                JsonObject out = new JsonObject();
                out.addProperty("data", encode(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8)));
                out.addProperty("url_prefix", ex.url("/jxb/api/v1/books/files/" + id + "/"));
                ex.json(out);
            });
        }
        server.route("/jxb/api/v1/books/files/", JxbArea::moduleFile);
        server.route("/jxb/api/v1/offline/data", ex -> {
            String id = ex.query("id");
            File dir = id != null && id.matches("[\\w.-]+") ? ex.server().dataFile("jxb/" + id) : null;
            if (dir == null || !new File(dir, "info.json").isFile()) {
                ex.status(404, "no such book: " + id);
                return;
            }
            JsonObject info = ex.server().readJson("jxb/" + id + "/info.json").getAsJsonObject();
            if (!granted(info, ex.query("user_eid"))) {
                ex.status(401, "not bought: " + id);
                return;
            }
            served.put(ex.query("user_eid") + "|" + id, version(new File(dir, "files")));
            BookArea.sendRange(ex, bookZip(new File(dir, "files")), "application/zip");
        });
    }

    /**
     * A file under the url prefix of a book's lists, files/<id>/<name>: a POST for a file that a list names answers
     * its URL (media/<name>; a tone for audio) and the subtitle of a video (data/<module>/mp4/captions/<video>.lrc); a
     * GET of media/<name> sends it; a GET of the SDK's digest of "data/<module>/..." sends that file of the book's
     * data folder, XML in the SDK's data format.
     */
    static void moduleFile(Exchange ex) throws IOException {
        String[] parts = ex.path().substring("/jxb/api/v1/books/files/".length()).split("/", 2);
        File book = parts.length == 2 && parts[0].length() > 2 && parts[0].matches("[\\w.-]+")
                ? ex.server().dataFile("jxb/" + parts[0].substring(0, parts[0].length() - 2)) : null;
        if (book == null || !book.isDirectory()) {
            ex.status(404, "no such book: " + ex.path());
            return;
        }
        String name = parts[1];
        List<File> data = new ArrayList<>();
        list(new File(book, "data"), data);
        if (ex.method().equals("POST")) {
            boolean listed = false;
            File[] lists = new File(book, "lists").listFiles();
            for (File l : lists == null ? new File[0] : lists) {
                listed |= new String(Files.readAllBytes(l.toPath()), StandardCharsets.UTF_8).contains("file=\"" + name + "\"");
            }
            if (!listed) {
                ex.status(404, "not in the lists: " + name);
                return;
            }
            JsonObject out = new JsonObject();
            out.addProperty("url", ex.url("/jxb/api/v1/books/files/" + parts[0] + "/media/" + name));
            String subtitle = "";
            for (File f : data) {
                if (f.getName().equals(name.replace(".mp4", ".lrc"))) subtitle = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
            out.addProperty("subtitle", subtitle);
            ex.json(out);
            return;
        }
        if (name.startsWith("media/") && name.endsWith(".mp3")) {
            BookArea.sendRange(ex, BookArea.wav(BookArea.AUDIO_SECONDS, name.hashCode()), "audio/wav");
            return;
        }
        for (File f : data) {
            String path = book.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
            if (name.equals("media/" + f.getName()) || name.equals(CryptoUtils.encrypt32(path))) {
                byte[] bytes = Files.readAllBytes(f.toPath());
                if (path.endsWith(".xml")) bytes = encode(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                BookArea.sendRange(ex, bytes, "application/octet-stream");
                return;
            }
        }
        ex.status(404, "no such file: " + name);
    }

    /** The SDK's answer: {"success": ..., "data": data}. */
    static JsonObject answer(boolean success, String data) {
        JsonObject out = new JsonObject();
        out.addProperty("success", success);
        out.addProperty("data", data);
        return out;
    }

    /** Adds the items of a posted JSON array to the list; false when it is none. */
    static boolean addAll(String posted, List<JsonElement> to) {
        try {
            com.google.gson.JsonArray items = new com.google.gson.JsonParser().parse(posted).getAsJsonArray();
            items.forEach(to::add);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The version of a book's files: the digest of their names and contents. */
    static String version(File root) throws IOException {
        List<File> files = new ArrayList<>();
        list(root, files);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (File f : files) {
            all.write(f.getPath().getBytes(StandardCharsets.UTF_8));
            all.write(Files.readAllBytes(f.toPath()));
        }
        return CryptoUtils.encrypt32(new String(all.toByteArray(), StandardCharsets.ISO_8859_1));
    }

    /** Whether the book is free or bought by the user. */
    static boolean granted(JsonObject info, String user) {
        boolean bought = false;
        for (JsonElement owner : info.getAsJsonArray("owners")) bought |= owner.getAsString().equals(user);
        return info.get("free").getAsBoolean() || bought;
    }

    /** The book's files as the SDK stores them, with the pictures and tones its layouts name. */
    static byte[] bookZip(File root) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        List<File> files = new ArrayList<>();
        list(root, files);
        String module = moduleName(root);
        for (File f : files) {
            String path = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
            byte[] data = Files.readAllBytes(f.toPath());
            if (path.startsWith("page&xml/") || path.startsWith("sr/") || path.equals("units.xml")) {
                String xml = new String(data, StandardCharsets.UTF_8);
                Matcher bg = Pattern.compile("<background file=\"([^\"]+)\"").matcher(xml);
                while (bg.find()) {
                    entries.put(CryptoUtils.encrypt32("jpgPage/" + bg.group(1).replace("swf", "jpg")), picture(bg.group(1)));
                }
                Matcher tap = Pattern.compile("<(?:clickRead [^>]*text=\"([^\"]+)|item [^>]*file=\"([^\"]+\\.mp3))\"").matcher(xml);
                while (tap.find()) {
                    String name = tap.group(1) != null ? tap.group(1) : tap.group(2);
                    String mp3 = name.endsWith(".mp3") ? name : name + ".mp3";
                    entries.put(CryptoUtils.encrypt16(module) + "/" + CryptoUtils.encrypt32("data/" + module + "/audio/" + mp3),
                            BookArea.wav(BookArea.AUDIO_SECONDS, mp3.hashCode()));
                }
                data = encode(xml).getBytes(StandardCharsets.UTF_8);
            }
            entries.put(CryptoUtils.encrypt32(path), data);
        }
        return BookArea.zip(entries.keySet().toArray(new String[0]), entries.values().toArray(new byte[0][]));
    }

    /** The name of the book's first module ("start,end,name|..." of units.xml). */
    static String moduleName(File root) throws IOException {
        String units = new String(Files.readAllBytes(new File(root, "units.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<moduleobj>\\d+,\\d+,([^|<]+)").matcher(units);
        return m.find() ? m.group(1) : "";
    }

    /** The SDK's data format: AES/ECB/PKCS5 under the MD5 of the app secret, in Base64. */
    static String encode(String text) throws IOException {
        try {
            byte[] key = new byte[16];
            String hex = CryptoUtils.encrypt32(SECRET);
            for (int i = 0; i < 16; i++) key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** A page picture: one solid colour per page name, with a frame. */
    static byte[] picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(512, 720, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.25f, 0.95f));
        g.fillRect(0, 0, 512, 720);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(8, 8, 495, 703);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void list(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) return;
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) list(child, out);
            else out.add(child);
        }
    }
}
