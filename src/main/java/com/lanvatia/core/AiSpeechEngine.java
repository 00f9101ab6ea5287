/*
 * Couples an audio recorder to an upload session: recorded chunks are forwarded to the session,
 * and JSON coming back from the session is relayed to an optional engine listener, with a
 * vad_status of 2 stopping both sides. Construction wires both objects to private listeners and
 * begins reporting wifi state to the session. start or startRecord then builds a JSON config,
 * opens a session and starts the recorder only once a session id exists. Callers end a capture
 * with stop, clear state with reset, and call release to unregister the receiver and tear both
 * objects down.
 */
package com.lanvatia.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanvatia.common.AiUtil;
import com.lanvatia.core.listeners.ISpeechEngineListener;
import com.lanvatia.core.listeners.RecorderListener;
import com.lanvatia.core.listeners.UploadListener;

import java.util.Locale;

public class AiSpeechEngine {
    /**
     * The three listener fields are assigned by field initializers, which run before this body, so
     * they are already non-null when handed to the recorder, session and receiver; appKey is read
     * once here and stamped into every config by startRecord.
     */
    public AiSpeechEngine(Context context, org.json.JSONObject appConfig) {
        this.context = context;
        recorder = new AiRecorder();
        recorder.setListener(recorderListener);

        session = new AiSession(context, appConfig);
        session.setListener(uploadListener);
        appKey = AiSession.getString(appConfig, "appKey");

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        this.context.registerReceiver(wifiReceiver, filter);
        // onReceive ignores its intent, so calling it directly with null pushes the current wifi
        // state to the session at once instead of waiting for the first broadcast.
        wifiReceiver.onReceive(this.context, null);
    }

    /**
     * Optional: every callback checks it for null, so events are dropped while none is set.
     */
    ISpeechEngineListener listener = null;
    private Context context = null;
    AiRecorder recorder = null;
    AiSession session = null;
    /**
     * Set by startRecord when replay is requested; while non-null, each response JSON is saved
     * there as the session id plus .json. Nothing in this class clears it, so it carries over to
     * later sessions.
     */
    String recordDir = null;
    private String appKey = null;

