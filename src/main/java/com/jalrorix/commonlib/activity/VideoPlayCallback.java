package com.jalrorix.commonlib.activity;

/**
 * Hears how a played video ended: its address, the time reached (or the data the player returns), whether it
 * played to the end, and the extra it was started with. Callers implement it under either name.
 */
public interface VideoPlayCallback {
    default void onVideoResult(String url, String data, boolean completed, String extra) {
        onVideoPlayed(url, data, completed, extra);
    }

    default void onVideoPlayed(String url, String logTime, boolean first, String file) {
    }
}
