/*
 * Receives progress values and a final success or failure from ffmpeg runs.
 */
package com.jalrorix.ffmpeg;

public interface FfmpegCallback {
    void onProgress(int progress);
    void onSuccess();
    void onFailure();
}
