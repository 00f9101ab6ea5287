/* Stand-in for the video cache library the app uses under com.jalrorix.videocache (an AndroidVideoCache-style local
 * caching proxy; not served by a registry): called members only. */
package com.jalrorix.videocache;

import android.net.Uri;
import android.util.Log;

import com.jalrorix.videocache.file.UrlFileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local HTTP proxy on the loopback address: a player reads a remote URL through getProxyUrl(url); the proxy
 * fetches it, hands it on and keeps a copy in the cache folder, reporting the part cached to the URL's listeners.
 * A fully cached URL is played from its file.
 */
public class ProxyCache {
    private static final String TAG = "ProxyCache";
    private static final Pattern RANGE = Pattern.compile("[R,r]ange:\\s*bytes=(\\d+)-");

    private final File cacheDir;
    private final UrlFileNameGenerator nameGenerator = new UrlFileNameGenerator();
    private final Map<String, List<CacheProgressListener>> listeners = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private ServerSocket serverSocket;

    ProxyCache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    acceptLoop();
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "proxy not started", e);
        }
    }

    public String getProxyUrl(String url) {
        if (isCached(url)) return Uri.fromFile(getCacheFile(url)).toString();
        if (serverSocket == null) return url;
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public File getCacheFile(String url) {
        return new File(cacheDir, nameGenerator.generate(url));
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public void registerCacheListener(CacheProgressListener listener, String url) {
        List<CacheProgressListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    public void unregisterCacheListener(CacheProgressListener listener) {
        for (List<CacheProgressListener> list : listeners.values()) list.remove(listener);
    }

    void shutdown() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        executor.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            if (requestLine == null) return;
            long offset = 0;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                Matcher m = RANGE.matcher(line);
                if (m.find()) offset = Long.parseLong(m.group(1));
            }
            String path = requestLine.split(" ")[1].substring(1);
            String url = URLDecoder.decode(path, "UTF-8");
            OutputStream out = socket.getOutputStream();
            File cacheFile = getCacheFile(url);
            if (cacheFile.exists()) {
                serveFile(cacheFile, offset, out);
            } else {
                serveRemote(url, offset, cacheFile, out);
            }
        } catch (IOException e) {
            Log.w(TAG, "proxy request ended: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void writeHeaders(OutputStream out, long offset, long length, String contentType) throws IOException {
        StringBuilder sb = new StringBuilder(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        sb.append("Accept-Ranges: bytes\r\n");
        if (length >= 0) {
            sb.append("Content-Length: ").append(length - offset).append("\r\n");
            if (offset > 0) sb.append("Content-Range: bytes ").append(offset).append('-').append(length - 1).append('/').append(length).append("\r\n");
        }
        if (contentType != null) sb.append("Content-Type: ").append(contentType).append("\r\n");
        sb.append("\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
    }

    private static void serveFile(File file, long offset, OutputStream out) throws IOException {
        writeHeaders(out, offset, file.length(), null);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(offset);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        } finally {
            in.close();
        }
    }

    /** A read from the start is also written to the cache; a read from an offset is only handed on. */
    private void serveRemote(String url, long offset, File cacheFile, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) connection.setRequestProperty("Range", "bytes=" + offset + "-");
        long length = connection.getContentLengthLong();
        if (length >= 0 && offset > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) length += offset;
        writeHeaders(out, offset, length, connection.getContentType());
        File temp = new File(cacheFile.getPath() + ".download");
        OutputStream cache = offset == 0 ? new FileOutputStream(temp) : null;
        InputStream in = connection.getInputStream();
        long done = 0;
        int lastPercent = -1;
        boolean complete = false;
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                if (cache == null) continue;
                cache.write(buffer, 0, n);
                done += n;
                int percent = length > 0 ? (int) (done * 100 / length) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    notifyListeners(url, temp, percent);
                }
            }
            complete = true;
        } finally {
            in.close();
            connection.disconnect();
            if (cache != null) {
                cache.close();
                if (complete && (length < 0 || done == length) && temp.renameTo(cacheFile)) {
                    notifyListeners(url, cacheFile, 100);
                } else {
                    temp.delete();
                }
            }
        }
    }

    private void notifyListeners(String url, File file, int percent) {
        List<CacheProgressListener> list = listeners.get(url);
        if (list != null) for (CacheProgressListener l : list) l.onCacheAvailable(file, url, percent);
    }
}
