package com.google.android.exoplayer.lib;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the video fragments: what to play (uri, title, thumbnail, auto play), the host's listeners for the
 * navigation and full-screen buttons, and the {@link PlaybackCallback} that hears the playback events.
 */
public abstract class AbsPlayerFragment extends Fragment {

    /** Playback events reported to the host. */
    public interface PlaybackCallback {
        void onPlayPause(boolean playing);

        void onBuffering(boolean buffering);

        void onContactService();

        void onRetry();

        void onEnded();

        void onReady(long duration);

        void onError(Exception e);
    }

    protected boolean autoPlay;
    protected String title;
    protected Uri videoUri;
    protected String thumbnail;
    protected boolean canPlay = true;
    protected boolean prepared;
    protected PlaybackCallback playbackCallback;
    protected View.OnClickListener fullScreenClickListener;
    protected View.OnClickListener navigationClickListener;

    public void setPlaybackCallback(PlaybackCallback callback) {
        this.playbackCallback = callback;
    }

    public void setNavigationClickListener(View.OnClickListener listener) {
        this.navigationClickListener = listener;
    }

    public void setFullScreenClickListener(View.OnClickListener listener) {
        this.fullScreenClickListener = listener;
    }

    public Uri getUri() {
        return videoUri;
    }

    /** Each player overrides one of the two: the ExoPlayer one setPlayWhenReady, the MediaPlayer one setPlayState. */
    public void setPlayWhenReady(boolean playWhenReady) {
        setPlayState(playWhenReady);
    }

    public void setPlayState(boolean play) {
        setPlayWhenReady(play);
    }

    public abstract void setFullScreenVisibility(int visibility);
}
