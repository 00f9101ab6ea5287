// Stand-in for the speech-evaluation SDK's engine listener (com.lanvatia, not served by any registry).
package com.lanvatia.core.listeners;

import com.lanvatia.core.AiSpeechEngine;

public interface ISpeechEngineListener {
    void onRecording(AiSpeechEngine engine, float volume);

    void onFinishRecording(AiSpeechEngine engine, int stopType);

    void onFinishReplaying(AiSpeechEngine engine, int stopType);

    void onReceiveVadJson(AiSpeechEngine engine, String sessionId, String vadJson);

    void onReceiveResponseJson(AiSpeechEngine engine, String sessionId, String json);

    void onReceiveResponseBinary(AiSpeechEngine engine, String sessionId, byte[] response);
}
