/*
 * Stand-in for the app's own API server (no such server can be had here). A small HTTP server on
 * the JDK's com.sun.net.httpserver that listens on loopback only (127.0.0.1) and answers the paths
 * the app calls from the request and from the data files it ships in stubs/server-data/ (JSON,
 * HTML templates and page folders); what the app posts is kept in memory and read back.
 * The app is pointed at it through its base-URL setting (com.jalrorix.util.ServerConfig).
 *
 * Start: ApiServer.start(port) from code (0 picks a free port), or
 *   java -cp target/classes:<compile class path> apiserver.ApiServer [port] [data folder]
 * Each area of the API is one class implementing {@link Area}; a new area is one line in AREAS.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    /** Answers one request. */
    public interface Handler {
        void handle(Exchange exchange) throws IOException;
    }

    /** One area of the API: registers its paths on the server. */
    public interface Area {
        void register(ApiServer server);
    }

    /** The areas every server answers; a part adds its own here. */
    static Area[] areas() {
        return new Area[]{new ConfigArea(), new AuthArea(), new DiaryArea(), new PushArea(), new DownloadArea(),
                new AppApiArea(), new WorksArea(), new BookArea(), new SchoolArea(), new GameArea(),
                new NativePageArea(), new WeikeArea(), new ShelfArea(), new ChatArea(), new EvalArea(), new DubArea(),
                new JxbArea()};
    }

    /** The data folder: system property jalrorix.server.data, else stubs/server-data under the working folder. */
    public static final String PROPERTY_DATA = "jalrorix.server.data";

    private final HttpServer http;
    private final ExecutorService executor;
    private final File dataDir;
    private final Map<String, Handler> exact = new ConcurrentHashMap<>();
    private final List<String[]> prefixOrder = new ArrayList<>();
    private final Map<String, Handler> prefixes = new ConcurrentHashMap<>();
    private final Area[] areas = areas();

    private ApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        for (Area area : areas) area.register(this);
    }

    public static ApiServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    public static ApiServer start(int port, File dataDir) throws IOException {
        ApiServer server = new ApiServer(port, dataDir);
        server.http.start();
        return server;
    }

    public static File defaultDataDir() {
        String dir = System.getProperty(PROPERTY_DATA);
        return new File(dir != null && !dir.isEmpty() ? dir : "stubs/server-data");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = start(port, args.length > 1 ? new File(args[1]) : defaultDataDir());
        System.out.println("API server stand-in: " + server.getBaseUrl() + " (data " + server.dataDir + ")");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's setting takes, e.g. http://127.0.0.1:8080. */
    public String getBaseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        for (Area area : areas) {
            if (area instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) area).close();
                } catch (Exception ignored) {
                    // stopping anyway
                }
            }
        }
        http.stop(0);
        executor.shutdownNow();
    }

    /** Registers a handler for a path; a path ending in "/" takes every path below it. */
    public synchronized void route(String path, Handler handler) {
        if (path.endsWith("/")) {
            prefixes.put(path, handler);
            prefixOrder.add(new String[]{path});
            prefixOrder.sort((a, b) -> b[0].length() - a[0].length());
        } else {
            exact.put(path, handler);
        }
    }

    /** The area of a class that this server runs. */
    public <T extends Area> T area(Class<T> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) return type.cast(area);
        }
        throw new IllegalArgumentException("no area " + type.getName());
    }

    /** A file of the data folder. */
    public File dataFile(String name) {
        return new File(dataDir, name);
    }

    /** A JSON file of the data folder, read afresh at each call. */
    public JsonElement readJson(String name) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(dataFile(name).toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        }
    }

    public String readText(String name) throws IOException {
        return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
    }

    private void dispatch(HttpExchange http) throws IOException {
        Exchange exchange = new Exchange(this, http);
        try {
            String path = exchange.path();
            Handler handler = exact.get(path);
            if (handler == null) {
                synchronized (this) {
                    for (String[] prefix : prefixOrder) {
                        if (path.startsWith(prefix[0])) {
                            handler = prefixes.get(prefix[0]);
                            break;
                        }
                    }
                }
            }
            if (handler == null) {
                exchange.status(404, "no such path: " + path);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException | IOException e) {
            if (!exchange.answered()) exchange.status(500, String.valueOf(e));
        } finally {
            http.close();
        }
    }
}
