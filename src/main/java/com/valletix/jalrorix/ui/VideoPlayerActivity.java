/*
 * Hosts a video player fragment and a web-page overlay that can pause playback at set moments, and
 * records which whole seconds of the video were watched while playing. onCreate reads the launch
 * intent, builds the player and overlay fragments and, when a notify URL was passed, starts a
 * Handler loop that polls the player about every 100 ms. Each poll marks the current second,
 * pushes a heart level from the watched ratio, and opens the overlay when the position crosses an
 * interrupt time. The watched-seconds array exists only after the player reports ready at a
 * positive position, so until then the ratio is 0 and the range string empty. On back the result
 * intent carries position, watched percentage and ranges, and finish stores position and ranges
 * per video URI in preferences.
 */
package com.valletix.jalrorix.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.exoplayer.lib.AbsPlayerFragment;
import com.google.android.exoplayer.lib.MediaPlayerFragment;
import com.google.android.exoplayer.lib.HeartLevelListener;
import com.google.gson.Gson;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.valletix.jalrorix.web.WebJsBridgeActivity;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.commonlib.model.Cmd;

import java.util.HashMap;

/**
 * 简单的视频播放
 */
@Route(path = "/jalrorix/openVideoPlayer")
public class VideoPlayerActivity extends WebJsBridgeActivity implements Handler.Callback {

    /**
     * Either a new fragment or the one restored by tag; the handler loop, back handling and finish
     * all call into it.
     */
    private MediaPlayerFragment videoFragment;

    /**
     * -1 turns heart levels off; 1, 2 and 3 pick the starting ratio in ratioForHeartLevel when no
     * saved ranges exist.
     */
    private int heartNum;
    private String notifyUrl;
    private long lastSaveTime;
    private String videoUri;
    /**
     * Taken from the intent and used to clamp the restored seek time and to turn slot indices into
     * milliseconds in buildWatchedRanges.
     */
    private int duration;
    /**
     * One slot per second, indexed by position in ms / 1000; null until restoreWatchedData runs
     * from onReady.
     */
    private boolean[] watchedSeconds; // 所有被看过的秒
    private AudioManager audioManager;
    private boolean autoPlay;

    private AbsWebViewFragment interruptFragment;
    private View interruptLayout;
    private View interruptView;
    private View interruptFragmentContainer;
    private View interruptClose;
    private boolean interruptShowing;
    private Cmd.Interrupt interrupt;
    /**
     * Makes sure the first overlay page load triggers auto play once, not again on later loads.
     */
    private boolean webLoaded;
    /**
     * Overlay container size in dp, filled by the global layout listener and passed to the overlay
     * page with each interrupt.
     */
    private int interruptWidth;
    private int interruptHeight;
    private TextView interruptTitle;

