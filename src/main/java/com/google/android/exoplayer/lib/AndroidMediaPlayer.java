/*
 * Wraps one MediaPlayer and keeps its lifecycle in a State field. prepareAsync, start, pause,
 * stop, seekTo and the position queries check that field first, and do nothing or return 0 when
 * the call does not fit the state. The constructor hands every MediaPlayer callback to the one
 * PlayerListener, and updates the state on prepared, completion and error. A caller goes
 * setDataSource, then prepareAsync, then start once onPrepared has come. reset returns to idle
 * from any state, and release ends the player.
 */
package com.google.android.exoplayer.lib;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * Android's MediaPlayer with its state kept in view, so that the fragment can tell what a call is allowed to do,
 * and with its events handed to one {@link PlayerListener}.
 */
public class AndroidMediaPlayer {

    /**
     * Mirrors MediaPlayer's own lifecycle; STATE_END is set only by release.
     */
    public enum State {
        STATE_IDLE, STATE_INITIALIZED, STATE_PREPARING, STATE_PREPARED, STATE_STARTED, STATE_PAUSED, STATE_STOPPED,
        STATE_COMPLETED, STATE_ERROR, STATE_END
    }

    public interface PlayerListener {
        void onVideoSizeChanged(int width, int height);

        void onBufferingUpdate(int percent);

        void onCompletion();

        void onPrepared();

        void onError(int what, int extra);

        void onInfo(int what, int extra);

        void onSeekComplete();
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final PlayerListener listener;
    /**
     * A new MediaPlayer starts idle; from then on this field changes only in the listeners and
     * methods here, never by asking MediaPlayer.
     */
    private State state = State.STATE_IDLE;

    public AndroidMediaPlayer(int streamType, final PlayerListener listener) {
        this.listener = listener;
        // A stream type of 0 falls back to the music stream; any other value is used as given.
        mediaPlayer.setAudioStreamType(streamType == 0 ? AudioManager.STREAM_MUSIC : streamType);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = State.STATE_PREPARED;
                listener.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A looping player keeps playing past completion, so its state stays STARTED; only
                // a one-shot play moves to COMPLETED.
                if (!mp.isLooping()) state = State.STATE_COMPLETED;
                listener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = State.STATE_ERROR;
                listener.onError(what, extra);
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // the completion listener as well.
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(percent);
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                listener.onInfo(what, extra);
                // Returning false leaves the info unhandled by this wrapper; the listener is only
                // told.
                return false;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(width, height);
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete();
            }
        });
    }

    public State getState() {
        return state;
    }

    /** Sets the source of an idle player; a source that cannot be opened is reported as an error. */
    public void setDataSource(String path) {
        try {
            mediaPlayer.setDataSource(path);
            state = State.STATE_INITIALIZED;
        } catch (IOException | RuntimeException e) {
            // Any failure, whether I/O or a call in the wrong state, is reported as an unknown
            // error with the I/O extra; from ERROR only reset leads back.
            state = State.STATE_ERROR;
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void prepareAsync() {
        // Only INITIALIZED or STOPPED may prepare; a call before setDataSource or while already
        // preparing is dropped silently.
        if (state != State.STATE_INITIALIZED && state != State.STATE_STOPPED) return;
        state = State.STATE_PREPARING;
        mediaPlayer.prepareAsync();
    }

    public void start() {
        // A start while still PREPARING is dropped, so the caller has to start from onPrepared.
        if (state == State.STATE_PREPARED || state == State.STATE_STARTED || state == State.STATE_PAUSED
                || state == State.STATE_COMPLETED) {
            mediaPlayer.start();
            state = State.STATE_STARTED;
        }
    }

    public void pause() {
        // Pausing a COMPLETED or PREPARED player is ignored and leaves the state as it is.
        if (state == State.STATE_STARTED || state == State.STATE_PAUSED) {
            mediaPlayer.pause();
            state = State.STATE_PAUSED;
        }
    }

    public void stop() {
        if (state == State.STATE_PREPARED || state == State.STATE_STARTED || state == State.STATE_PAUSED
                || state == State.STATE_COMPLETED || state == State.STATE_STOPPED) {
            // A stopped player must go through prepareAsync again before start, which prepareAsync
            // allows from STOPPED.
            mediaPlayer.stop();
            state = State.STATE_STOPPED;
        }
    }

    public void reset() {
        mediaPlayer.reset();
        state = State.STATE_IDLE;
    }

    public void release() {
        mediaPlayer.release();
        state = State.STATE_END;
    }

    public void seekTo(int positionMs) {
        // Outside the prepared-to-stopped states the seek is dropped, not queued.
        if (canQueryPosition()) mediaPlayer.seekTo(positionMs);
    }

    public boolean isPlaying() {
        // Both this state and MediaPlayer must agree, so a STARTED player that reached its end
        // still reads as not playing.
        return state == State.STATE_STARTED && mediaPlayer.isPlaying();
    }

    public boolean isLooping() {
        return state != State.STATE_END && mediaPlayer.isLooping();
    }

    /** A live stream (HLS without an end) reports no duration. */
    public boolean isLiveStream() {
        // A prepared stream reporting a duration of 0 or -1 counts as live; an idle or preparing
        // player is never live, because the query is skipped.
        return canQueryPosition() && mediaPlayer.getDuration() <= 0;
    }

    public int getCurrentPosition() {
        return canQueryPosition() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return canQueryPosition() ? mediaPlayer.getDuration() : 0;
    }

    private boolean canQueryPosition() {
        return state == State.STATE_PREPARED || state == State.STATE_STARTED || state == State.STATE_PAUSED
                || state == State.STATE_COMPLETED || state == State.STATE_STOPPED;
    }

    public void setSurface(Surface surface) {
        // After release the surface and volume calls are skipped.
        if (state != State.STATE_END) mediaPlayer.setSurface(surface);
    }

    public void setVolume(float left, float right) {
        if (state != State.STATE_END) mediaPlayer.setVolume(left, right);
    }
}
