/*
 * Full-screen video player base that grows the video out of the caller's source bounds, shows
 * tap-toggled controls that hide themselves, and shrinks the video back before finishing.
 * Subclasses supply the real player through the abstract playback methods and call
 * onPlayerPrepared once it is ready. From then on, a Handler loop on message 1 refreshes the time
 * text and seek bar every 200 ms, while message 0 hides the controls 3000 ms after the last
 * interaction. The seek bar works on a fixed 0–10000 scale, so positions, buffer and seeks are
 * converted to and from that scale.
 */
package jalrorix.booksdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ScreenLock;

import jalrorix.booksdk.event.EventMarker;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements Handler.Callback so the single handler routes its delayed messages into handleMessage
 * on this activity.
 */
public abstract class BaseVideoActivity extends AppCompatActivity implements Handler.Callback {
    /**
     * Shared by the enter and exit AnimatorSets, so both ease out over their 200 ms.
     */
    private static final Interpolator interpolator = new DecelerateInterpolator();
    protected TextureView videoView;
    protected String videoUrl;
    private View backgroundView;
    private View videoContainer;
    private View controlBar;
    private ProgressBar progressBar;
    private ImageView playPauseButton;
    private ScreenLock screenLock;
    /**
     * Tracks whether the control overlay is shown; the video tap listener flips it.
     */
    private boolean controlsVisible;
    /**
     * Screen rectangle the launching Intent supplied through getSourceBounds; the enter animation
     * starts from it and the exit animation returns to it.
     */
    private Rect startBounds;
    /**
     * Ratios of start size to laid-out size, computed once before the first draw and reused
     * unchanged by the exit animation.
     */
    private float scaleX, scaleY;
    /**
     * Offset in pixels from the container's laid-out top-left corner to the start bounds' top-left
     * corner.
     */
    private int translateX, translateY;
    /**
     * Created at field initialisation, so it binds to the looper of the thread that constructs the
     * activity and dispatches to handleMessage.
     */
    private Handler handler = new Handler(this);
    /**
     * Set by onPlayerPrepared; seeks from the seek bar are ignored until it is true.
     */
    protected boolean prepared;
    private TextView playTimeText;
    private SeekBar seekBar;
    private TextView durationText;
    private View closeButton;

    protected abstract void pausePlayback();

    protected abstract void startPlayback();

    protected abstract boolean isPlaying();

    protected abstract long getCurrentPosition();

    protected abstract long getBufferedPosition();

    protected abstract long getDuration();

    /**
     * Receives a position on the same scale as getDuration, derived from the 0–10000 seek bar
     * value.
     */
    protected abstract void seekTo(int position);

    /**
     * Subclasses call this once the player can play: it reveals the video, hides the spinner,
     * starts the 200 ms progress loop and shows the controls. Each call sends another message 1,
     * and each one reschedules itself, so repeated calls multiply the refresh rate.
     */
    protected void onPlayerPrepared() {
        prepared = true;
        videoView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        handler.sendEmptyMessage(1);
        setControlsVisible(true);
    }

