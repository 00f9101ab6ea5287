/*
 * Delivers SDK results to the host. sendError and sendErrorWithRequest wrap a code and message in
 * a GYResponse and post it on the EventBus. The registered DispatchHandler passes each event to
 * dispatch. dispatch calls the GYListener from GYConfig through GYCore.dispatchResponse. When no
 * listener is set, it broadcasts the response to this package with a random per-process token,
 * which GYReceiver checks. The EventBus route reaches dispatch only after GYManager.init has
 * registered this singleton; before that, init calls dispatch directly.
 */
package com.getui.gysdk.core;

import android.content.Context;
import android.content.Intent;

import com.getui.gysdk.GYListener;
import com.getui.gysdk.GYResponse;
import com.getui.gysdk.event.Event;
import com.getui.gysdk.event.EventBus;
import com.getui.gysdk.event.EventHandler;

import java.math.BigInteger;
import java.security.SecureRandom;

public class ResponseDispatcher implements EventBus.Subscriber {
    private static ResponseDispatcher instance;
    /**
     * 130 random bits written in base 32, roughly 26 characters, created once when the class
     * loads, so each process run gets a new token.
     */
    private static final String BROADCAST_TOKEN = new BigInteger(130, new SecureRandom()).toString(32);
    /**
     * This single handler is what the EventBus gets back from getHandlers.
     */
    private final EventHandler[] handlers = {new DispatchHandler(this)};

    /**
     * 获取实例
     *
     * @return ResponseDispatcher
     */
    public static ResponseDispatcher getInstance() {
        if (instance == null) {
            synchronized (ResponseDispatcher.class) {
                if (instance == null) {
                    instance = new ResponseDispatcher();
                }
            }
        }

        return instance;
    }

    /**
     * 本进程发出的结果广播所携带的标识
     *
     * @return 标识
     */
    public static String getBroadcastToken() {
        return BROADCAST_TOKEN;
    }

    /**
     * 发送自定义响应消息
     *
     * @param errorCode 响应代码
     * @param msg       消息
     */
    public static void sendError(int errorCode, String msg) {
        // The event code equals errorCode, and gyuid is attached only once initialized. Exceptions
        // are swallowed, so callers never learn of a failed post.
        try {
            GYResponse response = GYResponse.create(false, errorCode, msg);
            if (GYConfig.isInitialized()) {
                response.setGyuid(GYConfig.getGyuid());
            }
            EventBus.getInstance().post(Event.create(errorCode, response));
        } catch (Exception e) {

        }
    }

    public static void sendErrorWithRequest(int errorCode, String msg, String requestId) {
        try {
            GYResponse response = GYResponse.create(false, errorCode, msg);
            // Both gyuid and reqId are set only once initialized; before that, the request id is
            // dropped.
            if (GYConfig.isInitialized()) {
                response.setGyuid(GYConfig.getGyuid());
                response.setReqId(requestId);
            }
            EventBus.getInstance().post(Event.create(errorCode, response));
        } catch (Exception e) {

        }
    }

    /**
     * 分发事件：有回调接口时直接回调，否则发送广播
     */
    public static void dispatch(Event event) {
        new StringBuilder("what:").append(event.what);

        Context context = GYConfig.getContext();
        // Without a stored context the event is dropped and nothing is delivered.
        if (context == null) {
            return;
        }

        GYListener listener = GYConfig.getListener();
        if (listener == null) {
            // If event.data is not a GYResponse, the cast fails and a 10013 response is broadcast
            // instead; sendBroadcast catches its own exceptions.
            try {
                // 发送广播
                sendBroadcast(GYConfig.getContext(), (GYResponse) event.data);
            } catch (Exception e) {
                GYResponse resp = GYResponse.create(false, 10013, "未知错误");
                sendBroadcast(GYConfig.getContext(), resp);
            }
            return;
        }

        // 回调显式接口
        GYCore instance = GYCore.getInstance();
        // When a listener is set there is no broadcast; the listener is called on the thread that
        // posted the event.
        GYCore.dispatchResponse(GYConfig.getContext(), (GYResponse) event.data, listener);
    }

    /**
     * 发送广播
     *
     * @param response 响应结果
     */
    private static void sendBroadcast(Context context, GYResponse response) {
        if (context == null) {
            return;
        }

        try {
            // The action matches the one GYReceiver builds, and setPackage limits delivery to this
            // app.
            Intent intent = new Intent("com.getui.gy.action." + GYConfig.getAppId());
            intent.putExtra("response", response);
            intent.putExtra("token", BROADCAST_TOKEN);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 事件注册，返回事件处理器
     */
    @Override
    public final EventHandler[] getHandlers() {
        // The same one-element array is returned on every call.
        return this.handlers;
    }
}
