/* Stand-in for HttpHandler of the renamed xUtils-2 fork (com.iss.access): one running request. cancel() and pause()
   stop it; the callback then hears onCancelled. A paused download keeps its partial file to resume. */
package com.iss.access.http;

import android.os.Handler;
import android.os.Looper;

import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.NameValuePair;

public class HttpHandler<T> implements Runnable {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final String method;
    private final String url;
    private final RequestParams params;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callback;
    private volatile boolean cancelled;
    private volatile boolean done;

    public HttpHandler(String method, String url, RequestParams params, File target, boolean autoResume, RequestCallBack<T> callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.autoResume = autoResume;
        this.callback = callback;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        if (cancelled || done) return;
        cancelled = true;
        post(() -> callback.onCancelled());
    }

    /** Stops the request the way cancel() does. */
    public void pause() {
        cancel();
    }

    @Override
    public void run() {
        if (cancelled) return;
        post(() -> callback.onStart());
        HttpURLConnection conn = null;
        try {
            conn = open();
            int code = conn.getResponseCode();
            if (code >= 300) {
                String msg = conn.getResponseMessage();
                finish(() -> callback.onFailure(new HttpException(code, msg), msg));
                return;
            }
            Object result = target == null ? readText(conn) : readFile(conn, code);
            if (cancelled) return;
            @SuppressWarnings("unchecked") ResponseInfo<T> info = new ResponseInfo<>((T) result, code);
            finish(() -> callback.onSuccess(info));
        } catch (IOException ex) {
            if (!cancelled) finish(() -> callback.onFailure(new HttpException(ex), String.valueOf(ex.getMessage())));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private HttpURLConnection open() throws IOException {
        String full = url;
        if (params != null && !params.getQueryStringParams().isEmpty())
            full += (url.contains("?") ? "&" : "?") + encode(params.getQueryStringParams());
        HttpURLConnection conn = (HttpURLConnection) new URL(full).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod(method);
        if (params != null) {
            for (java.util.Map.Entry<String, String> h : params.headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
        }
        if (target != null && autoResume && target.exists() && target.length() > 0) {
            conn.setRequestProperty("Range", "bytes=" + target.length() + "-");
        }
        if ("POST".equals(method) && params != null) {
            byte[] body;
            String type;
            if (params.rawBody != null) {
                body = params.rawBody.getBytes(StandardCharsets.UTF_8);
                type = params.rawType;
            } else {
                body = encode(params.getBodyParams()).getBytes(StandardCharsets.UTF_8);
                type = "application/x-www-form-urlencoded; charset=UTF-8";
            }
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", type);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
        }
        return conn;
    }

    private static String encode(java.util.List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : pairs) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private String readText(HttpURLConnection conn) throws IOException {
        try (InputStream in = conn.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** Appends to the partial file on 206, else writes it anew. */
    private File readFile(HttpURLConnection conn, int code) throws IOException {
        boolean append = code == 206;
        long done = append ? target.length() : 0;
        long length = conn.getContentLengthLong();
        long total = length < 0 ? -1 : done + length;
        File parent = target.getParentFile();
        if (parent != null) parent.mkdirs();
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target, append)) {
            byte[] buf = new byte[8192];
            long last = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                if (cancelled) return target;
                out.write(buf, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - last > 300) {
                    last = now;
                    long current = done;
                    post(() -> callback.onLoading(total, current, false));
                }
            }
        }
        long current = done;
        post(() -> callback.onLoading(total < 0 ? current : total, current, false));
        return target;
    }

    private void finish(Runnable r) {
        done = true;
        post(r);
    }

    private static void post(Runnable r) {
        main.post(r);
    }
}
