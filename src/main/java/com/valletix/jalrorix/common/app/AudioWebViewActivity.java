/*
 * Hosts a WebViewFragment below an audio control strip with a play/pause button, a seek bar, time
 * labels, a spinning round cover and a blurred background. onCreate, and later onNewIntent, read
 * the page URL and view names from intent extras and load them into one tagged fragment.
 * onSetPlayInfo stores a new play URL, resets the controls and may start playback. The player
 * callbacks bufferUpdate, playUpdate and playStateChange then drive the seek bar, labels, button
 * icon and cover animation. The seek bar runs on a 0–1000 scale and is converted to a percentage
 * when seeking.
 */
package com.valletix.jalrorix.common.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valletix.jalrorix.R;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.CommonUtils;
import com.valletix.jalrorix.common.view.CircleImageView;

public class AudioWebViewActivity extends AbsWebViewActivity implements View.OnClickListener {
    public static final String ERROR = "1001";
    public static final String TAG = "AbsPlayActivity";
    Toolbar toolBar;
    TextView toolbarTitle;
    ImageButton simplePause;
    TextView audioCurrent;
    TextView audioDuration;
    SeekBar mSeekBar;
    ImageView bgImg;
    CircleImageView circleImg;
    private String url;
    private String viewName;
    private String parentViewName;
    /**
     * Current audio URL; onSetPlayInfo ignores a repeat of it, and repeatPlay and firstPlayUrl
     * play it.
     */
    private String playUrl;
    private String title;
    private String thumburl;
    private boolean autoPlay;

    /**
     * False until firstPlayUrl has started the current playUrl; onSetPlayInfo resets it, so the
     * first tap after a new URL calls play instead of playPause.
     */
    private boolean urlHasInit = false;
    /**
     * Time in ms of the last accepted play/pause tap; it starts at 0, so the first tap passes the
     * 400 ms check.
     */
    private long tempTime;


    /**
     * Unchecked cast: T is inferred from the assigned field, so an ID whose view has another type
     * fails with ClassCastException at the assignment.
     */
    private <T extends View> T find(int viewId) {
        return (T) findViewById(viewId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19–20, tintManager.setStatusBarTintEnabled(false) is called if a tint manager exists. From API 21,
        // content is laid out under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (tintManager != null) tintManager.setStatusBarTintEnabled(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_audio_webview);
        findView();

        // Below API 19 the toolbar's top margin from the layout is set to 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolBar.getLayoutParams();
            params.topMargin = 0;
        }
        toolBar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        toolBar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Any of these extras may be null, and the nulls are passed to loadUrl unchanged.
        Intent intent = getIntent();
        url = intent.getStringExtra("uploadUrl");
        viewName = intent.getStringExtra("view_name");
        parentViewName = intent.getStringExtra("parent_view_name");
        // After recreation the FragmentManager restores the tagged fragment, so it is reused
        // rather than adding a second one to webview_layout.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("webview_fragment");
        if (fragment == null) {
            fragment = new WebViewFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.webview_layout, fragment, "webview_fragment").commit();
        }
        setFragment((WebViewFragment) fragment);
        getFragment().loadUrl(url, viewName, parentViewName);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e(TAG, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        url = intent.getStringExtra("uploadUrl");
        viewName = intent.getStringExtra("view_name");
        parentViewName = intent.getStringExtra("parent_view_name");
        getFragment().loadUrl(url, viewName, parentViewName);
    }

