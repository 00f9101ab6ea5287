/*
 * Part of the API server stand-in (see ApiServer): one request and its answer. Reads the query,
 * form, JSON and multipart fields of the request, and writes JSON, HTML or bytes back.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Exchange {

    /** One field of a multipart body. */
    public static class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static final Gson GSON = new Gson();

    private final ApiServer server;
    private final HttpExchange http;
    private Map<String, String> query;
    private byte[] body;
    private Map<String, Part> parts;
    private boolean answered;

    Exchange(ApiServer server, HttpExchange http) {
        this.server = server;
        this.http = http;
    }

    public ApiServer server() {
        return server;
    }

    public String method() {
        return http.getRequestMethod();
    }

    public String path() {
        return http.getRequestURI().getPath();
    }

    public String header(String name) {
        return http.getRequestHeaders().getFirst(name);
    }

    /** The base URL the client reached this server by (its Host header). */
    public String baseUrl() {
        String host = header("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + server.getPort());
    }

    /** A server path made absolute for the client; absolute URLs stay. */
    public String url(String path) {
        if (path == null || path.isEmpty() || path.contains("://")) return path;
        return baseUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    /** The host name of the Host header, without the port. */
    public String host() {
        String host = baseUrl().substring("http://".length());
        int colon = host.lastIndexOf(':');
        return colon > 0 && !host.endsWith("]") ? host.substring(0, colon) : host;
    }

    /** The address this connection reached (the loopback address the server listens on). */
    public String localAddress() {
        return http.getLocalAddress().getAddress().getHostAddress();
    }

    public Map<String, String> query() {
        if (query == null) query = parseForm(http.getRequestURI().getRawQuery());
        return query;
    }

    public String query(String name) {
        return query().get(name);
    }

    public int queryInt(String name, int fallback) {
        try {
            return Integer.parseInt(query(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public byte[] body() throws IOException {
        if (body == null) body = readAll(http.getRequestBody());
        return body;
    }

    public String contentType() {
        String type = header("Content-Type");
        return type == null ? "" : type;
    }

    /** The body as JSON (JsonNull when it is empty or no JSON). */
    public JsonElement json() throws IOException {
        try {
            JsonElement e = new JsonParser().parse(new String(body(), StandardCharsets.UTF_8));
            return e == null ? JsonNull.INSTANCE : e;
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    public JsonObject jsonObject() throws IOException {
        JsonElement e = json();
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A field of the query, a url-encoded form, a multipart form or a JSON object body, in that order. */
    public String field(String name) throws IOException {
        String value = query(name);
        if (value != null) return value;
        if (contentType().startsWith("application/x-www-form-urlencoded")) {
            return parseForm(new String(body(), StandardCharsets.UTF_8)).get(name);
        }
        if (contentType().startsWith("multipart/")) {
            Part part = parts().get(name);
            return part == null ? null : part.text();
        }
        JsonElement e = jsonObject().get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * The user the request is made for, the one way every area reads it: the userid field, else the user of the
     * web sign-in's session (the sessionid cookie, which the app's client sends once the page's login status
     * stored it), else "guest".
     */
    public String user() throws IOException {
        String user = field("userid");
        if (user == null || user.isEmpty()) user = AuthArea.sessionUser(cookie("sessionid"));
        return user == null || user.isEmpty() ? "guest" : user;
    }

    public String cookie(String name) {
        String cookies = header("Cookie");
        if (cookies == null) return null;
        for (String c : cookies.split(";")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) return kv[1];
        }
        return null;
    }

    public Map<String, Part> parts() throws IOException {
        if (parts != null) return parts;
        parts = new LinkedHashMap<>();
        String type = contentType();
        int b = type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] data = body();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delimiter, start);
            if (headersEnd < 0 || next < 0) break;
            Part part = new Part();
            for (String line : new String(data, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = param(line, "name");
                    part.filename = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int dataStart = headersEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
            part.data = new byte[dataEnd - dataStart];
            System.arraycopy(data, dataStart, part.data, 0, part.data.length);
            if (part.name != null) parts.put(part.name, part);
            pos = next;
        }
        return parts;
    }

    public boolean answered() {
        return answered;
    }

    public void json(Object value) throws IOException {
        send(200, "application/json; charset=utf-8",
                (value instanceof JsonElement ? value.toString() : GSON.toJson(value)).getBytes(StandardCharsets.UTF_8));
    }

    public void html(String html) throws IOException {
        send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A page of the data folder's template html/page.html with the given title and (HTML) body. */
    public void page(String title, String bodyHtml) throws IOException {
        html(server.readText("html/page.html").replace("${title}", escape(title)).replace("${body}", bodyHtml));
    }

    public void status(int code, String message) throws IOException {
        send(code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    public void redirect(String location) throws IOException {
        http.getResponseHeaders().set("Location", location);
        send(302, "text/plain; charset=utf-8", location.getBytes(StandardCharsets.UTF_8));
    }

    public void setHeader(String name, String value) {
        http.getResponseHeaders().set(name, value);
    }

    public void send(int code, String contentType, byte[] data) throws IOException {
        answered = true;
        http.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(method());
        http.sendResponseHeaders(code, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = http.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** HTML text with &, <, > and quotes escaped. */
    public static String escape(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            try {
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException | IllegalArgumentException e) {
                map.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String param(String header, String name) {
        String key = name + "=\"";
        int i = header.indexOf("; " + key);
        if (i < 0) return null;
        int start = i + 2 + key.length();
        int end = header.indexOf('"', start);
        return end < 0 ? null : header.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