    private boolean buffering = false;
    /**
     * Posts to this activity's handleMessage; only message code 0 is used, for the progress poll.
     */
    private Handler progressHandler = new Handler(this);
    /**
     * Starts at -1 so an interrupt at time 0 can fire on the first poll if the position is then at
     * most 199 ms.
     */
    private long lastPosition = -1;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d("VideoPlayerActivity", "audio focus change: " + focusChange);
            // Only a permanent loss gives focus up; transient losses are just logged.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                abandonAudioFocus();
            }
        }
    };
    private HeartLevelListener heartLevelListener = new HeartLevelListener() {
        @Override
        public void onHeartLevel(int stars) {
            videoFragment.setHeartLevel(stars);
        }
    };

    private boolean requestAudioFocus() {
        // Asks for lasting focus on the music stream; the result is logged and the boolean is not
        // checked by onCreate.
        int rt = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.i("VideoPlayerActivity", "requestFocus:" + rt);
        return rt == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private int abandonAudioFocus() {
        int rt = audioManager.abandonAudioFocus(audioFocusListener);
        Log.i("VideoPlayerActivity", "abandonFocus:" + rt);
        return rt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for the whole time the player is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        requestAudioFocus();
        // Landscape unless the caller asks for portrait.
        boolean portrait = getIntent().getBooleanExtra("need_portrait", false);
        if (portrait)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_video_play);

        boolean local = getIntent().getBooleanExtra("local_file", false);
        // Without a network and for a non-local file an error dialog is shown whose button cancels
        // and finishes; setup still runs below, so the dialog sits over a built screen.
        if (!NetworkUtils.isConnected(this) && !local) {
            showErrorDialog("当前无网络，请检查网络连接",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });
        }
        // initViews must run before setupInterrupt, which sets the visibility of the overlay
        // layout it looks up.
        initViews();
        setupVideoFragment();
        setupInterrupt();
        findViewById(R.id.video_fragment).setBackgroundColor(Color.BLACK);
    }

    private void initViews() {
        interruptLayout = findViewById(R.id.interrupt_layout);
        interruptView = findViewById(R.id.interrupt_view);
        interruptFragmentContainer = findViewById(R.id.interrupt_fragment);
        interruptClose = findViewById(R.id.interrupt_close);
        interruptTitle = (TextView) findViewById(R.id.interrupt_title);

        int left,top,right,bottom;
        left = getResources().getDimensionPixelSize(R.dimen.interrupt_h_margin_left);
        top = getResources().getDimensionPixelSize(R.dimen.interrupt_h_margin_top);
        right = getResources().getDimensionPixelSize(R.dimen.interrupt_h_margin_right);
        bottom = getResources().getDimensionPixelSize(R.dimen.interrupt_h_margin_bottom);

        // Applies the landscape margins from dimension resources to the overlay card.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) interruptView.getLayoutParams();
        lp.topMargin = top;
        lp.bottomMargin = bottom;
        lp.leftMargin = left;
        lp.rightMargin = right;
        interruptView.setLayoutParams(lp);

        interruptClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInterrupt();
            }
        });
        // Measures the overlay container in dp, e.g. 960 px at density 3.0 gives 320; the listener
        // stays registered until both sides are non-zero and does nothing while no interrupt was
        // configured.
        interruptFragmentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (interrupt == null) return;
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                interruptWidth = (int) (interruptFragmentContainer.getWidth() / dm.density);
                interruptHeight = (int) (interruptFragmentContainer.getHeight() / dm.density);
                Logger2.log("OnGlobalLayout " + interruptWidth + "x" + interruptHeight);
                if (interruptWidth != 0 && interruptHeight != 0)
                    interruptFragmentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Acts only while the overlay is up: hides it, tells the page it was closed, then resumes
     * playback.
     */
    private void closeInterrupt() {
        if (interruptShowing) {
            showInterrupt(false);
            interruptFragment.onInterruptClosed();
            videoFragment.setPlayState(true);
        }
    }

    private void showInterrupt(boolean show) {
        Logger2.log("showInterrupt:" + show);
        interruptShowing = show;
        // Showing fades the layout in over 200 ms while two springs (stiffness 200, damping 0.5,
        // so they overshoot) grow the card from 0.9 to full size; the close button appears only
        // when the X spring ends.
        if (interruptShowing) {
            interruptView.setScaleX(0.9f);
            interruptView.setScaleY(0.9f);
            interruptLayout.setVisibility(View.VISIBLE);
            interruptLayout.setAlpha(0f);
            ViewCompat.animate(interruptLayout)
                    .alpha(1f)
                    .setDuration(200)
                    .setListener(null)
                    .start();
            SpringAnimation sx = new SpringAnimation(interruptView, SpringAnimation.SCALE_X, 1);
            sx.getSpring().setStiffness(200);
            sx.getSpring().setDampingRatio(0.5f);
            sx.start();
            SpringAnimation sy = new SpringAnimation(interruptView, SpringAnimation.SCALE_Y, 1);
            sy.getSpring().setStiffness(200);
            sy.getSpring().setDampingRatio(0.5f);
            sy.start();
            sx.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                    interruptClose.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Hiding removes the close button at once, shrinks the card to 0.2 and fades the
            // layout to 0 together over 200 ms, then makes it invisible; the next show resets
            // scale and alpha.
            interruptClose.setVisibility(View.GONE);
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(interruptView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.2f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.2f));
            anim.setDuration(200);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.removeAllListeners();
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    interruptLayout.setVisibility(View.INVISIBLE);
                }
            });
            ObjectAnimator animAlpha = ObjectAnimator.ofPropertyValuesHolder(interruptLayout,
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.f));
            animAlpha.setDuration(200);
            animAlpha.removeAllListeners();
            AnimatorSet set = new AnimatorSet();
            set.play(anim).with(animAlpha);
            set.start();
        }
    }

    private void setupInterrupt() {
        String interruptJson = getIntent().getStringExtra("interrupt");
        // With no interrupt JSON, interrupt stays null, so findInterruptId always returns -1 and
        // no overlay fragment is created.
        if (TextUtils.isEmpty(interruptJson))
            return;
        interrupt = new Gson().fromJson(interruptJson, Cmd.Interrupt.class);
        interruptLayout.setVisibility(View.INVISIBLE);
        // Reuses a fragment restored after recreation instead of adding a second one under the
        // same tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("interrupt_fragment");
        if (fragment == null) {
            interruptFragment = new AbsWebViewFragment();
            interruptFragment.setType(2);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.interrupt_fragment, interruptFragment, "interrupt_fragment")
                    .commit();
        } else {
            interruptFragment = (AbsWebViewFragment) fragment;
        }
        interruptFragment.setUrl(interrupt.web_url);
        // Auto play starts on the first page load of the overlay, so the page is ready before any
        // interrupt can be reached.
        interruptFragment.setOnPageLoadListener(new AbsWebViewFragment.OnPageLoadListener() {
            @Override
            public void onPageLoaded() {
                if (!webLoaded) {
                    if (autoPlay)
                        videoFragment.startAutoPlay();
                    webLoaded = true;
                }
            }
        });
        // A close from the page hides the overlay and resumes play but, unlike closeInterrupt,
        // does not call onInterruptClosed.
        interruptFragment.setFragmentCallback(new AbsFragment.Callback() {
            @Override
            public void onClose() {
                showInterrupt(false);
                videoFragment.setPlayState(true);
            }

            @Override
            public void onTitleChanged(String title) {
                interruptTitle.setText(title);
            }
        });
    }

    private void setupVideoFragment() {
        Intent intent = getIntent();
        autoPlay = intent.getBooleanExtra("auto_play", false);
        boolean canSave = intent.getBooleanExtra("can_save", false);
        int seekTime = intent.getIntExtra("seek_time", 0);
        duration = intent.getIntExtra("duration", 0);
        long size = intent.getLongExtra("size", 0);
        String title = intent.getStringExtra("title");
        videoUri = intent.getStringExtra("video_uri");
        // Only when no seek time was passed: the stored position in ms becomes seconds, e.g.
        // 125400 gives 125, and anything at or past duration restarts from 0, so a duration of 0
        // always starts at 0.
        if (seekTime == 0 && !TextUtils.isEmpty(videoUri)) {
            HashMap<String, Double> map = PrefsUtil.getVideoProgress(this);
            if (map != null && map.get(videoUri) != null) {
                seekTime = (int) (map.get(videoUri) / 1000);
            }
            if (seekTime >= duration)
                seekTime = 0;
        }
        heartNum = intent.getIntExtra("heart_num", -1);
        notifyUrl = intent.getStringExtra("notify_url");

        // Reuses a restored player fragment by tag, so recreation keeps the same instance.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("video_fragment");
        if (fragment == null)
            fragment = MediaPlayerFragment.newInstance(autoPlay, seekTime, duration, size,
                    title, videoUri, null, canSave, heartNum, notifyUrl);
        videoFragment = (MediaPlayerFragment) fragment;
        videoFragment.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.video_fragment, fragment, "video_fragment")
                .commit();
        // The poll loop starts 1.5 s after setup and only with a notify URL, so watch tracking,
        // heart levels and interrupts all depend on it.
        if (!TextUtils.isEmpty(notifyUrl))
            progressHandler.sendEmptyMessageDelayed(0, 1500);
        attachPlayerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume shows the controls and hides the full-screen button.
        if (videoFragment != null) {
            videoFragment.setControlsVisible(true);
            videoFragment.setFullScreenVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        Intent resIntent = new Intent();
        setResult(RESULT_OK, resIntent);
        resIntent.putExtra("result_state", videoFragment.isPlaying2());
        resIntent.putExtra("result_duration", String.valueOf(videoFragment.getCurrentPosition2()));
        resIntent.putExtra("notify_url", notifyUrl);
        // Watched share as a percentage, e.g. 0.25 becomes 25.0; "integrity" holds the
        // "(begin,end)" ms ranges.
        resIntent.putExtra("result_complete", watchedRatio() * 100);
        resIntent.putExtra("integrity", buildWatchedRanges());
        super.onBackPressed();
    }

    private void attachPlayerListener() {
        videoFragment.setPlaybackCallback(new AbsPlayerFragment.PlaybackCallback() {
            @Override
            public void onPlayPause(boolean playing) {
                Logger2.logWithTag("VideoPlayerActivity", "playPauseClicked: play=" + playing);
            }

            @Override
            public void onBuffering(boolean show) {
                buffering = show;
                Logger2.logWithTag("VideoPlayerActivity", "bufferUpdate: " + show);
            }

            @Override
            public void onEnded() {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onContactService() {

            }

            @Override
            public void onReady(long position) {
                // Builds the watched array once, from the first ready report with a positive
                // position and only when a notify URL is set.
                if (position > 0 && !hasWatchedData() && !TextUtils.isEmpty(notifyUrl))
                    restoreWatchedData(position);
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The loop runs only while the fragment exists and the activity is not finishing; it stops
        // because nothing reschedules it otherwise.
        if (msg.what == 0 && videoFragment != null && !isFinishing()) {
            long progress = videoFragment.getCurrentPosition2();
            long time = System.currentTimeMillis();
            if (time - lastSaveTime > 10 * 1000) {
                lastSaveTime = time;
            }
            if (videoFragment.isPlaying2() && hasWatchedData()) {
                // A position of 12345 ms marks slot 12; positions outside the array are skipped.
                int index = (int) (progress / 1000);
                if (index >= 0 && index < watchedSeconds.length)
                    watchedSeconds[index] = true;
            }

            // Every poll resends a level: ratio 0.27 to below 0.54 gives 1, 0.54 to below 0.8
            // gives 2, 0.8 and above gives 3, and below 0.27 sends nothing.
            if (-1 != heartNum) {
                float ratio = watchedRatio();
                if (ratio >= 0.27f && ratio < 0.54f) {
                    if (heartLevelListener != null) heartLevelListener.onHeartLevel(1);
                } else if (ratio >= 0.54f && ratio < 0.8f) {
                    if (heartLevelListener != null) heartLevelListener.onHeartLevel(2);
                } else if (ratio >= 0.8f) {
                    if (heartLevelListener != null) heartLevelListener.onHeartLevel(3);
                }
            }

            int id = findInterruptId(progress, lastPosition);
            // An interrupt opens only while playing; playback pauses and the page gets the data id
            // and the measured dp size.
            if (id != -1 && videoFragment.isPlaying2()) {
                showInterrupt(true);
                int[] size = new int[]{interruptWidth, interruptHeight};
                videoFragment.setPlayState(false);
                interruptFragment.showInterruptData(id, size);
            }

            // Updated on every poll, paused or not, so a seek while paused is seen as a jump on
            // the next poll.
            lastPosition = progress;
            progressHandler.sendEmptyMessageDelayed(0, 100);
        }
        return true;
    }

    /**
     * Returns the first interrupt whose time lies in (lastPos, curPos], e.g. last 4950, current
     * 5050 and time 5000 fires; a backward move or a jump over 200 ms returns -1, so seeking past
     * a point does not trigger it.
     */
    private int findInterruptId(long curPos, long lastPos) {
        if (interrupt == null || interrupt.data == null) return -1;
        if (curPos < lastPos || curPos - lastPos > 200) // 位置回退或跳跃超过 200ms 时不触发
            return -1;
        for (Cmd.InterruptData data : interrupt.data) {
            if (lastPos < data.interrupt_time && curPos >= data.interrupt_time)
                return data.data_id;
        }
        return -1;
    }

    private boolean hasWatchedData() {
        return watchedSeconds != null && watchedSeconds.length > 0;
    }

    /**
     * Share of marked slots, e.g. 45 of 180 gives 0.25; 0 while no array exists.
     */
    private float watchedRatio() {
        if (hasWatchedData()) {
            int watched = 0;
            for (boolean w : watchedSeconds)
                if (w) watched++;
            return watched * 1f / watchedSeconds.length;
        } else {
            return 0;
        }
    }

    /**
     * Each value equals the lower bound of its level in handleMessage, so restoring level 2 marks
     * 54 % and the next poll reports level 2 again.
     */
    private float ratioForHeartLevel() {
        switch (heartNum) {
            case 1:
                return 0.27f;
            case 2:
                return 0.54f;
            case 3:
                return 0.80f;
            default:
                return 0;
        }
    }

    /**
     * Joins each run of marked slots into "(begin,end)" in ms as 1000 × duration × index / length,
     * e.g. 100 slots, duration 100 and slots 10 to 19 give "(10000,19000)"; end is the start of
     * the last slot in the run.
     */
    private String buildWatchedRanges() {
        if (watchedSeconds == null)
            return "";
        int begin = -1;
        StringBuilder ranges = new StringBuilder();
        for (int i = 0; i < watchedSeconds.length; i++) {
            if (watchedSeconds[i] && (i == 0 || !watchedSeconds[i - 1]))
                begin = i;
            if (watchedSeconds[i] && (i == watchedSeconds.length - 1 || !watchedSeconds[i + 1])) {
                if (begin != -1 && i != -1) {
                    ranges.append('(');
                    ranges.append(1000L * duration * begin / watchedSeconds.length);
                    ranges.append(',');
                    ranges.append(1000L * duration * i / watchedSeconds.length);
                    ranges.append(')');
                    begin = -1;
                }
            }
        }
        return ranges.toString();
    }

    private void restoreWatchedData(long duration) {
        // Slot count rounds up to whole seconds, e.g. 90500 ms gives 91 slots; the argument is the
        // position that onReady received.
        int slicesCount = (int) (duration / 1000);
        if (duration % 1000 != 0) slicesCount++;
        watchedSeconds = new boolean[slicesCount];

        HashMap<String, String> progressBars = PrefsUtil.getActualWatchProgress(this);
        if (progressBars == null || TextUtils.isEmpty(progressBars.get(videoUri))) {
            // With no saved ranges the first part is marked from the heart level, e.g. level 2
            // with 91 slots marks 0.54 × 91 = 49 slots.
            int watched = (int) (ratioForHeartLevel() * slicesCount);
            for (int i = 0; i < watched; i++) {
                watchedSeconds[i] = true;
            }
        } else {
            // "(10000,19000)(30000,35000)" splits into "", "10000", "19000", "", "30000", "35000",
            // so each range is a group of three whose first item is empty; any other length leaves
            // all slots unmarked.
            String[] ranges = progressBars.get(videoUri).split("[(),]");
            if (ranges.length % 3 == 0) {
                for (int i = 0; i < ranges.length; i += 3) {
                    long begin = Long.parseLong(ranges[i + 1]);
                    long end = Long.parseLong(ranges[i + 2]);
                    // Scales saved ms to slots, e.g. 91 slots, argument 90500 and begin 10000 give
                    // 10, then 11 after the shift below.
                    int beginIndex = (int) (watchedSeconds.length * begin / duration);
                    int endIndex = (int) (watchedSeconds.length * end / duration);
                    // When the length is not a whole number of seconds, both indices move up by
                    // one slot. endIndex itself is marked too.
                    if (duration % 1000 != 0) {
                        beginIndex += 1;
                        endIndex += 1;
                    }
                    for (int j = beginIndex; j <= endIndex && j < watchedSeconds.length; j++)
                        watchedSeconds[j] = true;
                }
            }
        }
        // The player shows the restored slots only when heart levels are in use.
        if (heartNum != -1)
            videoFragment.setProgressData(watchedSeconds);
    }

    @Override
    public void finish() {
        // After super.finish the current position is stored in ms under the video URI, which
        // setupVideoFragment reads back divided by 1000; ranges are stored only when heart levels
        // are in use.
        super.finish();
        if (!TextUtils.isEmpty(videoUri)) {
            HashMap<String, Double> map = PrefsUtil.getVideoProgress(this);
            if (map == null)
                map = new HashMap<>();
            map.put(videoUri, new Double(videoFragment.getCurrentPosition2()));
            PrefsUtil.setVideoProgress(this, map);
            if (heartNum != -1) {
                HashMap<String, String> progressBars = PrefsUtil.getActualWatchProgress(this);
                if (progressBars == null)
                    progressBars = new HashMap<>();
                progressBars.put(videoUri, buildWatchedRanges());
                PrefsUtil.setActualWatchProgress(this, progressBars);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending poll so the loop cannot run on a destroyed activity, then gives audio
        // focus back.
        if (!TextUtils.isEmpty(notifyUrl))
            progressHandler.removeMessages(0);
        abandonAudioFocus();
    }
}
