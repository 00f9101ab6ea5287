package com.google.android.exoplayer.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * The control bar of {@link PlayerView}: play/pause, position, seek bar, duration and full-screen button. The seek
 * bar shows the seconds already watched (setProgressData) as a line above it.
 */
public class PlayControlView extends LinearLayout implements Player.EventListener {
    private static final int PROGRESS_MAX = 1000;

    public interface PlayPauseClickListener {
        void onPlayPauseClick();
    }

    /** Takes over the seeks the user makes on the seek bar. */
    public interface SeekListener {
        void onSeek(long positionMs);
    }

    private final ImageView playPauseButton;
    private final TextView positionText;
    private final TextView durationText;
    private final SeekBar seekBar;
    private final ImageView fullScreenButton;
    private final Paint watchedPaint = new Paint();
    private SimpleExoPlayer player;
    private PlayPauseClickListener playPauseClickListener;
    private SeekListener seekListener;
    private long defaultDuration;
    private boolean[] progressData;
    private boolean dragging;

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public PlayControlView(Context context) {
        this(context, null);
    }

    public PlayControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        setWillNotDraw(false);
        watchedPaint.setColor(Color.GREEN);
        playPauseButton = new ImageView(context);
        playPauseButton.setImageResource(R.drawable.ic_play);
        playPauseButton.setContentDescription("播放");
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playPauseClickListener != null) {
                    playPauseClickListener.onPlayPauseClick();
                } else if (player != null) {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
            }
        });
        addView(playPauseButton);
        positionText = newTimeText(context);
        addView(positionText);
        seekBar = new SeekBar(context);
        seekBar.setMax(PROGRESS_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) positionText.setText(FormatUtil.formatTime(progress * getDuration() / PROGRESS_MAX));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                long position = bar.getProgress() * getDuration() / PROGRESS_MAX;
                if (seekListener != null) {
                    seekListener.onSeek(position);
                } else if (player != null) {
                    player.seekTo(position);
                }
            }
        });
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        durationText = newTimeText(context);
        addView(durationText);
        fullScreenButton = new ImageView(context);
        fullScreenButton.setImageResource(R.drawable.ic_fullscreen);
        fullScreenButton.setContentDescription("全屏");
        addView(fullScreenButton);
    }

    private static TextView newTimeText(Context context) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(8, 0, 8, 0);
        text.setText(FormatUtil.formatTime(0));
        return text;
    }

    public void setPlayer(SimpleExoPlayer newPlayer) {
        if (player != null) player.removeListener(this);
        player = newPlayer;
        if (player != null) player.addListener(this);
        updateAll();
    }

    public void setPlayPauseClickListener(PlayPauseClickListener listener) {
        playPauseClickListener = listener;
    }

    public void setSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    public void setFullScreenClickListener(OnClickListener listener) {
        fullScreenButton.setOnClickListener(listener);
    }

    public void setFullScreenViewVisibility(int visibility) {
        fullScreenButton.setVisibility(visibility);
    }

    /** The duration shown until the player knows the length of its new source. */
    public void setDefaultDuration(long durationMs) {
        defaultDuration = durationMs;
        updateProgress();
    }

    /** One flag per second of the video: true where it has been watched. */
    public void setProgressData(boolean[] data) {
        progressData = data;
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        updateAll();
    }

    public void hide() {
        setVisibility(GONE);
        removeCallbacks(updateProgress);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private long getDuration() {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET || duration <= 0 ? defaultDuration : duration;
    }

    private void updateAll() {
        boolean playing = player != null && player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
        playPauseButton.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        playPauseButton.setContentDescription(playing ? "暂停" : "播放");
        updateProgress();
    }

    private void updateProgress() {
        removeCallbacks(updateProgress);
        long duration = getDuration();
        long position = player == null ? 0 : player.getCurrentPosition();
        durationText.setText(FormatUtil.formatTime(duration));
        if (!dragging) {
            positionText.setText(FormatUtil.formatTime(position));
            seekBar.setProgress(duration <= 0 ? 0 : (int) (position * PROGRESS_MAX / duration));
        }
        seekBar.setSecondaryProgress(player == null ? 0 : player.getBufferedPercentage() * PROGRESS_MAX / 100);
        if (isVisible() && player != null && player.getPlaybackState() != Player.STATE_IDLE
                && player.getPlaybackState() != Player.STATE_ENDED) {
            postDelayed(updateProgress, 1000);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressData == null || progressData.length == 0) return;
        float left = seekBar.getLeft() + seekBar.getPaddingLeft();
        float width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        float step = width / progressData.length;
        for (int i = 0; i < progressData.length; i++) {
            if (progressData[i]) canvas.drawRect(left + i * step, seekBar.getTop(), left + (i + 1) * step, seekBar.getTop() + 4, watchedPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updateProgress);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateAll();
    }

    @Override
    public void onPositionDiscontinuity() {
        updateProgress();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        updateProgress();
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
    public void onPlayerError(ExoPlaybackException error) {
        updateAll();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }
}
