// Stand-in for the speech-evaluation SDK's scoring session (com.lanvatia, native and cloud, not served
// by any registry). It scores the audio fed to it against the reference text of the request from the
// audio itself: the voiced time against the time the text needs (integrity), the pauses (fluency) and
// the loudness of the voiced frames (pronunciation), and gives each word or character the share of its
// slice of the speech that is voiced. No linguistic model stands behind it.
package com.lanvatia.core;

import android.content.Context;
import android.provider.Settings;

import com.lanvatia.core.listeners.UploadListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AiSession {
    private static final int FRAME_BYTES = 640; // 20 ms at 16 kHz, 16 bit
    private static final float VOICED_DB = 50f;
    private UploadListener listener;
    private String sessionId;
    private JSONObject request;
    private ByteArrayOutputStream audio;
    private boolean closed;
    private String networkState = "0";

    public AiSession(Context context, JSONObject appConfig) {
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return !closed;
    }

    public boolean isUploading() {
        return sessionId != null;
    }

    public void setNetworkState(String state) {
        networkState = state;
    }

    public String start(String cfgJson, boolean onlyAudio) {
        if (closed) return null;
        try {
            JSONObject cfg = new JSONObject(cfgJson);
            request = cfg.optJSONObject("request");
        } catch (JSONException e) {
            return null;
        }
        sessionId = UUID.randomUUID().toString().replace("-", "");
        audio = new ByteArrayOutputStream();
        return sessionId;
    }

    public synchronized void feedAudio(byte[] data, int size) {
        if (sessionId != null) audio.write(data, 0, size);
    }

    /** Ends the session and hands the scored result to the listener. */
    public void stop() {
        String id;
        byte[] pcm;
        synchronized (this) {
            if (sessionId == null) return;
            id = sessionId;
            pcm = audio.toByteArray();
            sessionId = null;
        }
        String json = score(request, pcm).toString();
        if (listener != null) listener.onReceiveResponseJson(id, json);
    }

    public void close() {
        synchronized (this) {
            sessionId = null;
        }
    }

    public void destroy() {
        close();
        closed = true;
    }

    public static JSONObject score(JSONObject request, byte[] pcm) {
        JSONObject out = new JSONObject();
        try {
            String refText = request == null ? "" : request.optString("refText");
            String coreType = request == null ? "" : request.optString("coreType");
            out.put("refText", refText);
            out.put("coreType", coreType);
            int frames = pcm.length / FRAME_BYTES;
            if (frames == 0) {
                out.put("errId", 60002);
                out.put("error", "no audio");
                return out;
            }
            boolean[] voiced = new boolean[frames];
            double loud = 0;
            int voicedCount = 0, first = -1, last = -1;
            for (int f = 0; f < frames; f++) {
                float db = AiRecorder.level(slice(pcm, f), FRAME_BYTES);
                voiced[f] = db > VOICED_DB;
                if (voiced[f]) {
                    voicedCount++;
                    loud += db;
                    if (first < 0) first = f;
                    last = f;
                }
            }
            boolean chinese = coreType.contains("cn") || !refText.matches(".*[A-Za-z].*");
            List<String> units = units(refText, chinese);
            double needed = Math.max(1, units.size()) * (chinese ? 0.3 : 0.45);
            int integrity = clamp(100 * voicedCount * 0.02 / needed);
            int pauses = 0, gap = 0;
            for (int f = Math.max(first, 0); f <= last; f++) {
                if (voiced[f]) {
                    if (gap >= 15) pauses++;
                    gap = 0;
                } else {
                    gap++;
                }
            }
            int fluency = voicedCount == 0 ? 0 : clamp(100 - 10 * pauses);
            int pron = voicedCount == 0 ? 0 : clamp((loud / voicedCount - VOICED_DB) * 4 + 60);
            int overall = clamp(0.4 * pron + 0.3 * integrity + 0.3 * fluency);
            JSONObject result = new JSONObject();
            result.put("overall", overall);
            result.put("integrity", integrity);
            result.put("fluency", fluency);
            result.put("pron", pron);
            JSONArray details = new JSONArray();
            int span = first < 0 ? 0 : last - first + 1;
            for (int i = 0; i < units.size(); i++) {
                int from = first + span * i / units.size(), to = first + span * (i + 1) / units.size();
                int v = 0;
                for (int f = Math.max(from, 0); f < to; f++) if (voiced[f]) v++;
                double share = to > from ? 100.0 * v / (to - from) : 0;
                JSONObject d = new JSONObject();
                d.put(chinese ? "char" : "word", units.get(i));
                d.put("score", clamp((share + overall) / 2));
                details.put(d);
            }
            result.put("details", "paragraph".equals(coreType) ? sentences(refText, chinese, details) : details);
            out.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    /** A paragraph's details: one per sentence, with its units' scores as snt_details and their mean as its score. */
    private static JSONArray sentences(String text, boolean chinese, JSONArray units) throws JSONException {
        JSONArray sentences = new JSONArray();
        int next = 0;
        for (String sentence : text.split("[。！？.!?]")) {
            int count = units(sentence, chinese).size();
            if (count == 0) continue;
            JSONArray snt = new JSONArray();
            int sum = 0;
            for (int i = 0; i < count && next < units.length(); i++, next++) {
                JSONObject unit = units.getJSONObject(next);
                snt.put(new JSONObject().put("char", unit.optString(chinese ? "char" : "word")).put("score", unit.getInt("score")));
                sum += unit.getInt("score");
            }
            sentences.put(new JSONObject().put("score", snt.length() == 0 ? 0 : sum / snt.length()).put("snt_details", snt));
        }
        return sentences;
    }

    private static byte[] slice(byte[] pcm, int frame) {
        byte[] b = new byte[FRAME_BYTES];
        System.arraycopy(pcm, frame * FRAME_BYTES, b, 0, FRAME_BYTES);
        return b;
    }

    private static List<String> units(String text, boolean chinese) {
        List<String> list = new ArrayList<>();
        if (chinese) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isLetterOrDigit(c)) list.add(String.valueOf(c));
            }
        } else {
            for (String w : text.trim().split("\\s+")) {
                String word = w.replaceAll("[^A-Za-z0-9']", "");
                if (!word.isEmpty()) list.add(word);
            }
        }
        return list;
    }

    private static int clamp(double v) {
        return (int) Math.round(Math.max(0, Math.min(100, v)));
    }

    public static String getString(JSONObject json, String key) {
        return json == null ? null : json.optString(key, null);
    }

    public static void putValue(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String pack(int type, String data) {
        return type + ":" + data;
    }
}
