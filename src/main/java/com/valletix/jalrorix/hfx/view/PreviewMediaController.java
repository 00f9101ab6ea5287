/*
 * Media controller that plays only the part of a clip between startPosition and endPosition. A tap
 * anywhere, or on the play image, toggles playback. While playing, message 2 polls the position
 * about every 100 ms and reports it to the ProgressListener. Reaching endPosition pauses and
 * rewinds to startPosition. setMediaPlayer resets the range to the whole clip. The position
 * setters pause and seek so that a change to the range can be previewed, and two of them limit how
 * often they seek.
 */
package com.valletix.jalrorix.hfx.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.valletix.jalrorix.R;

import java.util.Formatter;
import java.util.Locale;

public class PreviewMediaController extends MediaController {

    private Context context;
    private GestureDetector gestureDetector;
    private MediaPlayerControl player;
    private ProgressListener progressListener;
    /**
     * Bounds of the range, in the player's position units (milliseconds for MediaPlayerControl).
     */
    private int startPosition;
    private int endPosition;
    /**
     * Time of the last seek made by setStartPosition or setEndPosition, used to space seeks at
     * least 500 ms apart. It starts at 0, so the first call always seeks.
     */
    private double lastSeekTime;

    Formatter formatter;
    StringBuilder formatBuilder;
    TextView adjustView;
    ImageView playPauseView;
    private Activity activity;

    /**
     * Message 2 is the only one handled. Each path that starts it removes pending copies first, so
     * only one polling chain runs.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    int pos = updateProgress();
                    if (pos < endPosition && isPlaying()) {
                        if (isPlaying()) {
                            msg = obtainMessage(2);
                            // Aligns the next poll to the next multiple of 100 ms. For example,
                            // position 1234 gives a delay of 66 ms.
                            sendMessageDelayed(msg, 100 - (pos % 100));
                        }
                    } else {
                        // Also reached when playback stopped before endPosition, which then
                        // rewinds to startPosition as well.
                        onPlaybackComplete();
                    }
                    break;
            }
        }
    };

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public PreviewMediaController(Context context) {
        super(context);
        initGesture(context);
    }

    public PreviewMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public void play() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // Without a player, endPosition is reported so the range still has a length.
        return player != null ? player.getDuration() : endPosition;
    }

    public void seekTo(int pos) {
        if (player != null) {
            player.seekTo(pos);
        }
    }

    /**
     * Pauses, rewinds to startPosition, stops polling, notifies the listener and shows the play
     * image. The toggle uses it to stop as well.
     */
    protected void onPlaybackComplete() {
        pause();
        seekTo(startPosition);
        progressHandler.removeMessages(2);
        if (progressListener != null) {
            progressListener.onPaused();
        }
        updatePlayPauseVisibility();
    }

    private int updateProgress() {
        int position = getCurrentPosition();
        int duration = getDuration();
        if (progressListener != null) {
            progressListener.onProgressUpdate(position, duration);
        }
        return position;
    }

    private void initGesture(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // initView runs only here, so the controller has to be inflated from XML for playPauseView
        // and adjustView to exist.
        initView();
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        // Leaves the player paused at 0 with the range set to the whole clip, and reports its
        // duration to the listener.
        this.player = player;
        play();
        pause();
        seekTo(0);
        startPosition = 0;
        endPosition = getDuration();
        if (progressListener != null) {
            progressListener.onDurationChanged(endPosition);
        }
        Log.i("PreviewMediaController", "setMediaPlayer: ");
    }

    /**
     * Does nothing, so the base class never builds its own controls against an anchor. This view
     * shows only what initView inflates.
     */
    @Override
    public void setAnchorView(View view) {

    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this controller as the parent, so the layout's views become its children.
        View v = inflater.inflate(R.layout.previerw_media_controller, this, true);
        playPauseView = (ImageView) v.findViewById(R.id.playPauseImg);
        playPauseView.setOnClickListener(clickListener);
        adjustView = (TextView) v.findViewById(R.id.adjustView);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector. Its listener returns true from onDown so that
        // the later single-tap event is delivered.
        return gestureDetector.onTouchEvent(event);
    }

    private void updatePlayPauseVisibility() {
        if (isPlaying()) {
            playPauseView.setVisibility(GONE);
        } else {
            playPauseView.setVisibility(VISIBLE);
        }
    }

    /**
     * Starts playing at the given position with a fresh polling chain. Playback still stops at
     * endPosition.
     */
    public void resumeAt(int position) {
        seekTo(position);
        play();
        progressHandler.removeMessages(2);
        progressHandler.sendEmptyMessage(2);
        updatePlayPauseVisibility();
    }

    private void togglePlayPause() {
        // Stopping always rewinds to startPosition rather than pausing in place, and starting
        // always begins at startPosition.
        if (isPlaying()) {
            onPlaybackComplete();
        } else {
            seekTo(startPosition);
            play();
            progressHandler.removeMessages(2);
            progressHandler.sendEmptyMessage(2);
        }
        updatePlayPauseVisibility();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            togglePlayPause();
            return true;
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * These two setters seek on every call, without the 500 ms throttle.
     */
    public void setStartWithSeek(int pos) {
        startPosition = pos;
        pauseAt(pos);
    }

    public void setEndWithSeek(int pos) {
        endPosition = pos;
        pauseAt(pos);
    }

    /**
     * The new start is always stored, but the seek is skipped within 500 ms of the last one. For
     * example, calls at 0, 200 and 600 ms seek only at 0 and 600, so the 200 ms value is stored
     * but not shown.
     */
    public void setStartPosition(int pos) {
        double now = System.currentTimeMillis();
        startPosition = pos;
        if (now - lastSeekTime > 500) {
            lastSeekTime = now;
            pauseAt(pos);
        }
    }

    public void setEndPosition(int pos) {
        double now = System.currentTimeMillis();
        endPosition = pos;
        if (now - lastSeekTime > 500) {
            lastSeekTime = now;
            pauseAt(pos);
        }
    }

    /**
     * Stops polling and tells the listener before pausing, so no progress update follows the
     * pause.
     */
    public void pauseAt(int pos) {
        progressHandler.removeMessages(2);
        if (progressListener != null) {
            progressListener.onPaused();
        }
        pause();
        seekTo(pos);
        updatePlayPauseVisibility();
    }

    /**
     * Callbacks for the trimmed range: a pause, the clip duration after setMediaPlayer, and the
     * position on each poll.
     */
    public interface ProgressListener {
        void onPaused();
        void onDurationChanged(int duration);
        void onProgressUpdate(int currentPosition, int duration);
    }
}
