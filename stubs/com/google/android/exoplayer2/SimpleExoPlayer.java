/* Stand-in for ExoPlayer 2.5.x (com.google.android.exoplayer:exoplayer, not served on Maven Central): called members only. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The player, over Android's MediaPlayer: a prepared source plays while playWhenReady is set, and the listeners
 * hear the ExoPlayer states (idle, buffering, ready, ended) and errors on the main thread.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private MediaPlayer mediaPlayer;
    private MediaSource source;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    private long pendingSeekMs = C.TIME_UNSET;
    private int repeatMode = REPEAT_MODE_OFF;
    private int bufferedPercent;
    private float volume = 1f;
    private Surface surface;
    private TextureView textureView;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private AudioRendererEventListener audioDebugListener;
    private VideoRendererEventListener videoDebugListener;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setMetadataOutput(MetadataRenderer.Output output) {
        // A MediaPlayer source carries no timed metadata.
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        // resetState is ignored, and since the old MediaPlayer is released, resetPosition false
        // keeps only a seek still pending, unlike ExoPlayer, which keeps the current playback
        // position.
        releaseMediaPlayer();
        source = mediaSource;
        if (resetPosition) pendingSeekMs = C.TIME_UNSET;
        bufferedPercent = 0;
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != mediaPlayer) return;
                prepared = true;
                applyPlaybackParameters();
                if (audioDebugListener != null) audioDebugListener.onAudioSessionId(p.getAudioSessionId());
                if (pendingSeekMs != C.TIME_UNSET) {
                    p.seekTo((int) pendingSeekMs);
                    pendingSeekMs = C.TIME_UNSET;
                }
                // Listeners get Timeline.EMPTY and empty track groups, unlike ExoPlayer, which
                // reports the timeline and tracks of the prepared source.
                for (EventListener l : listeners) l.onTimelineChanged(Timeline.EMPTY, null);
                for (EventListener l : listeners) l.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray());
                for (EventListener l : listeners) l.onLoadingChanged(false);
                if (playWhenReady) p.start();
                setState(STATE_READY);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p != mediaPlayer) return;
                if (repeatMode == REPEAT_MODE_ALL) {
                    p.seekTo(0);
                    p.start();
                    for (EventListener l : listeners) l.onPositionDiscontinuity();
                } else {
                    setState(STATE_ENDED);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == mediaPlayer) fail(new IOException("MediaPlayer error " + what + ", " + extra));
                return true;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer p, int percent) {
                bufferedPercent = percent;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setState(STATE_BUFFERING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setState(STATE_READY);
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && videoDebugListener != null) {
                    videoDebugListener.onRenderedFirstFrame(surface);
                }
                return false;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                if (videoDebugListener != null) {
                    videoDebugListener.onVideoInputFormatChanged(new Format(width, height));
                    // Rotation is always 0 and the pixel ratio always 1 here, where ExoPlayer
                    // reports the values of the video format.
                    videoDebugListener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        mp.setLooping(repeatMode == REPEAT_MODE_ONE);
        mp.setVolume(volume, volume);
        if (surface != null) mp.setSurface(surface);
        try {
            Uri uri = mediaSource.getUri();
            String path = uri.getPath();
            if ("file".equals(uri.getScheme()) && path != null && path.startsWith("/android_asset/")) {
                AssetFileDescriptor fd = context.getAssets().openFd(path.substring("/android_asset/".length()));
                mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                mp.setDataSource(context, uri);
            }
            for (EventListener l : listeners) l.onLoadingChanged(true);
            setState(STATE_BUFFERING);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            final IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mp == mediaPlayer) fail(error);
                }
            });
        }
    }

    private void fail(IOException cause) {
        if (source instanceof ExtractorMediaSource) ((ExtractorMediaSource) source).onLoadError(cause);
        // Every failure, decoding ones included, is reported as TYPE_SOURCE, unlike ExoPlayer,
        // which gives renderer failures TYPE_RENDERER.
        ExoPlaybackException error = new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, cause.getMessage(), cause);
        releaseMediaPlayer();
        state = STATE_IDLE;
        for (EventListener l : listeners) l.onPlayerError(error);
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean play) {
        if (playWhenReady == play) return;
        playWhenReady = play;
        if (prepared && state != STATE_ENDED) {
            if (play) mediaPlayer.start();
            else if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        }
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int mode) {
        repeatMode = mode;
        if (mediaPlayer != null) mediaPlayer.setLooping(mode == REPEAT_MODE_ONE);
        for (EventListener l : listeners) l.onRepeatModeChanged(mode);
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
            if (state == STATE_ENDED) {
                if (playWhenReady) mediaPlayer.start();
                setState(STATE_READY);
            }
            for (EventListener l : listeners) l.onPositionDiscontinuity();
        } else {
            pendingSeekMs = positionMs;
        }
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        // The window index is ignored, unlike ExoPlayer, which seeks within the given window and
        // throws IllegalSeekPositionException for an index outside the timeline.
        seekTo(positionMs);
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters parameters) {
        playbackParameters = parameters == null ? PlaybackParameters.DEFAULT : parameters;
        applyPlaybackParameters();
        for (EventListener l : listeners) l.onPlaybackParametersChanged(playbackParameters);
    }

    private void applyPlaybackParameters() {
        // Below Android 6.0 speed and pitch are stored and announced to listeners but never
        // applied, while ExoPlayer applies them on every API level.
        if (!prepared || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        boolean playing = mediaPlayer.isPlaying();
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackParameters.speed).setPitch(playbackParameters.pitch));
        if (!playing && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    @Override
    public void stop() {
        releaseMediaPlayer();
        source = null;
        if (state != STATE_IDLE) setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        state = STATE_IDLE;
    }

    private void releaseMediaPlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            mp.release();
        }
    }

    @Override
    public int getCurrentWindowIndex() {
        return 0;
    }

    @Override
    public boolean isCurrentWindowSeekable() {
        // Any prepared source counts as seekable here, a live stream included, which ExoPlayer
        // reports as not seekable.
        return prepared;
    }

    @Override
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        if (prepared) return mediaPlayer.getCurrentPosition();
        return pendingSeekMs == C.TIME_UNSET ? 0 : pendingSeekMs;
    }

    @Override
    public long getBufferedPosition() {
        return prepared ? mediaPlayer.getDuration() * (long) getBufferedPercentage() / 100 : 0;
    }

    @Override
    public int getBufferedPercentage() {
        // Sources other than files report MediaPlayer's own buffering percent, where ExoPlayer
        // derives the percentage from buffered position and duration.
        if (!prepared) return 0;
        Uri uri = source.getUri();
        // A file plays from what is stored: all of it is there.
        return "file".equals(uri.getScheme()) || "content".equals(uri.getScheme()) || uri.getScheme() == null ? 100 : bufferedPercent;
    }

    public void setVolume(float audioVolume) {
        volume = audioVolume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    public float getVolume() {
        return volume;
    }

    public void setVideoSurface(Surface videoSurface) {
        surface = videoSurface;
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    public void clearVideoSurface() {
        setVideoSurface(null);
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        final SurfaceHolder holder = surfaceView.getHolder();
        if (holder.getSurface() != null && holder.getSurface().isValid()) setVideoSurface(holder.getSurface());
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                setVideoSurface(h.getSurface());
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
                setVideoSurface(null);
            }
        });
    }

    public void clearVideoTextureView(TextureView textureView) {
        if (textureView == null || textureView != this.textureView) return;
        textureView.setSurfaceTextureListener(null);
        this.textureView = null;
        clearVideoSurface();
    }

    public void setVideoTextureView(TextureView textureView) {
        this.textureView = textureView;
        if (textureView.isAvailable()) setVideoSurface(new Surface(textureView.getSurfaceTexture()));
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(android.graphics.SurfaceTexture st, int width, int height) {
                setVideoSurface(new Surface(st));
            }

            @Override
            public void onSurfaceTextureSizeChanged(android.graphics.SurfaceTexture st, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(android.graphics.SurfaceTexture st) {
                setVideoSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(android.graphics.SurfaceTexture st) {
            }
        });
    }
}
