package com.google.android.exoplayer.lib;

/**
 * Hears the heart level (0 to 3) earned by watching a video; the video screen hands it to
 * {@link MediaPlayerFragment#setHeartLevel(int)}.
 */
public interface HeartLevelListener {
    void onHeartLevel(int level);
}