    /**
     * Must run after setContentView, or every lookup returns null and setting the click listener
     * throws.
     */
    private void findView() {
        bgImg = find(R.id.bgImg);
        toolbarTitle = find(R.id.toolbar_title);
        toolBar = find(R.id.tool_bar);
        circleImg = find(R.id.circleImg);
        simplePause = find(R.id.simplePause);
        audioCurrent = find(R.id.audio_current);
        mSeekBar = find(R.id.mSeekBar);
        audioDuration = find(R.id.audio_duration);
        simplePause.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.simplePause:
                // Taps under 400 ms apart are rejected without updating tempTime; for example,
                // taps at 1000 and 1300 give 300 < 400, which shows a toast, and a tap at 1450 is
                // accepted.
                long currentTime = System.currentTimeMillis();
                if (currentTime - tempTime < 400) {
                    toast("请勿频繁操作");
                    return;
                }
                tempTime = currentTime;
                // The first accepted tap after a new URL starts it from the beginning; later taps
                // toggle play and pause.
                if (!urlHasInit)
                    firstPlayUrl();
                else
                    playPause();
                break;
        }
    }

    /**
     * True while the user drags the thumb, so playUpdate does not move it underneath the finger.
     */
    private boolean isTracking;
    /**
     * elapsedRealtime of the last accepted seek, used to drop stops that come within 100 ms.
     */
    private long mLastSeekEventTime;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isTracking = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isTracking = false;
            // Stops less than 100 ms after the last accepted seek are ignored.
            long now = SystemClock.elapsedRealtime();
            if ((now - mLastSeekEventTime) > 100) {
                mLastSeekEventTime = now;
                // seek bar progress is converted to a percentage for the player
                int progress = seekBar.getProgress() * 100 / mSeekBar.getMax();
                // With max 1000, set in onSetPlayInfo, a progress of 459 gives 459*100/1000 = 45
                // after truncation, so seeks land on whole percents.
                getAudioPlayer().seekTo(progress);
            }
        }
    };

    @Override
    public void bufferUpdate(int buffer) {
        mSeekBar.setSecondaryProgress(buffer * 1000 / 100);
    }

    @Override
    public void playUpdate(int position, int duration) {
        // The long multiply avoids int overflow once position passes 2,147,483, and the duration >
        // 0 check avoids dividing by zero; position 90000 of duration 180000 gives 500, the bar's
        // midpoint.
        audioCurrent.setText(CommonUtils.formatTime(position));
        audioDuration.setText(CommonUtils.formatTime(duration));
        if (!isTracking && duration > 0) {
            mSeekBar.setProgress((int) (position * 1000L / duration));
        }
    }

    @Override
    public void playStateChange(int state) {
        switch (state) {
            case 1:
                audioCurrent.setText(R.string.default_time);
                mSeekBar.setProgress(0);
                simplePause.setImageResource(R.drawable.ic_audio_play);
                pauseAnim();
                break;

            case 2:
                simplePause.setImageResource(R.drawable.ic_audio_play);
                pauseAnim();
                break;

            case 3:
                simplePause.setImageResource(R.drawable.ic_audio_pause);
                playAnim();
                break;
        }
    }

    @Override
    protected void repeatPlay() {
        // Sends the stored playUrl to the player again without touching urlHasInit.
        Log.i(TAG, "repeatPlay: " + playUrl);
        getAudioPlayer().play(playUrl);
    }

    @Override
    protected void onSetPlayInfo(String contentId, String playUrl, String lyric, String imageUrl, String title, int playCount, boolean autoPlay) {
        // A null URL or the one already loaded returns early, so repeated calls for the same track
        // neither reset the controls nor restart it.
        if (playUrl == null || playUrl.equals(this.playUrl)) return;
        this.playUrl = playUrl;
        urlHasInit = false;
        simplePause.setImageResource(R.drawable.ic_audio_play);
        initAudioInfo(playUrl, imageUrl, title, autoPlay);
        // The bar's scale and listener are set only here, so seeking has no effect until play info
        // has arrived.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    private void initAudioInfo(String url, String thumbUrl, String title, boolean autoPlay) {
        // The toolbar's own title is cleared so that only toolbarTitle shows the track title.
        toolBar.setTitle("");
        toolbarTitle.setText(title);
        loadImg(thumbUrl);
        if (autoPlay) {
            firstPlayUrl();
        }
    }

    private void firstPlayUrl() {
        // Without a play URL nothing plays and urlHasInit stays false.
        if (playUrl == null) return;
        getAudioPlayer().play(playUrl);
        urlHasInit = true;
    }


    private void loadImg(String thumbUrl) {
        // For a null or empty thumbUrl nothing is loaded, and the previous cover and background
        // stay.
        if (!TextUtils.isEmpty(thumbUrl)) {
            Glide.with(this).load(CommonUtils.resolveImageUrl(thumbUrl))
                    .asBitmap()
                    .skipMemoryCache(true)
                    .error(R.drawable.img_tu)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // The cover shows the bitmap as loaded, and the background gets a
                            // blurred copy of it.
                            circleImg.setImageBitmap(bitmap);
                            Bitmap bg = ImageUtils.blur(bitmap, 4, 4, 0x80333333);
                            bgImg.setImageBitmap(bg);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // The error image always goes to the cover, but the background is
                            // blurred only when it is a BitmapDrawable with a bitmap.
                            circleImg.setImageDrawable(errorDrawable);
                            if (errorDrawable instanceof BitmapDrawable) {
                                BitmapDrawable drawable = (BitmapDrawable) errorDrawable;
                                if (drawable.getBitmap() != null) {
                                    Bitmap bg = ImageUtils.blur(drawable.getBitmap(), 4, 4, 0x80333333);
                                    bgImg.setImageBitmap(bg);
                                }
                            }
                        }
                    });
        }
    }

    public void playAnim() {
        circleImg.startAnim();
    }

    public void pauseAnim() {
        circleImg.pauseAnim();
    }
}
