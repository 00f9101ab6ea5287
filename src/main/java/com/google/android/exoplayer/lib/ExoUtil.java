/*
 * Drives one SimpleExoPlayer, which the first play creates and release drops. The three kinds of
 * request all end in the private play: a queue of URIs, one URI from a position, or a clip with an
 * end time. onPlayerStateChanged moves the queue on when an item ends. Otherwise it starts or
 * stops a main-thread runnable, which reports progress every 100 ms and pauses a clip at its end.
 * The state they share is the queue, its index, the clip end (-1 for none) and the speed.
 */
package com.google.android.exoplayer.lib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

/**
 * The audio player of a screen: one ExoPlayer that plays a URI, a list of URIs one after another or a clip of a
 * URI, and reports its state, its progress (every 100 ms while it plays) and its errors to a {@link PlayerCallback}.
 */
public class ExoUtil implements Player.EventListener {
    /**
     * Also the grain of a clip's end: a clip ending at 5000 ms pauses within about 100 ms after
     * that.
     */
    private static final long UPDATE_INTERVAL_MS = 100;

    public interface PlayerCallback {
        void playStateChange(boolean playWhenReady, int playbackState);

        void playUpdate(long position, long bufferedPosition, long duration);

        void playError(ExoPlaybackException error);
    }

    private final Context context;
    /**
     * The main looper makes the progress runnable, and so playUpdate, run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer player;
    private PlayerCallback playerCallback;
    private Uri[] currentUris;
    private int uriIndex;
    private long clipEndMs = -1;
    /**
     * Kept here so that a player created later, after release, starts at the same speed.
     */
    private float speed = 1f;

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;
            long position = player.getCurrentPosition();
            // For playClip(uri, 2000, 5000), playback starts at 2000; once a poll sees 5000 or
            // more, the end is cleared and the player paused, so a resume plays on with no second
            // stop.
            if (clipEndMs >= 0 && position >= clipEndMs) {
                clipEndMs = -1;
                player.setPlayWhenReady(false);
            }
            if (playerCallback != null) {
                playerCallback.playUpdate(position, player.getBufferedPosition(), Math.max(0, player.getDuration()));
            }
            // Rescheduling happens only while playing and ready; buffering or a pause ends the
            // loop until onPlayerStateChanged posts it again.
            if (player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY) {
                handler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public ExoUtil(Context context) {
        this.context = context;
    }

    public void setPlayerCallback(PlayerCallback callback) {
        this.playerCallback = callback;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public Uri[] getCurrentUris() {
        return currentUris;
    }

    /** Plays the URIs one after another from the start. */
    public void play(Uri... uris) {
        play(uris, 0, -1);
    }

    public void play(Uri uri, long positionMs) {
        play(new Uri[]{uri}, positionMs, -1);
    }

    /** Prepares the URI from the start; it plays at once only with autoPlay. */
    public void play(Uri uri, boolean autoPlay) {
        play(new Uri[]{uri}, 0, -1);
        // prepareCurrent has already asked to play; this overrides it before the player is ready,
        // so with autoPlay false it prepares but stays paused.
        player.setPlayWhenReady(autoPlay);
    }

    /** Plays the part of the URI from startMs to endMs, then pauses. */
    public void playClip(Uri uri, long startMs, long endMs) {
        play(new Uri[]{uri}, startMs, endMs);
    }

    private void play(Uri[] uris, long positionMs, long endMs) {
        // A null or empty list leaves the current queue, clip end and player untouched.
        if (uris == null || uris.length == 0) return;
        // Each request replaces the queue, starts again from its first URI and sets a fresh clip
        // end, so an earlier clip end never carries over.
        currentUris = uris;
        uriIndex = 0;
        clipEndMs = endMs;
        prepareCurrent(positionMs);
    }

    private void prepareCurrent(long positionMs) {
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), new DefaultTrackSelector());
            player.addListener(this);
            player.setPlaybackParameters(new PlaybackParameters(speed, 1f));
        }
        // Passing resetPosition only when the position is 0 or less keeps this seek through the
        // prepare; every later queue item is prepared from 0.
        if (positionMs > 0) player.seekTo(positionMs);
        player.prepare(new ExtractorMediaSource(currentUris[uriIndex], new DefaultDataSourceFactory(context, "jalrorix"),
                new DefaultExtractorsFactory(), null, null), positionMs <= 0, true);
        // Every prepare starts playback at once; only play(uri, autoPlay) overrides it.
        player.setPlayWhenReady(true);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) player.setPlayWhenReady(playWhenReady);
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    /** Pauses a playing player, resumes a paused one and plays an ended one again from the start. */
    public void pauseOrResume() {
        if (player == null) return;
        // An ended player replays the queue, and an idle one, after stop or an error, prepares its
        // current URI from the start; otherwise play and pause are toggled.
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            replay();
        } else if (player.getPlaybackState() == Player.STATE_IDLE) {
            if (currentUris != null) prepareCurrent(0);
        } else {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    public void replay() {
        if (currentUris == null) return;
        // Replay always restarts at the first URI; a clip end already reached is not restored, so
        // the whole URI plays.
        uriIndex = 0;
        prepareCurrent(0);
    }

    public void seekTo(long positionMs) {
        if (player != null) player.seekTo(positionMs);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (player != null) player.setPlaybackParameters(new PlaybackParameters(speed, 1f));
    }

    public void stop() {
        // The player is kept but goes idle, which pauseOrResume handles by preparing again.
        handler.removeCallbacks(updateRunnable);
        clipEndMs = -1;
        if (player != null) player.stop();
    }

    public void release() {
        handler.removeCallbacks(updateRunnable);
        if (player != null) {
            player.release();
            player = null;
        }
        // With the queue cleared, replay does nothing, and a later play builds a new player.
        currentUris = null;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // With three URIs, the first one ending moves the index from 0 to 1 and prepares it; the
        // callback hears only the last item's end.
        if (playbackState == Player.STATE_ENDED && currentUris != null && uriIndex + 1 < currentUris.length) {
            uriIndex++;
            prepareCurrent(0);
            return;
        }
        // Removing first keeps at most one progress runnable queued.
        handler.removeCallbacks(updateRunnable);
        if (playWhenReady && playbackState == Player.STATE_READY) handler.post(updateRunnable);
        if (playerCallback != null) playerCallback.playStateChange(playWhenReady, playbackState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors are passed through as they are; the queue does not move on.
        if (playerCallback != null) playerCallback.playError(error);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }
}
