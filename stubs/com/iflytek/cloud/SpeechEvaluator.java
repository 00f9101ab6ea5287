// Stand-in for iFlytek's speech evaluator (com.iflytek.cloud, a cloud service whose SDK no registry serves).
// It records 16 kHz mono 16-bit PCM with AudioRecord, ends on the front silence (vad_bos), the silence after
// speech (vad_eos), speech_timeout or stopEvaluating, saves the recording as WAV at ise_audio_path and scores
// the reference text from the audio with the speech-engine stand-in's scorer (com.lanvatia.core.AiSession:
// voiced time, pauses, loudness; no linguistic model). The result is XML that the result-parser stand-in
// (com.iflytek.ise.result.xml.XmlResultParser) reads; scores are on a 0-5 scale.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvatia.core.AiRecorder;
import com.lanvatia.core.AiSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {
    private static final int RATE = 16000;
    private static final int FRAME_BYTES = 640; // 20 ms
    private static final float VOICED_DB = 50f;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private volatile boolean evaluating;
    private volatile boolean stopped;
    private volatile boolean cancelled;

    /**
     * Each call here builds a new evaluator and calls onInit(0) before returning, unlike iFlytek,
     * which keeps a single evaluator per process and returns null until its SpeechUtility has been
     * created.
     */
    public static SpeechEvaluator createEvaluator(Context context, InitListener listener) {
        SpeechEvaluator evaluator = new SpeechEvaluator();
        if (listener != null) listener.onInit(0);
        return evaluator;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) params.remove(key);
        else params.put(key, value);
        return true;
    }

    /** Returns 0 when the evaluation started. */
    public int startEvaluating(final String text, String extra, final EvaluatorListener listener) {
        // The extra argument is never read in this stub; iFlytek applies the parameters it carries
        // to this evaluation.
        if (evaluating) return 10132;
        final AudioRecord record;
        try {
            int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
        } catch (Exception e) {
            post(listener, null, new SpeechError(20006, "recorder could not start"));
            return 20006;
        }
        evaluating = true;
        stopped = false;
        cancelled = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onBeginOfSpeech();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream pcm;
                try {
                    pcm = record(record, listener);
                } finally {
                    record.stop();
                    record.release();
                }
                if (cancelled) {
                    evaluating = false;
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEndOfSpeech();
                    }
                });
                byte[] audio = pcm.toByteArray();
                save(audio);
                evaluating = false;
                if (!hasVoice(audio)) {
                    post(listener, null, new SpeechError(11401, "no audio or volume too low"));
                } else {
                    post(listener, new EvaluatorResult(score(text, audio)), null);
                }
            }
        }).start();
        return 0;
    }

    private ByteArrayOutputStream record(AudioRecord record, final EvaluatorListener listener) {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        long bos = number("vad_bos", 5000) * RATE * 2 / 1000;
        long eos = number("vad_eos", 1800) * RATE * 2 / 1000;
        long limit = number("speech_timeout", 60000) * RATE * 2 / 1000;
        long total = 0, lastVoiced = -1;
        byte[] frame = new byte[FRAME_BYTES];
        while (!stopped && !cancelled && total < limit) {
            int n = record.read(frame, 0, frame.length);
            if (n <= 0) break;
            pcm.write(frame, 0, n);
            total += n;
            final float db = AiRecorder.level(frame, n);
            if (db > VOICED_DB) lastVoiced = total;
            final byte[] data = java.util.Arrays.copyOf(frame, n);
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onVolumeChanged(Math.max(0, Math.min(30, (int) (db - 40))), data);
                }
            });
            if (lastVoiced < 0 ? total >= bos : total - lastVoiced >= eos) break;
        }
        return pcm;
    }

    private static boolean hasVoice(byte[] audio) {
        for (int at = 0; at + FRAME_BYTES <= audio.length; at += FRAME_BYTES) {
            if (AiRecorder.level(java.util.Arrays.copyOfRange(audio, at, at + FRAME_BYTES), FRAME_BYTES) > VOICED_DB) return true;
        }
        return false;
    }

    private long number(String key, long fallback) {
        try {
            return Long.parseLong(params.get(key));
        } catch (Exception e) {
            return fallback;
        }
    }

    private void save(byte[] audio) {
        String path = params.get("ise_audio_path");
        if (TextUtils.isEmpty(path)) return;
        try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
            out.setLength(0);
            AiRecorder.writeHeader(out, audio.length);
            out.write(audio);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The scorer's 0-100 marks become 0-5 scores; a reading with under a fifth of the voiced time the text needs is rejected. */
    private String score(String text, byte[] audio) {
        // Category and language are only copied into the XML; the scorer always gets coreType
        // paragraph, whereas iFlytek scores words, sentences and chapters differently according to
        // category.
        String category = params.containsKey("category") ? params.get("category") : "read_sentence";
        String language = params.containsKey("language") ? params.get("language") : "en_us";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        try {
            JSONObject request = new JSONObject().put("refText", text).put("coreType", "paragraph");
            JSONObject result = AiSession.score(request, audio).getJSONObject("result");
            xml.append("<result category=\"").append(category).append("\" language=\"").append(language)
                    .append("\" content=\"").append(escape(text)).append("\" total_score=\"").append(result.getInt("overall") / 20f)
                    .append("\" is_rejected=\"").append(result.getInt("integrity") < 20).append("\">\n");
            JSONArray sentences = result.getJSONArray("details");
            String[] contents = text.split("[。！？.!?]");
            for (int s = 0, c = 0; s < sentences.length(); s++, c++) {
                while (c < contents.length - 1 && contents[c].trim().isEmpty()) c++;
                JSONObject sentence = sentences.getJSONObject(s);
                xml.append(" <sentence content=\"").append(escape(contents[Math.min(c, contents.length - 1)].trim()))
                        .append("\" total_score=\"").append(sentence.getInt("score") / 20f).append("\">\n");
                JSONArray words = sentence.getJSONArray("snt_details");
                for (int w = 0; w < words.length(); w++) {
                    xml.append("  <word content=\"").append(escape(words.getJSONObject(w).getString("char")))
                            .append("\" total_score=\"").append(words.getJSONObject(w).getInt("score") / 20f).append("\"/>\n");
                }
                xml.append(" </sentence>\n");
            }
        } catch (Exception e) {
            return "";
        }
        return xml.append("</result>\n").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void post(final EvaluatorListener listener, final EvaluatorResult result, final SpeechError error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) listener.onError(error);
                else listener.onResult(result, true);
            }
        });
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    /** Ends the recording; the result follows through the listener. */
    public void stopEvaluating() {
        stopped = true;
    }

    /** Ends the recording with no result. */
    public void cancel() {
        cancelled = true;
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
