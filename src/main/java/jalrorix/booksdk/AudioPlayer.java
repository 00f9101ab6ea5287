/*
 * Wraps a MediaPlayer and keeps its own status code, which guards each control call. Resume works
 * only from paused and pause only from playing, while stop sets idle from any state. setStatus
 * notifies the listener only on a real change, and release resets the status to idle without
 * telling the listener.
 */
package jalrorix.booksdk;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;

/**
 * 播放音频并把状态告诉监听者。状态：0 空闲，1 准备中，2 播放中，3 暂停，4 播放完毕。
 */
public class AudioPlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_COMPLETED = 4;

    public interface PlayerListener {
        void bufferUpdate(int bufferPercentage);

        void playUpdate(int curMs, int totalMs);

        void playComplete();

        void playError(String error);

        void playStateChange(int status);
    }

    private MediaPlayer player;
    private PlayerListener listener;
    private int status = STATE_IDLE;

    /**
     * Neither argument is stored.
     */
    public AudioPlayer(Context context, File tempDir) {
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    public void resume() {
        if (player != null && status == STATE_PAUSED) {
            player.start();
            setStatus(STATE_PLAYING);
        }
    }

    public void pause() {
        if (player != null && status == STATE_PLAYING) {
            player.pause();
            setStatus(STATE_PAUSED);
        }
    }

    public void stop() {
        // MediaPlayer.stop is called only while playing or paused, but the status becomes idle in
        // every case.
        if (player != null && (status == STATE_PLAYING || status == STATE_PAUSED)) {
            player.stop();
        }
        setStatus(STATE_IDLE);
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Assigned directly rather than through setStatus, so release sends no playStateChange.
        status = STATE_IDLE;
    }

    private void setStatus(int status) {
        // A repeated status is not reported: calling stop twice gives one change to idle.
        if (this.status != status) {
            this.status = status;
            if (listener != null) listener.playStateChange(status);
        }
    }
}
