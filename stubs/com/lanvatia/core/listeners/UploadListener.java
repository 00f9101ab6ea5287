// Stand-in for the speech-evaluation SDK's session listener (com.lanvatia, not served by any registry).
package com.lanvatia.core.listeners;

public interface UploadListener {
    void onReceiveVadJson(String sessionId, String vadJson);

    void onReceiveResponseJson(String sessionId, String json);
}
