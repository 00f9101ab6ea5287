package com.example.evaluation;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.function.LongToIntFunction;

/** Test helper: the microphone hears a 220 Hz voice, at the pace of a real one (16 kHz, 16 bit). */
public class Microphone {

    /** The voice's loudness at each sample (0 is silence). */
    public static void hears(final LongToIntFunction amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short s = (short) (amplitude.applyAsInt(sample) * Math.sin(2 * Math.PI * 220 * sample / 16000.0));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
    }
}
