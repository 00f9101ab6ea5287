/* Stand-in for HttpUtils of the renamed xUtils-2 fork (com.iss.access), which no registry serves, on
   HttpURLConnection: a(method, url, params, callback) sends a request whose result is the body text;
   a(method, url, target, params, autoResume, autoRename, callback) downloads to a file, resuming a partial file with
   a Range request (a 416 answer fails with code 416); b(...) downloads the same way on its own thread, so a book's
   meta file is not queued behind module downloads. a() tells whether a network is up. Field b is the executor of
   the library's tasks. Callbacks run on the main thread. */
package com.iss.access;

import com.iss.access.http.HttpHandler;
import com.iss.access.http.client.HttpRequest;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class d {
    public static final Executor b = Executors.newFixedThreadPool(3);
    private static final ExecutorService requests = Executors.newFixedThreadPool(3);
    private static final ExecutorService downloads = Executors.newFixedThreadPool(3);
    private static final ExecutorService metaDownloads = Executors.newSingleThreadExecutor();

    public boolean a() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public HttpHandler<String> a(HttpRequest.HttpMethod method, String url, com.iss.access.http.d params, com.iss.access.http.a.d<String> callback) {
        return start(requests, method, url, params, null, false, callback);
    }

    public HttpHandler<File> a(HttpRequest.HttpMethod method, String url, String target, com.iss.access.http.d params,
                               boolean autoResume, boolean autoRename, com.iss.access.http.a.d<File> callback) {
        return start(downloads, method, url, params, new File(target), autoResume, callback);
    }

    public HttpHandler<File> b(HttpRequest.HttpMethod method, String url, String target, com.iss.access.http.d params,
                               boolean autoResume, boolean autoRename, com.iss.access.http.a.d<File> callback) {
        return start(metaDownloads, method, url, params, new File(target), autoResume, callback);
    }

    private static <T> HttpHandler<T> start(ExecutorService pool, HttpRequest.HttpMethod method, String url,
                                            com.iss.access.http.d params, File target, boolean autoResume,
                                            com.iss.access.http.a.d<T> callback) {
        HttpHandler<T> handler = new HttpHandler<>(method.name(), url, params, target, autoResume, callback);
        pool.execute(handler);
        return handler;
    }
}
