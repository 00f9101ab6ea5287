/*
 * Plays the video at videoUrl with an Android MediaPlayer drawing into the inherited TextureView.
 * onCreate builds and configures the player. When the texture becomes available its surface is
 * attached; before the first preparation the data source is set and prepared asynchronously, and
 * later availability calls togglePlayPause instead. Preparation starts playback and notifies the
 * base class, while completion or any error leaves through onBackPressed. Size and buffering
 * callbacks feed the base class's aspect ratio and buffer progress.
 */
package jalrorix.booksdk;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;

import java.io.File;
import java.io.IOException;

public class VideoActivity extends BaseVideoActivity {

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        // Wraps the current SurfaceTexture and is released when that texture is destroyed, so each
        // texture gets a new Surface.
        private Surface videoSurface;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            videoSurface = new Surface(surface);
            mediaPlayer.setSurface(videoSurface);
            // prepared comes from the base class; while it is false the view is hidden and the
            // media is loaded.
            if (!prepared) {
                videoView.setVisibility(View.INVISIBLE);
                setupEnterAnimation();
            } else {
                togglePlayPause();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Logger2.e("w=" + width + ",h=" + height);
            // Example: a 1280x720 video gives an aspect ratio of about 1.778.
            setAspectRatio(width * 1.0f / height);
        }
    };
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            onBackPressed();
        }
    };
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
            onPlayerPrepared();
        }
    };
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            AppUtils.showToast(VideoActivity.this, "播放失败");
            onBackPressed();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // The percentage buffered, from 0 to 100, is passed through unchanged.
            setBufferProgress(percent);
        }
    };
    private MediaPlayer mediaPlayer;

    private void setupEnterAnimation() {
        try {
            File videoFile = BookManager.getInstance().getCacheFile(videoUrl);
            // A copy in the book cache is played from disk; otherwise the URL is streamed.
            if (videoFile.exists()) {
                mediaPlayer.setDataSource(this, Uri.fromFile(videoFile));
            } else {
                mediaPlayer.setDataSource(this, Uri.parse(videoUrl));
            }
            // Asynchronous, so preparation completes in preparedListener instead of blocking the
            // UI thread.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showToast(this, "播放失败");
            onBackPressed();
        }
    }

    @Override
    protected void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity. Setup is then skipped and
        // mediaPlayer stays null, a case onDestroy checks for.
        if (isFinishing()) return;

        videoView.setSurfaceTextureListener(surfaceTextureListener);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        // Keeps the screen on during playback.
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Once released the player cannot be reused, so the field is cleared and the
            // null-checking getters fall back to their defaults.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void pausePlayback() {
        mediaPlayer.pause();
    }

    @Override
    protected void startPlayback() {
        mediaPlayer.start();
    }

    @Override
    protected boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    protected long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    protected long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    protected long getBufferedPosition() {
        // MediaPlayer offers no buffered position here; buffering reaches the base class through
        // setBufferProgress instead.
        return 0;
    }
}
