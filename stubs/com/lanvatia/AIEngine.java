// Stand-in for the older C-style API of the speech-evaluation SDK (com.lanvatia.AIEngine, native, not served by
// any registry). Each engine handle stands for one com.lanvatia.core.AiSession, which does the scoring; a session
// started with "soundIntensityEnable" also reports the level of each buffer fed, as the native engine does.
package com.lanvatia;

import android.content.Context;

import com.lanvatia.core.AiRecorder;
import com.lanvatia.core.AiSession;
import com.lanvatia.core.listeners.UploadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AIEngine {
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;

    public interface aiengine_callback {
        int run(byte[] key, int type, byte[] data, int size);
    }

    private static final Map<Long, Engine> engines = new HashMap<>();
    private static long next = 1;

    private static class Engine {
        AiSession session;
        aiengine_callback callback;
        boolean intensity;
    }

    public static int aiengine_get_device_id(byte[] id, Context context) {
        String deviceId = String.valueOf(AiSession.getDeviceId(context));
        byte[] bytes = deviceId.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, id, 0, Math.min(bytes.length, id.length));
        return 0;
    }

    /** Returns the new engine's handle, or 0 when the configuration is no JSON. */
    public static synchronized long aiengine_new(String cfg, Context context) {
        try {
            Engine engine = new Engine();
            engine.session = new AiSession(context, new JSONObject(cfg));
            engines.put(next, engine);
            return next++;
        } catch (JSONException e) {
            return 0;
        }
    }

    /** Starts a session on the engine: 0 when started, -1 otherwise. The result comes to the callback as JSON. */
    public static int aiengine_start(long handle, String param, byte[] id, final aiengine_callback callback, Object usrdata) {
        final Engine engine = get(handle);
        if (engine == null) return -1;
        engine.callback = callback;
        engine.intensity = param.contains("\"soundIntensityEnable\":1");
        engine.session.setListener(new UploadListener() {
            @Override
            public void onReceiveVadJson(String sessionId, String vadJson) {
            }

            @Override
            public void onReceiveResponseJson(String sessionId, String json) {
                deliver(callback, sessionId, json);
            }
        });
        String sessionId = engine.session.start(param, false);
        if (sessionId == null) return -1;
        byte[] bytes = sessionId.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, id, 0, Math.min(bytes.length, id.length));
        return 0;
    }

    public static int aiengine_feed(long handle, byte[] data, int size) {
        Engine engine = get(handle);
        if (engine == null) return -1;
        engine.session.feedAudio(data, size);
        if (engine.intensity && engine.callback != null) {
            deliver(engine.callback, "", "{\"sound_intensity\":" + AiRecorder.level(data, size) + "}");
        }
        return 0;
    }

    public static int aiengine_stop(long handle) {
        Engine engine = get(handle);
        if (engine == null) return -1;
        engine.session.stop();
        return 0;
    }

    public static synchronized int aiengine_delete(long handle) {
        Engine engine = engines.remove(handle);
        if (engine == null) return -1;
        engine.session.destroy();
        return 0;
    }

    private static synchronized Engine get(long handle) {
        return engines.get(handle);
    }

    private static void deliver(aiengine_callback callback, String key, String json) {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        callback.run(key.getBytes(StandardCharsets.UTF_8), AIENGINE_MESSAGE_TYPE_JSON, data, data.length);
    }
}
