// Stand-in for the recorder of the speech-evaluation SDK's older API (com.lanvatia.android.AIRecorder, not served
// by any registry). It records through com.lanvatia.core.AiRecorder (16 kHz mono WAV) and reports to the older
// callback: started, each buffer, stopped, or an error when recording cannot start.
package com.lanvatia.android;

import com.lanvatia.core.AiRecorder;
import com.lanvatia.core.listeners.RecorderListener;

public class AIRecorder {
    public interface Callback {
        void onStarted();

        void onData(byte[] data, int size);

        void onStopped();

        void onError(String error);
    }

    private final AiRecorder recorder = new AiRecorder();

    public int start(String path, final Callback callback) {
        recorder.setListener(new RecorderListener() {
            @Override
            public void onRecording(float volume) {
            }

            @Override
            public void onFinishRecording(int stopType) {
                callback.onStopped();
            }

            @Override
            public void onAudioData(byte[] data, int size) {
                callback.onData(data, size);
            }

            @Override
            public void onFinishReplaying(int stopType) {
            }
        });
        callback.onStarted();
        int rv = recorder.startRecording(path, 0);
        if (rv != 0) callback.onError("recorder unavailable");
        return rv;
    }

    public void stop() {
        recorder.stopRecording();
    }
}
