/*
 * Logs player, renderer and media source events to logcat under one tag, as a listener that the
 * player and its sources call back on. Most entries carry the seconds elapsed since this listener
 * was built, so a run of events reads as a timeline. Errors are logged at error level with their
 * stack traces.
 */
package com.google.android.exoplayer.lib;

import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

/** Writes the player's events, and those of its sources and renderers, to the log. */
public class PlayerListener implements Player.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, ExtractorMediaSource.EventListener, AdaptiveMediaSourceEventListener {
    private static final String TAG = "PlayerListener";

    /**
     * Reference point for time(). It is set once at construction, so elapsed times start again
     * with each new listener.
     */
    private final long startTimeMs = System.currentTimeMillis();

    /** The selector whose choices onTracksChanged reports. */
    public PlayerListener(DefaultTrackSelector trackSelector) {
    }

    /**
     * Elapsed seconds with fractions, from float division of the millisecond difference: 1500 ms
     * after construction gives "1.5".
     */
    private String time() {
        return String.valueOf((System.currentTimeMillis() - startTimeMs) / 1000f);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Log.d(TAG, "timelineChanged [" + time() + "]");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Logs only how many selections the array holds, not which tracks were chosen.
        Log.d(TAG, "tracksChanged [" + time() + ", " + trackSelections.length + "]");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + time() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d(TAG, "repeatMode [" + repeatMode + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Passing the exception as the third argument makes logcat print its stack trace after the
        // message.
        Log.e(TAG, "playerFailed [" + time() + "]", error);
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity [" + time() + "]");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        Log.d(TAG, "playbackParameters [speed=" + parameters.speed + ", pitch=" + parameters.pitch + "]");
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        Log.d(TAG, "audioSessionId [" + audioSessionId + "]");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        // Prints the new input format's size as width x height, e.g. "1280x720".
        Log.d(TAG, "videoFormatChanged [" + time() + ", " + format.width + "x" + format.height + "]");
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        Log.d(TAG, "renderedFirstFrame [" + surface + "]");
    }

    @Override
    public void onLoadError(IOException error) {
        // Source load failures are logged at error level with their stack trace, the same way as
        // player errors.
        Log.e(TAG, "internalError [" + time() + ", loadError]", error);
    }
}
