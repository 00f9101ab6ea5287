// Stand-in for the speech-evaluation SDK's recorder listener (com.lanvatia, not served by any registry).
package com.lanvatia.core.listeners;

public interface RecorderListener {
    void onRecording(float volume);

    void onFinishRecording(int stopType);

    void onAudioData(byte[] data, int size);

    void onFinishReplaying(int stopType);
}
