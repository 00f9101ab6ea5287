// Stand-in for LAME's static encoder wrapper (com.uraroji.garage.android.lame, a JNI library no registry serves):
// converts a recorded file of 16-bit little-endian PCM to MP3 with jump3r (a Java port of LAME, served on Maven
// Central). Called members only: init, convert with a progress callback (bytes read so far), close.
package com.uraroji.garage.android.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SimpleLame {

    public interface Callback {
        void onProgress(int progress);
    }

    private static LameEncoder encoder;

    public static synchronized void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
        close();
        encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(inSampleRate, 16, outChannel, true, false),
                outBitrate, outChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                quality, false);
    }

    /** Encodes the PCM file at pcmPath into mp3Path; the callback gets the count of bytes read after each block. */
    public static synchronized void convert(String pcmPath, String mp3Path, Callback callback) throws IOException {
        if (encoder == null) throw new IllegalStateException("SimpleLame.init was not called");
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        int read = 0;
        try (InputStream in = new FileInputStream(pcmPath); OutputStream out = new FileOutputStream(mp3Path)) {
            int n;
            while ((n = in.read(pcm)) > 0) {
                int m = encoder.encodeBuffer(pcm, 0, n, mp3);
                if (m > 0) out.write(mp3, 0, m);
                read += n;
                if (callback != null) callback.onProgress(read);
            }
            int m = encoder.encodeFinish(mp3);
            if (m > 0) out.write(mp3, 0, m);
        }
    }

    public static synchronized void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
