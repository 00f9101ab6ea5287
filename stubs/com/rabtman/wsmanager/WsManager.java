// Stand-in for WsManager of the WsManager library (com.rabtman.wsmanager, not served by any registry), on OkHttp's
// own WebSocket.
package com.rabtman.wsmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rabtman.wsmanager.listener.WsStatusListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Keeps one WebSocket to a URL: connects on startConnect, sends text, hands events to the listener on the main
 * thread and, when asked to, connects again after a failure, waiting a little longer each time (up to 2 minutes).
 * stopConnect closes the socket and ends the reconnecting.
 */
public class WsManager {
    private static final int CLOSE_NORMAL = 1000;
    private static final long RECONNECT_BASE_MS = 2000;
    private static final long RECONNECT_MAX_MS = 120 * 1000;

    private final String wsUrl;
    private final boolean needReconnect;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private WebSocket webSocket;
    private WsStatusListener listener;
    private boolean connected;
    private boolean manualClose;
    private int reconnectCount;

    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onReconnect();
            }
            connect();
        }
    };

    private WsManager(Builder builder) {
        wsUrl = builder.wsUrl;
        needReconnect = builder.needReconnect;
        client = builder.client;
    }

    public void setWsStatusListener(WsStatusListener listener) {
        this.listener = listener;
    }

    public void startConnect() {
        manualClose = false;
        connect();
    }

    public void stopConnect() {
        manualClose = true;
        mainHandler.removeCallbacks(reconnectRunnable);
        reconnectCount = 0;
        WebSocket socket;
        synchronized (this) {
            socket = webSocket;
            webSocket = null;
            connected = false;
        }
        if (socket != null && !socket.close(CLOSE_NORMAL, "normal close")) {
            socket.cancel();
        }
    }

    /** Sends the text if connected; returns whether it was queued. */
    public boolean sendMessage(String message) {
        WebSocket socket;
        synchronized (this) {
            socket = connected ? webSocket : null;
        }
        return socket != null && socket.send(message);
    }

    private synchronized void connect() {
        if (webSocket != null) {
            return;
        }
        if (client == null) {
            client = new OkHttpClient.Builder().pingInterval(10, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
        }
        Request request = new Request.Builder().url(wsUrl).build();
        webSocket = client.newWebSocket(request, new SocketListener());
    }

    private void onLost(WebSocket socket) {
        synchronized (this) {
            if (webSocket != socket) {
                return;
            }
            webSocket = null;
            connected = false;
        }
        if (needReconnect && !manualClose) {
            // Waits 2 s doubled for each earlier try, capped at 120 s: counts 0, 1 and 2 give 2, 4
            // and 8 s, count 5 gives 64 s, and from count 6 the 128 s is cut to 120 s. The library
            // instead adds 10 s of wait per try, up to the same 120 s cap.
            long delay = Math.min(RECONNECT_MAX_MS, RECONNECT_BASE_MS * (1L << Math.min(reconnectCount, 6)));
            reconnectCount++;
            mainHandler.postDelayed(reconnectRunnable, delay);
        }
    }

    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, final Response response) {
            synchronized (WsManager.this) {
                if (webSocket != socket) {
                    return;
                }
                connected = true;
            }
            reconnectCount = 0;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onOpen(response);
                }
            });
        }

        @Override
        public void onMessage(WebSocket socket, final String text) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onMessage(text);
                }
            });
        }

        @Override
        public void onClosing(WebSocket socket, final int code, final String reason) {
            socket.close(code, reason);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onClosing(code, reason);
                }
            });
        }

        @Override
        public void onClosed(WebSocket socket, final int code, final String reason) {
            onLost(socket);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onClosed(code, reason);
                }
            });
        }

        @Override
        public void onFailure(WebSocket socket, final Throwable t, final Response response) {
            onLost(socket);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onFailure(t, response);
                }
            });
        }
    }

    public static final class Builder {
        private String wsUrl;
        private boolean needReconnect = true;
        private OkHttpClient client;

        /** The context is not needed by this stand-in; the constructor keeps the library's form. */
        public Builder(Context context) {
        }

        public Builder wsUrl(String url) {
            this.wsUrl = url;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            this.needReconnect = needReconnect;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}
