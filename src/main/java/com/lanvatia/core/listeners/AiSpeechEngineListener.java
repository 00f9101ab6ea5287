/*
 * Adapter with empty bodies for four engine callbacks, so subclasses override only what they need;
 * onFinishRecording and onReceiveResponseJson, which the engine also calls, are left for
 * subclasses to supply.
 */
package com.lanvatia.core.listeners;

import com.lanvatia.core.AiSpeechEngine;

public abstract class AiSpeechEngineListener implements ISpeechEngineListener {
    @Override
    public void onRecording(AiSpeechEngine engine, float volume) { }
    @Override
    public void onReceiveVadJson(AiSpeechEngine engine, String sessionId, String vadJson) { }
    @Override
    public void onReceiveResponseBinary(AiSpeechEngine engine, String sessionId, byte[] response) { }
    @Override
    public void onFinishReplaying(AiSpeechEngine engine, int stopType) { }
}
