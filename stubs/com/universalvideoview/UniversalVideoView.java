/* Stand-in for UniversalVideoView (com.universalvideoview, not served by any registry), under the shrunk names its
   caller uses: a video view on Android's VideoView that tells its callback (a_2) when it plays, pauses, buffers,
   ends and changes to or from full screen. */
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    /** a(boolean) full screen changed; a pause, b start, c/d buffering start/end, e end of the video. */
    public interface a_2 {
        void a(boolean isFullScreen);

        void a(MediaPlayer mediaPlayer);

        void b(MediaPlayer mediaPlayer);

        void c(MediaPlayer mediaPlayer);

        void d(MediaPlayer mediaPlayer);

        void e(MediaPlayer mediaPlayer);
    }

    private a_2 callback;
    private MediaPlayer player;
    private boolean fullScreen;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                a();
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) callback.e(mp);
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (callback == null) return false;
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) callback.c(mp);
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) callback.d(mp);
                return false;
            }
        });
    }

    public void setVideoViewCallback(a_2 callback) {
        this.callback = callback;
    }

    /** Start. */
    public void a() {
        start();
        if (callback != null) callback.b(player);
    }

    /** Seek to the position in ms. */
    public void a(int position) {
        seekTo(position);
    }

    /** Pause. */
    public void b() {
        pause();
        if (callback != null) callback.a(player);
    }

    /** Is it playing. */
    public boolean c() {
        return isPlaying();
    }

    /** Full screen on or off. */
    public void setFullscreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (callback != null) callback.a(fullScreen);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
