// Stand-in for WsStatusListener of the WsManager library (com.rabtman.wsmanager, not served by any registry).
package com.rabtman.wsmanager.listener;

import okhttp3.Response;

/** Hears the events of a {@link com.rabtman.wsmanager.WsManager} connection, on the main thread. */
public abstract class WsStatusListener {
    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    /** Called before each new connection attempt after the connection was lost. */
    public void onReconnect() {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
