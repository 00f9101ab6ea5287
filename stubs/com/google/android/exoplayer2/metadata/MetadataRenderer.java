/* Stand-in for ExoPlayer 2.5.x (com.google.android.exoplayer:exoplayer, not served on Maven Central): called members only. */
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {
    /** Receives the timed metadata of a source; the MediaPlayer-based player has none to give. */
    public interface Output {
    }

    private MetadataRenderer() {
    }
}
