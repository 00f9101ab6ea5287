/* Stand-in for HttpUtils of the renamed xUtils-2 fork (com.iss.access), which no registry serves, on
   HttpURLConnection: send(method, url, params, callback) sends a request whose result is the body text;
   download(method, url, target, params, autoResume, autoRename, callback) downloads to a file, resuming a partial
   file with a Range request (a 416 answer fails with code 416); downloadOnOwnThread(...) downloads the same way on its
   own thread, so a book's meta file is not queued behind module downloads. EXECUTOR runs the library's tasks. Callbacks run on the main thread. */
package com.iss.access;

import com.iss.access.http.HttpHandler;
import com.iss.access.http.RequestParams;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.client.HttpRequest;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(3);
    private static final ExecutorService requests = Executors.newFixedThreadPool(3);
    private static final ExecutorService downloads = Executors.newFixedThreadPool(3);
    private static final ExecutorService metaDownloads = Executors.newSingleThreadExecutor();

    public boolean isNetworkAvailable() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callback) {
        return start(requests, method, url, params, null, false, callback);
    }

    public HttpHandler<File> download(HttpRequest.HttpMethod method, String url, String target, RequestParams params,
                                      boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
        return start(downloads, method, url, params, new File(target), autoResume, callback);
    }

    public HttpHandler<File> downloadOnOwnThread(HttpRequest.HttpMethod method, String url, String target, RequestParams params,
                                                 boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
        return start(metaDownloads, method, url, params, new File(target), autoResume, callback);
    }

    private static <T> HttpHandler<T> start(ExecutorService pool, HttpRequest.HttpMethod method, String url,
                                            RequestParams params, File target, boolean autoResume,
                                            RequestCallBack<T> callback) {
        HttpHandler<T> handler = new HttpHandler<>(method.name(), url, params, target, autoResume, callback);
        pool.execute(handler);
        return handler;
    }
}