    /**
     * Makes the container's height follow its width through ConstraintLayout's dimensionRatio
     * string; for example 16f/9 becomes "1.7777778".
     */
    protected void setAspectRatio(float ratio) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoContainer.getLayoutParams();
        layoutParams.dimensionRatio = String.valueOf(ratio);
        videoContainer.setLayoutParams(layoutParams);
    }

    /**
     * Defers the enter animation to the first pre-draw, when the container has been laid out at
     * its final size and position and its on-screen rect can be measured.
     */
    private void setupEnterAnimation() {
        final ViewTreeObserver observer = videoContainer.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the listener runs only once; otherwise every later frame would
                // restart the animation.
                videoContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                captureStartBounds();
                playEnterAnimation();
                return true;
            }
        });
    }

    /**
     * Example: start bounds 360x203 at (40,500) and a laid-out rect 1080x608 at (0,300) give scale
     * about 0.333 by 0.334 and translation (40,200).
     */
    private void captureStartBounds() {
        Rect endBounds = new Rect();
        videoContainer.getGlobalVisibleRect(endBounds);
        // Multiplying by 1.0f forces float division; integer division would truncate these ratios
        // to 0.
        scaleX = startBounds.width() * 1.0f / endBounds.width();
        scaleY = startBounds.height() * 1.0f / endBounds.height();
        translateX = startBounds.left - endBounds.left;
        translateY = startBounds.top - endBounds.top;
    }

    /**
     * Jumps the container to the start state, then animates scale to 1 and translation to 0 while
     * fading the video from 0.8 and the background from 0.1 to fully opaque.
     */
    private void playEnterAnimation() {
        // A pivot at the top-left keeps that corner fixed while scaling, so the translation alone
        // places it on the start bounds' corner.
        videoContainer.setPivotX(0);
        videoContainer.setPivotY(0);
        videoContainer.setScaleX(scaleX);
        videoContainer.setScaleY(scaleY);
        videoContainer.setTranslationX(translateX);
        videoContainer.setTranslationY(translateY);
        videoContainer.setAlpha(0.8f);
        backgroundView.setAlpha(0.1f);
        ObjectAnimator videoAnim = ObjectAnimator.ofPropertyValuesHolder(videoContainer,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
        ObjectAnimator backgroundAnim = ObjectAnimator.ofPropertyValuesHolder(backgroundView,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(interpolator);
        animatorSet.playTogether(videoAnim, backgroundAnim);
        animatorSet.start();
    }

    /**
     * Reverses the enter animation back to the stored start state. The activity finishes only when
     * this animation ends, which is why onBackPressed calls this instead of super.
     */
    private void playExitAnimation() {
        ObjectAnimator videoAnim = ObjectAnimator.ofPropertyValuesHolder(videoContainer,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.8f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translateX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translateY));
        ObjectAnimator backgroundAnim = ObjectAnimator.ofPropertyValuesHolder(backgroundView,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.1f));
        backgroundAnim.removeAllListeners();
        backgroundAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // overridePendingTransition(0, 0) after finish suppresses the window transition,
                // since the shrink animation already shows the exit.
                finish();
                overridePendingTransition(0, 0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(interpolator);
        animatorSet.playTogether(videoAnim, backgroundAnim);
        animatorSet.start();
    }

    /**
     * Reads the URL, the aspect ratio (16:9 by default) and the source bounds from the launching
     * Intent before inflating anything.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("video_url");
        float ratio = intent.getFloatExtra("video_size", 16f / 9);
        startBounds = intent.getSourceBounds();
        // With an empty URL the activity shows a toast and finishes before setContentView, so no
        // views, listeners, screenLock or animation are set up.
        if (TextUtils.isEmpty(videoUrl)) {
            AppUtils.showToast(this, "无效的视频地址");
            finish();
            return;
        }
        setContentView(R.layout.activity_video);
        closeButton = findViewById(R.id.close_video);
        backgroundView = findViewById(R.id.layout);
        videoContainer = findViewById(R.id.video_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        videoView = (TextureView) findViewById(R.id.video);
        playPauseButton = (ImageView) findViewById(R.id.btn_play_pause);
        playTimeText = (TextView) findViewById(R.id.play_time_view);
        durationText = (TextView) findViewById(R.id.play_duration_view);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The seek bar uses a fixed 0–10000 scale, giving hundredths of a percent; every
        // conversion in this class multiplies or divides by this value.
        seekBar.setMax(10000);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        controlBar = findViewById(R.id.control_bar);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps toggle the controls only while playing; when paused, the controls stay as
                // they are.
                if (isPlaying()) {
                    setControlsVisible(!controlsVisible);
                }
            }
        });
        setAspectRatio(ratio);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden right away so the button cannot be pressed again during the exit
                // animation.
                v.setVisibility(View.GONE);
                onBackPressed();
            }
        });

        screenLock = new ScreenLock(this, 3, 3);
        // Called last, after setAspectRatio, so the pre-draw measurement sees the ratio-adjusted
        // container.
        setupEnterAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenLock.refresh();
    }

    @Override
    public void onBackPressed() {
        playExitAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses through togglePlayPause so the icon switches to play and the pending hide message
        // is dropped as well.
        if (isPlaying())
            togglePlayPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both message types stops the self-rescheduling progress loop and any pending
        // hide, which would otherwise touch views after destruction.
        handler.removeMessages(0);
        handler.removeMessages(1);
        // Announces the destruction to any EventBus subscribers of EventMarker.
        EventBus.getDefault().post(new EventMarker());
    }

    /**
     * Branches on the player's current state. Starting also schedules the 3000 ms auto-hide, while
     * pausing cancels it so paused controls stay visible.
     */
    protected void togglePlayPause() {
        if (isPlaying()) {
            pausePlayback();
            updatePlayPauseIcon(false);
            handler.removeMessages(0);
        } else {
            startPlayback();
            updatePlayPauseIcon(true);
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    /**
     * Maps a 0–100 percent onto the 0–10000 seek scale; for example 45 becomes 4500.
     */
    protected void setBufferProgress(int percent) {
        seekBar.setSecondaryProgress(percent * 100);
    }

    /**
     * Progress changes are not applied while dragging; the seek happens once, on release.
     */
    final private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels the auto-hide and sets seeking so updateProgress stops moving the thumb
            // under the finger.
            handler.removeMessages(0);
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            // Re-arms the hide timer on release, even when playback is paused.
            handler.sendEmptyMessageDelayed(0, 3000);
            if (prepared) {
                // Converts the thumb back to a position: duration 120000 with progress 2500 gives
                // 120000*2500/10000 = 30000. getDuration is long, so the product is computed in
                // long before the division.
                int newPosition = (int) (getDuration() * seekBar.getProgress() / 10000);
                seekTo(newPosition);
            }
        }
    };
    /**
     * True from touch start until release of the seek bar; read by updateProgress.
     */
    private boolean seeking;

    /**
     * Shows or hides the play button, control bar and close button together, and refreshes the
     * icon to match the player.
     */
    private void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        playPauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        controlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        updatePlayPauseIcon(isPlaying());
        // Only while playing, restarts the 3000 ms hide countdown from now and drops any earlier
        // one.
        if (visible && isPlaying()) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    protected void updatePlayPauseIcon(boolean isPlaying) {
        playPauseButton.setImageResource(isPlaying ? R.drawable.new_pause_video : R.drawable.new_play_video);
    }

    /**
     * Runs every 200 ms from message 1; positions are cast to int, then scaled with long
     * arithmetic.
     */
    private void updateProgress() {
        int position = (int) getCurrentPosition();
        int bufferProgress = (int) getBufferedPosition();
        int total = (int) getDuration();
        playTimeText.setText(AppUtils.formatTime(position));
        durationText.setText(AppUtils.formatTime(total));

        if (total > 0 && !seeking) {
            // 10000L forces long multiplication: position 30000 of total 120000 gives
            // 30000*10000/120000 = 2500.
            int progress = (int) (position * 10000L / total);
            seekBar.setProgress(progress);
        }
        // Replaces any percent-based value from setBufferProgress whenever a positive buffered
        // position is reported; zero or less leaves it unchanged.
        if (total > 0 && bufferProgress > 0) {
            int progress = (int) (bufferProgress * 10000L / total);
            seekBar.setSecondaryProgress(progress);
        }
    }

    /**
     * Returns false for any other what value, leaving it to the Handler's own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: // hide the controls
                setControlsVisible(false);
                return true;
            case 1: // refresh the progress every 200 ms
                updateProgress();
                handler.sendEmptyMessageDelayed(1, 200);
                return true;
        }
        return false;
    }

}
