// Stand-in for the LAME MP3 recorder wrapper (com.uraroji.garage.android.lame, a JNI library no registry serves):
// records the microphone with AudioRecord and encodes it to MP3 with jump3r (a Java port of LAME, served on
// Maven Central). Called members only.
package com.uraroji.garage.android.lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class AudioUtil {
    /** Constant bit rate in kbit/s, so that a length of time is a length of bytes in the file. */
    private static final int BIT_RATE = 32;

    public interface VolumeCallBack {
        void onCurrentVoice(double volume);
    }

    private final int sampleRate;
    private final int channelConfig;
    private final int bufferSize;
    private VolumeCallBack volumeCallBack;
    private volatile boolean recording;
    private volatile double volume;
    private Thread recordThread;
    private File mp3File;

    public AudioUtil(int sampleRate, int channelConfig) {
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        int min = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        this.bufferSize = Math.max(min, sampleRate / 10 * 2);
    }

    public void setVolumeCallBack(VolumeCallBack callBack) {
        this.volumeCallBack = callBack;
    }

    /** Starts recording into the MP3 file, from its start. */
    public void startMp3(File file) throws FileNotFoundException {
        startMp3(file, false);
    }

    /** Starts recording into the MP3 file, after what it holds when append is set. */
    public synchronized void startMp3(File file, boolean append) throws FileNotFoundException {
        if (recording) return;
        mp3File = file;
        final OutputStream out = new FileOutputStream(file, append);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(record, out);
            }
        }, "AudioUtil");
        recordThread.start();
    }

    private void record(AudioRecord record, OutputStream out) {
        int channels = channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, channels, true, false),
                BIT_RATE, channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                LameEncoder.QUALITY_MIDDLE, false);
        byte[] pcm = new byte[Math.min(bufferSize, encoder.getPCMBufferSize())];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        try {
            record.startRecording();
            while (recording) {
                int n = record.read(pcm, 0, pcm.length);
                if (n <= 0) continue;
                volume = volumeOf(pcm, n);
                if (volumeCallBack != null) volumeCallBack.onCurrentVoice(volume);
                int m = encoder.encodeBuffer(pcm, 0, n, mp3);
                if (m > 0) out.write(mp3, 0, m);
            }
            int m = encoder.encodeFinish(mp3);
            if (m > 0) out.write(mp3, 0, m);
        } catch (IOException | RuntimeException e) {
            recording = false;
        } finally {
            encoder.close();
            record.release();
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Loudness of little-endian 16-bit samples in dB (0 for silence, about 90 for full scale). */
    private static double volumeOf(byte[] pcm, int length) {
        double sum = 0;
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            short s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += s * (double) s;
        }
        if (samples == 0 || sum == 0) return 0;
        return 10 * Math.log10(sum / samples);
    }

    public void stop() {
        Thread thread;
        synchronized (this) {
            recording = false;
            thread = recordThread;
            recordThread = null;
        }
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public double getVolume() {
        return volume;
    }

    /** Length of one read of the microphone in milliseconds. */
    public int getMsPerBuffer() {
        return bufferSize / 2 * 1000 / sampleRate;
    }

    /** Drops the last seconds of the recorded MP3 file. */
    public void cutFile(double seconds) throws IOException {
        if (mp3File == null || !mp3File.exists()) return;
        RandomAccessFile file = new RandomAccessFile(mp3File, "rw");
        try {
            file.setLength(Math.max(0, file.length() - (long) (seconds * BIT_RATE * 1000 / 8)));
        } finally {
            file.close();
        }
    }

    /** Reads the microphone once: the bytes read, or -1 when it cannot be opened (no permission, in use). */
    public int testAudio() {
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) return -1;
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) return -1;
            byte[] buffer = new byte[bufferSize];
            return record.read(buffer, 0, buffer.length);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            if (record != null) record.release();
        }
    }

    public void release() {
        stop();
    }
}
