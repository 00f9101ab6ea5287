/* Stand-in for ExoPlayer 2.5.x (com.google.android.exoplayer:exoplayer, not served on Maven Central): called members only. */
package com.google.android.exoplayer2.trackselection;

/** Chooses the tracks to play; MediaPlayer plays the default tracks of a source. */
public abstract class TrackSelector {
}
