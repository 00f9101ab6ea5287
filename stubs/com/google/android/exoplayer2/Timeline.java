/* Stand-in for ExoPlayer 2.5.x (com.google.android.exoplayer:exoplayer, not served on Maven Central): called members only. */
package com.google.android.exoplayer2;

/** The structure of the media; a MediaPlayer source is one window, so nothing of it is read. */
public abstract class Timeline {
    public static final Timeline EMPTY = new Timeline() {
    };
}