    public void setAiSpeechEngineListener(ISpeechEngineListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a flat JSON snapshot of OS, build and display values for the app section of each
     * config. The telephony block has its own try: if a lookup throws, fields already added stay,
     * the rest of that block is skipped, and the build and display fields are still filled.
     */
    private org.json.JSONObject buildDeviceInfo() {
        org.json.JSONObject root = new org.json.JSONObject();

        AiSession.putValue(root, "Build_VERSION_SDK_INT", android.os.Build.VERSION.SDK_INT);
        AiSession.putValue(root, "Build_VERSION_RELEASE", android.os.Build.VERSION.RELEASE);

        try {
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            AiSession.putValue(root, "TelephonyManager_deviceId", tm.getDeviceId());
            AiSession.putValue(root, "TelephonyManager_line1Number", tm.getLine1Number());
            AiSession.putValue(root, "TelephonyManager_simSerialNumber", tm.getSimSerialNumber());
            AiSession.putValue(root, "TelephonyManager_phoneType", tm.getPhoneType());
            AiSession.putValue(root, "TelephonyManager_deviceSoftwareVersion", tm.getDeviceSoftwareVersion());
            AiSession.putValue(root, "TelephonyManager_simCountryIso", tm.getSimCountryIso());
        } catch (Exception e) { }

        AiSession.putValue(root, "Build_MODEL", android.os.Build.MODEL);
        AiSession.putValue(root, "Build_DEVICE", android.os.Build.DEVICE);
        AiSession.putValue(root, "Build_CPU_ABI", android.os.Build.CPU_ABI);
        AiSession.putValue(root, "Build_HOST", android.os.Build.HOST);
        AiSession.putValue(root, "Build_BRAND", android.os.Build.BRAND);
        AiSession.putValue(root, "Build_MANUFACTURER", android.os.Build.MANUFACTURER);
        AiSession.putValue(root, "Build_PRODUCT", android.os.Build.PRODUCT);
        AiSession.putValue(root, "Build_FINGERPRINT", android.os.Build.FINGERPRINT);
        AiSession.putValue(root, "Build_ID", android.os.Build.ID);

        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();

        AiSession.putValue(root, "DisplayMetrics_widthPixels", dm.widthPixels);
        AiSession.putValue(root, "DisplayMetrics_heightPixels", dm.heightPixels);
        AiSession.putValue(root, "DisplayMetrics_density", dm.density);

        return root;
    }

    private RecorderListener recorderListener = new RecorderListener() {
        @Override
        public final void onRecording(float volume) {
            if (listener != null)
                listener.onRecording(AiSpeechEngine.this, volume);
        }

        @Override
        public final void onFinishRecording(int stopType) {
            // 0 is STOPTYPE_AUTO; only an automatic stop ends the session here, other stop types
            // leave it to stop(), which ends the session itself.
            if (stopType == 0)
                session.stop();
            if (listener != null)
                listener.onFinishRecording(AiSpeechEngine.this, stopType);
        }

        @Override
        public final void onAudioData(byte data[], int size) {
            // Every recorded chunk is streamed straight to the session.
            session.feedAudio(data, size);
        }

        @Override
        public final void onFinishReplaying(int stopType) {
            if (listener != null)
                listener.onFinishReplaying(AiSpeechEngine.this, stopType);
        }
    };

    private UploadListener uploadListener = new UploadListener() {
        @Override
        public final void onReceiveVadJson(String sessionId, String vadJson) {
            try {
                org.json.JSONObject json = new org.json.JSONObject(vadJson);
                // A vad_status of 2 ends the capture: the recorder is stopped with STOPTYPE_AUTO
                // and the session is stopped if still uploading. Unparseable JSON is only logged;
                // the listener is notified either way.
                if (json.has("vad_status") && json.getInt("vad_status") == 2) {
                    if (recorder.isRecording())
                        recorder.stopRecording(AiConstants.STOPTYPE_AUTO);
                    if (session.isUploading())
                        session.stop();
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            if (listener != null)
                listener.onReceiveVadJson(AiSpeechEngine.this, sessionId, vadJson);
        }

        @Override
        public final void onReceiveResponseJson(String sessionId, String json) {
            // Example: recordDir /sdcard/rec and sessionId abc give /sdcard/rec/abc.json, beside
            // the abc.wav that startRecord chose for the audio.
            if (recordDir != null) {
                String fileName = String.format(Locale.CHINA, "%s.json", sessionId);
                AiUtil.writeToFile(joinPath(recordDir, fileName), json);
            }
            if (listener != null)
                listener.onReceiveResponseJson(AiSpeechEngine.this, sessionId, json);
        }
    };

    /**
     * Adds a separator only when dir lacks a trailing slash: (a/, b) and (a, b) both give a/b. dir
     * must not be null.
     */
    static String joinPath(String dir, String file) {
        return dir.endsWith("/") ? dir + file : dir + "/" + file;
    }

    public static String getDeviceId(Context context) {
        return AiSession.getDeviceId(context);
    }

    /**
     * tag must be the text of a JSON object; the device id is added to it and the result is passed
     * to AiSession.pack. Returns null if tag cannot be parsed.
     */
    public static String getSerialNum(Context context, String tag) {
        String result = null;
        try {
            org.json.JSONObject data = new org.json.JSONObject(tag);
            data.put("deviceId", AiSession.getDeviceId(context));
            result = AiSession.pack(6, data.toString());
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isInitialized() {
        return session.isReady() && recorder.isInitialized();
    }

    public boolean isRecording() {
        return recorder == null ? false : recorder.isRecording();
    }

    public boolean isReplaying() {
        return recorder == null ? false : recorder.isReplaying();
    }

    /**
     * Must run once per construction: unregisterReceiver throws if the receiver is no longer
     * registered, so a second release fails.
     */
    public void release() {
        context.unregisterReceiver(wifiReceiver);
        recorder.setListener(null);
        recorder.reset();
        recorder.release();

        session.setListener(null);
        session.close();
        session.destroy();
    }

    /**
     * Unlike release, keeps the wifi receiver registered and the listeners attached.
     */
    public void reset() {
        recorder.reset();
        session.close();
    }

    public String start(String filePath, float interval, org.json.JSONObject coreCfg) {
        return start(filePath, false, interval, coreCfg);
    }

    public String start(String filePath, boolean replay, float interval, org.json.JSONObject coreCfg) {
        return start(filePath, replay, interval, coreCfg, false);
    }

    /**
     * Builds the env config: app.userId from the device id, a fixed audio format (wav, 16000 Hz,
     * one channel, 2 bytes per sample) and coreCfg as the request. interval becomes startRecord's
     * maxTime.
     */
    public String start(String filePath, boolean replay, float interval, org.json.JSONObject coreCfg, boolean onlyAudio) {
        org.json.JSONObject envCfg = new org.json.JSONObject();
        try {
            org.json.JSONObject app = new org.json.JSONObject();
            app.put("userId", AiSession.getDeviceId(context));
            envCfg.put("app", app);

            org.json.JSONObject audio = new org.json.JSONObject();
            audio.put("audioType", "wav");
            audio.put("sampleRate", 16000);
            audio.put("channel", 1);
            audio.put("sampleBytes", 2);
            envCfg.put("audio", audio);

            envCfg.put("request", coreCfg);

            // vadEnable 1 is what startRecord reads back to set onlyAudio, so this flag reaches
            // session.start.
            if (onlyAudio) {
                envCfg.put("vadEnable", 1);
                envCfg.put("volumeEnable", 0);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return startRecord(filePath, replay, interval, envCfg);
    }

    public String startRecord(String filePath, float maxTime, org.json.JSONObject envCfg) {
        return startRecord(filePath, false, maxTime, envCfg);
    }

    /**
     * Returns the session id, or null when the session could not start or the recorder failed; in
     * the latter case the just-opened session is stopped again.
     */
    public String startRecord(String filePath, boolean replay, float maxTime, org.json.JSONObject envCfg) {
        boolean onlyAudio = false;
        // Any vadEnable other than integer 1, including a non-numeric one, leaves onlyAudio false.
        if (envCfg.has("vadEnable")) {
            try {
                onlyAudio = envCfg.getInt("vadEnable") == 1;
            } catch (org.json.JSONException e) {
            }
        }

        // Creates the app object when absent so applicationId and device have a home; existing app
        // keys, such as userId from start, are kept.
        if (!envCfg.has("app"))
            AiSession.putValue(envCfg, "app", new org.json.JSONObject());
        try {
            org.json.JSONObject app = envCfg.getJSONObject("app");
            app.put("applicationId", appKey);
            app.put("device", buildDeviceInfo());
            envCfg.put("app", app);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        String cfgJson = envCfg.toString();
        String sessionId = session.start(cfgJson, onlyAudio);
        if (sessionId != null)
        {
            // With replay, filePath is a directory: /sdcard/rec and session abc record to
            // /sdcard/rec/abc.wav, and recordDir makes responses land beside it. Without replay,
            // filePath goes to the recorder unchanged.
            if (replay) {
                recordDir = filePath;
                filePath = joinPath(filePath, String.format(Locale.CHINA, "%s.wav", sessionId));
            }
            // The recorder starts only after a session id exists; a non-zero result is treated as
            // failure.
            if (recorder.startRecording(filePath, maxTime) != 0)
            {
                session.stop();
                sessionId = null;
            }
        }
        return sessionId;
    }

    public void startReplay() {
        recorder.startReplay();
    }

    /**
     * Each side is stopped only if it is active, so calling stop while idle calls nothing.
     */
    public void stop() {
        if (recorder.isRecording())
            recorder.stopRecording();
        if (session.isUploading())
            session.stop();
    }

    public void stopReplay() {
        recorder.stopReplay();
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports whether the wifi radio is enabled, not whether a network is connected, as 1
            // or 0 to the session.
            android.net.wifi.WifiManager manager = (android.net.wifi.WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            boolean connected = manager.isWifiEnabled();
            if (connected)
                session.setNetworkState("1");
            else
                session.setNetworkState("0");
        }
    };
}
