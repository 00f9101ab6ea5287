// Stand-in for the speech-evaluation SDK's recorder (com.lanvatia, native, not served by any registry).
// Records 16 kHz mono 16-bit PCM with AudioRecord into a WAV file, hands each buffer and its level to
// the listener and plays the last recording back with MediaPlayer.
package com.lanvatia.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.lanvatia.core.listeners.RecorderListener;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AiRecorder {
    private static final int RATE = 16000;
    private RecorderListener listener;
    private volatile boolean recording;
    private volatile int stopType = AiConstants.STOPTYPE_MANUAL;
    private Thread thread;
    private String lastPath;
    private MediaPlayer player;

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    public boolean isInitialized() {
        return AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isReplaying() {
        return player != null && player.isPlaying();
    }

    /** Returns 0 when recording started; maxTime is in seconds (0 or less: no limit). */
    public int startRecording(final String path, final float maxTime) {
        if (recording) return -1;
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        final AudioRecord record;
        final RandomAccessFile out;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            out = new RandomAccessFile(path, "rw");
            out.setLength(0);
            out.write(new byte[44]);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        lastPath = path;
        recording = true;
        stopType = AiConstants.STOPTYPE_MANUAL;
        final byte[] buffer = new byte[size];
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long total = 0;
                long limit = maxTime > 0 ? (long) (maxTime * RATE * 2) : Long.MAX_VALUE;
                try {
                    while (recording) {
                        int n = record.read(buffer, 0, buffer.length);
                        if (n <= 0) {
                            Thread.sleep(10);
                            continue;
                        }
                        out.write(buffer, 0, n);
                        total += n;
                        RecorderListener l = listener;
                        if (l != null) {
                            l.onAudioData(buffer, n);
                            l.onRecording(level(buffer, n));
                        }
                        if (total >= limit) {
                            stopType = AiConstants.STOPTYPE_AUTO;
                            recording = false;
                        }
                    }
                    writeHeader(out, total);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                    record.stop();
                    record.release();
                }
                RecorderListener l = listener;
                if (l != null) l.onFinishRecording(stopType);
            }
        });
        thread.start();
        return 0;
    }

    /** Level of a buffer in dB of the mean square, 0 for silence. */
    public static float level(byte[] data, int size) {
        double sum = 0;
        int count = size / 2;
        for (int i = 0; i + 1 < size; i += 2) {
            short s = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += s * (double) s;
        }
        if (count == 0 || sum == 0) return 0;
        return (float) (10 * Math.log10(sum / count));
    }

    public static void writeHeader(RandomAccessFile out, long dataSize) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataSize)));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(RATE));
        out.writeInt(Integer.reverseBytes(RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataSize));
    }

    public void stopRecording() {
        stopRecording(AiConstants.STOPTYPE_MANUAL);
    }

    public void stopRecording(int type) {
        if (!recording) return;
        stopType = type;
        recording = false;
        try {
            if (thread != null) thread.join(2000);
        } catch (InterruptedException ignored) {
        }
    }

    public void startReplay() {
        if (lastPath == null) return;
        stopReplay();
        player = new MediaPlayer();
        try {
            player.setDataSource(lastPath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) listener.onFinishReplaying(AiConstants.STOPTYPE_AUTO);
                }
            });
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopReplay() {
        if (player != null) {
            player.release();
            player = null;
            if (listener != null) listener.onFinishReplaying(AiConstants.STOPTYPE_MANUAL);
        }
    }

    public void reset() {
        stopRecording(AiConstants.STOPTYPE_RESET);
        stopReplay();
    }

    public void release() {
        reset();
        listener = null;
    }
}
