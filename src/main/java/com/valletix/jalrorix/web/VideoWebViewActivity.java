/*
 * Plays a video above a web page and tracks how the viewer watches it. The page fragment sends Cmd
 * objects; each one stores playback fields, loads the interrupt page, registers the battery
 * receiver and calls setupPlayer, which builds or reuses the player fragment and starts a 100 ms
 * Handler loop in handleMessage. That loop reports progress to the page, marks 4-second play tags
 * and pauses the video to show an interrupt card when playback crosses an interrupt time. Face
 * detection results from the base activity are counted, filtered, posted on EventBus and shown as
 * mascot tips by handleYmEvent, and onQueryCsMsg turns the counts and tags into focus, presence
 * and integrity ratios. Screen orientation follows the sensor except while a user choice, the
 * interrupt card, the face guide or the visible player controls hold it.
 */
package com.valletix.jalrorix.web;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.support.animation.SpringForce;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.valtaro.library.core.DetectResult;
import com.google.android.exoplayer.lib.AbsPlayerFragment;
import com.google.android.exoplayer.lib.MediaPlayerFragment;
import com.google.gson.Gson;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.UploadResult;
import com.valletix.jalrorix.model.UserFocusInfo;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.valletix.jalrorix.weikecache.CacheManager;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.tools.PermissionUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ScreenUtil;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ARouter registers this activity under this path, so navigation by path opens it.
 */
@Route(path = "/jalrorix/openVideoWebView")
public class VideoWebViewActivity extends BaseFaceActivity implements Handler.Callback {
    /**
     * Stays null until initFaceGuide inflates the ViewStub on the first openFaceGuide call.
     */
    View faceGuideView;
    /**
     * Web fragment shown inside the interrupt card; loadInterruptPage creates or reuses it, and
     * handleMessage calls showInterrupt on it.
     */
    AbsWebViewFragment interruptFragment;
    /**
     * Enabled in onResume and disabled in onPause, so rotation follows the sensor only while the
     * activity is resumed.
     */
    OrientationEventListener orientationListener;

    @BindView(R.id.animate)
    LinearLayout animate;
    @BindView(R.id.mascot)
    ImageView mascot;
    @BindView(R.id.tips)
    TextView tips;
    @BindView(R.id.faceGuide_viewStub)
    ViewStub faceGuideViewStub;

    private MediaPlayerFragment player;
    /**
     * Set only by animateInterrupt; while true the sensor cannot rotate the screen and Back closes
     * the card.
     */
    private boolean interruptShowing;
    private boolean faceGuideShowing;
    /**
     * True only when playUrl is empty and m3u8Url is not; it selects both the stream URL and the
     * "hls"/"mp4" type sent in reports.
     */
    private boolean useHls;
    /**
     * The activity is its own callback, so message 0 reaches handleMessage. The same handler runs
     * pauseRunnable, hideAnimateRunnable and the delayed startDetect, and onDestroy clears all of
     * them at once.
     */
    private Handler handler = new Handler(this);
    /**
     * Position in ms at the previous tick; -1 before the first tick, so the first tick never
     * matches an interrupt.
     */
    private long lastPosition = -1;
    /**
     * Mirrors the player's onBuffering callback; onFaceResult uses it to keep buffering frames out
     * of the counts.
     */
    private boolean buffering = false;
    /**
     * Starts at 1 rather than 0, so the ratios in computeIntegrity never divide by zero; the
     * initial 1 also sits in every denominator.
     */
    private long totalFrameCount = 1; //total frame count
    private long normalFaceCount = 0;//have normal face frame count
    private long totalFaceCount = 0;//have face frame count
    /**
     * One slot per full 4 seconds of video, created once in onReady and marked by handleMessage;
     * computeIntegrity reports the marked fraction.
     */
    private boolean[] playTags;
    /**
     * Stays null until onError sees one of three known error extras; connectKefuWithError
     * serializes it when present.
     */
    private UploadResult playError;
    /**
     * Exact URI string handed to the player, used as the key for the saved resume position read in
     * setupPlayer and written in finish.
     */
    private String playUri;
    private AudioManager audioManager;
    /**
     * Only a permanent AUDIOFOCUS_LOSS makes the activity give focus back; transient losses are
     * just logged.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger2.debug("VideoWebViewActivity", "audio focus change: " + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                abandonFocus();
            }
        }
    };
    private boolean receiverRegistered = false;
    private boolean animationEnabled = true;
    private boolean cameraRequested;
    private String pageUrl, viewName, parentViewName;
    private String referer, template;

    /**
     * Returns true only when the request is granted; onCreate calls it and ignores the result.
     */
    private boolean requestFocus() {
        int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Logger2.info("VideoWebViewActivity", "requestFocus:" + result);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Called when focus is lost and again in onDestroy; returns the AudioManager status code.
     */
    private int abandonFocus() {
        int result = audioManager.abandonAudioFocus(focusChangeListener);
        Logger2.info("VideoWebViewActivity", "abandonFocus:" + result);
        return result;
    }

    private String playUrl;
    private String m3u8Url;
    private String thumbUrl;
    private String title;
    /**
     * Seconds: setupPlayer passes seekTime * 1000 to seekTo2 and divides the saved millisecond
     * position by 1000 before storing it here.
     */
    private int seekTime;
    private int duration;
    private long size;
    private boolean cmdAutoPlay;
    private boolean mutePlay;
    /**
     * itemId and parentId are non-null only when the Cmd named a cached item that CacheManager
     * confirmed; setupPlayer then tries the cached file.
     */
    private String itemId;
    private String parentId;

    private View interruptLayout;
    private View interruptView, interruptContainer, interruptClose;
    private TextView interruptTitle;

    private int hMarginLeft, hMarginTop, hMarginRight, hMarginBottom;
    private int vMarginLeft, vMarginTop, vMarginRight, vMarginBottom;
    /**
     * Pixel height of the video area, screen width divided by the template ratio; used for the
     * video view and the page's top padding.
     */
    private int videoHeight;
    /**
     * Interrupt schedule from the latest Cmd; when null, findInterruptId always returns -1 and
     * setupPlayer keeps the Cmd's auto-play setting.
     */
    private Cmd.Interrupt interrupt;

    /**
     * Tick loop for message 0, first sent 1000 ms after a new player is set up and then re-sent
     * every 100 ms. Each tick may report progress, marks the current play tag and checks for an
     * interrupt crossing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (player != null && !isFinishing()) {
                    long currentPosition = player.getCurrentPosition2();
                    long now = System.currentTimeMillis();
                    // lastReportTime starts at 0, so the first tick reports at once; later reports
                    // come only after more than 10 000 ms, about every 100 ticks.
                    if (now - lastReportTime > 10000) {
                        lastReportTime = now;
                        String url = useHls ? m3u8Url : playUrl;
                        String say_type = useHls ? "hls" : "mp4";
                        boolean v = player.isPlaying2();
                        getWebFragment().reportPlayProgress(url, say_type, String.valueOf(currentPosition / 1000L), v);
                    }

                    // 每4秒记为一个播放标记
                    if (player.isPlaying2() && hasPlayTags()) {
                        // One tag per 4000 ms of position, e.g. currentPosition 9 500 ms gives
                        // index 2; the bounds check skips positions beyond the last full 4-second
                        // slot.
                        int i = (int) (currentPosition / 4000L);
                        if (i >= 0 && i < playTags.length) {
                            playTags[i] = true;
                        }
                    }

                    // Position pairs come from consecutive ticks about 100 ms apart, which is what
                    // findInterruptId's 200 ms jump limit expects.
                    int interruptId = findInterruptId(currentPosition, lastPosition);
                    if (interruptId != -1 && player.isPlaying2()) {
                        animateInterrupt(true);
                        int[] imageSize = {interruptWidth, interruptHeight};
                        // The video is paused before the card opens; imageSize is in dp as
                        // measured by interruptLayoutListener, and stays 0x0 if the container was
                        // never laid out.
                        player.setPlayState(false);
                        interruptFragment.showInterrupt(interruptId, imageSize);
                    }
                    // Updated on every tick, whether or not an interrupt fired, so the next tick
                    // compares against this position.
                    lastPosition = currentPosition;
                }
                // Re-posted outside the if, so the loop keeps running while player is null or the
                // activity is finishing; only onDestroy removes it.
                handler.sendEmptyMessageDelayed(0, 100);
                break;
        }
        return true;
    }

    /**
     * Returns the data_id of the first interrupt whose time lies in (last, curr], comparing ms
     * positions. Backward moves and jumps over 200 ms return -1, so seeking past an interrupt does
     * not trigger it. Example: last 4 950, curr 5 050, interrupt_time 5 000 returns that entry's
     * id.
     */
    private int findInterruptId(long curr, long last) {
        if (interrupt == null || interrupt.data == null || curr < last || curr - last > 200) return -1;
        for (Cmd.InterruptData data : interrupt.data) {
            if (last < data.interrupt_time && curr >= data.interrupt_time) {
                return data.data_id;
            }
        }
        return -1;
    }

    private long lastReportTime;
    private float density;
    /**
     * Interrupt container size in dp, written by interruptLayoutListener; 0 until it has been
     * measured.
     */
    private int interruptWidth, interruptHeight;
    /**
     * Orientation the user picked with the full-screen button or Back, or -1. The sensor ignores
     * readings for the opposite orientation until the device turns to match the user's choice,
     * which then clears it back to -1.
     */
    private int userOrientation;

    /**
     * The web fragment is built last, after videoHeight is known, because its view provider and
     * page padding read that value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KitKat uses the translucent status flag; Lollipop and later lay content under the bar
        // and make it transparent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Must be set before requestFocus below, which reads it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {

            @Override
            public void onOrientationChanged(int orientation) {
                // ORIENTATION_UNKNOWN is reported when the device lies flat.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    Logger2.warn("orientation:" + orientation);
                } else {
                    // There is no auto-rotation before a player exists, while player.isControllerShowing() is true,
                    // or while the interrupt or the face guide is on screen.
                    if (player == null || player.isControllerShowing()) {
                        return;
                    }
                    if (interruptShowing) return;
                    if (faceGuideShowing) return;
                    // Readings between the bands (31–59, 121–149, 211–239, 301–329) change
                    // nothing, so small tilts near a boundary do not flip the screen back and
                    // forth.
                    if (orientation >= 60 && orientation <= 120) {//横屏
                        // Example: after the user tapped full screen from portrait,
                        // userOrientation is LANDSCAPE, so this band still applies, rotates and
                        // clears the choice, while the portrait bands stay ignored.
                        if (userOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            userOrientation = -1;
                            setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                    } else if (orientation >= 240 && orientation <= 300) {
                        if (userOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            userOrientation = -1;
                            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else if (orientation >= 330 || orientation <= 30) {
                        if (userOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            userOrientation = -1;
                            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    } else if (orientation >= 150 && orientation <= 210) {
                        if (userOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            userOrientation = -1;
                            setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        }
                    }
                }
            }
        };
        requestFocus();
        Intent intent = getIntent();
        pageUrl = intent.getStringExtra("url");
        viewName = intent.getStringExtra("view_name");
        parentViewName = intent.getStringExtra("parent_view_name");
        referer = intent.getStringExtra("referer");
        template = intent.getStringExtra("template");
        // A missing or zero extra falls back to 16:9, e.g. a 1080 px wide screen gives videoHeight
        // (int)(1080 / 1.777…) = 607.
        float template_ratio = intent.getFloatExtra("template_ratio", 0f);
        if (template_ratio == 0) {
            template_ratio = 16f / 9f;
        }
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Null names become empty strings before they are passed to the web fragment.
        if (viewName==null)viewName = "";
        if (parentViewName==null)parentViewName = "";
        setContentView(R.layout.activity_video_webview);
        // Binding must follow setContentView, or the @BindView fields stay null.
        ButterKnife.bind(this);
        interruptLayout = findViewById(R.id.interrupt_layout);
        interruptView = findViewById(R.id.interrupt_view);
        interruptContainer = findViewById(R.id.interrupt_fragment);
        interruptClose = findViewById(R.id.interrupt_close);
        interruptTitle = (TextView) findViewById(R.id.interrupt_title);
        // The card's close button goes through onBackPressed, which closes the card and resumes
        // playback while it is showing.
        interruptClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Long-pressing the mascot panel offers to turn tips and detection off; returning false
        // leaves the event unconsumed.
        animate.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showAnimationOffDialog();
                return false;
            }
        });
        Point app_size = new Point();
        getWindowManager().getDefaultDisplay().getSize(app_size);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        density = displaymetrics.density;
        videoHeight = (int) (app_size.x / template_ratio);
        // The h* margins place the interrupt card in landscape (layoutInterruptLandscape); the v*
        // margins place it in portrait (layoutInterruptPortrait).
        hMarginLeft = getResources().getDimensionPixelSize(R.dimen.interrupt_h_margin_left);
        hMarginTop = getResources().getDimensionPixelSize(R.dimen.interrupt_h_margin_top);
        hMarginRight = getResources().getDimensionPixelSize(R.dimen.interrupt_h_margin_right);
        hMarginBottom = getResources().getDimensionPixelSize(R.dimen.interrupt_h_margin_bottom);
        vMarginLeft = getResources().getDimensionPixelSize(R.dimen.interrupt_v_margin_left);
        vMarginTop = getResources().getDimensionPixelSize(R.dimen.interrupt_v_margin_top);
        vMarginRight = getResources().getDimensionPixelSize(R.dimen.interrupt_v_margin_right);
        vMarginBottom = getResources().getDimensionPixelSize(R.dimen.interrupt_v_margin_bottom);
        initWebFragment();
    }

    /**
     * Keeps the face detector from the base activity in step with the requested orientation, when
     * one exists.
     */
    private void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
        if (faceDetector!=null) {
            faceDetector.setOrientation(orientation);
        }
    }

    /**
     * true clears FLAG_FULLSCREEN and false adds it; onConfigurationChanged passes true for
     * portrait and false for landscape.
     */
    private void setFullscreen(boolean enable) {
        if (enable) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Portrait hides the player controls; landscape shows them and unmutes. Both re-place the
     * interrupt card for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullscreen(true);
            if (getWebFragment() != null) getWebFragment().onPortrait();
            if (player!=null) {
                player.setControlsVisible(false);
            }
            layoutInterruptPortrait();
        } else {
            setFullscreen(false);
            if (getWebFragment() != null) getWebFragment().onLandscape();
            if (player!=null) {
                player.setControlsVisible(true);
                player.unmute();
            }
            layoutInterruptLandscape();
        }
    }

    /**
     * Applies the v* margins to the card, then centers the close button at the bottom with a third
     * of the bottom margin, e.g. vMarginBottom 90 px gives 30 px.
     */
    private void layoutInterruptPortrait() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) interruptView.getLayoutParams();
        lp.topMargin = vMarginTop;
        lp.bottomMargin = vMarginBottom;
        lp.leftMargin = vMarginLeft;
        lp.rightMargin = vMarginRight;
        interruptView.setLayoutParams(lp);
        // The card's size changes with its margins, so the container is measured again for the
        // next showInterrupt.
        watchInterruptLayout();
        RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        fp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fp.bottomMargin = lp.bottomMargin /3;
        interruptClose.setLayoutParams(fp);
    }

    /**
     * Applies the h* margins, then pins the close button to the card's top-right corner with
     * negative margins of half its size, so it straddles the corner.
     */
    private void layoutInterruptLandscape() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) interruptView.getLayoutParams();
        lp.topMargin = hMarginTop;
        lp.bottomMargin = hMarginBottom;
        lp.leftMargin = hMarginLeft;
        lp.rightMargin = hMarginRight;
        interruptView.setLayoutParams(lp);
        watchInterruptLayout();
        RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.addRule(RelativeLayout.ALIGN_RIGHT, interruptView.getId());
        fp.addRule(RelativeLayout.ALIGN_TOP, interruptView.getId());
        // getHeight and getWidth are 0 before the button has been laid out, in which case the
        // offsets are 0 and the button sits inside the corner.
        fp.topMargin = - interruptClose.getHeight() / 2;
        fp.rightMargin = - interruptClose.getWidth() / 2;
        interruptClose.setLayoutParams(fp);
    }

    /**
     * Adds the shared listener, which removes itself once it has measured a non-zero size.
     */
    private void watchInterruptLayout() {
        interruptContainer.getViewTreeObserver().addOnGlobalLayoutListener(interruptLayoutListener);
    }

    /**
     * Creates the page fragment, provides the video view sized to videoHeight, and routes each Cmd
     * from the page into playback setup.
     */
    private void initWebFragment() {
        AbsWebViewFragment webViewFragment = new AbsWebViewFragment();
        webViewFragment.setFlags(9480);
        webViewFragment.setUrl(pageUrl);
        webViewFragment.setViewName(viewName);
        webViewFragment.setParentViewName(parentViewName);
        webViewFragment.setReferer(referer);
        getSupportFragmentManager().beginTransaction().replace(R.id.webview_layout, webViewFragment, "webview_fragment").commit();
        setWebFragment(webViewFragment);
        // The fragment asks this provider for the video area view; its height is fixed at
        // videoHeight while the width fills the parent.
        getWebFragment().setViewProvider(new AbsFragment.ViewProvider() {
            @Override
            public View createView() {
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
                View view = LayoutInflater.from(VideoWebViewActivity.this).inflate(R.layout.layout_video_layout, null);
                view.setLayoutParams(lp);
                return view;
            }
        });
        // For the fullscreen_video template, once the page is ready, JavaScript pads the page body
        // by videoHeight converted to dp, so the content starts below the video.
        if ("fullscreen_video".equals(template)) {
            getWebFragment().setPageReadyListener(new AbsWebViewFragment.PageReadyListener() {
                @Override
                public void onPageReady() {
                    getWebFragment().loadUrl("javascript:document.body.style.paddingTop=\"" +
                            ScreenUtil.px2dp((Context) VideoWebViewActivity.this, (float) videoHeight) + "px\"; void 0");
                }
            });
            getWebFragment().setFullscreenVideo(true);
        } else {
            getWebFragment().setFullscreenVideo(false);
        }
        // Each Cmd from the page reconfigures playback. interrupt must be stored before setupPlayer,
        // which turns auto-play off when an interrupt exists.
        getWebFragment().setCmdListener(new AbsFragment.CmdListener() {
            @Override
            public void onCmd(Cmd cmd) {
                playUrl = cmd.playurl;
                m3u8Url = cmd.m3u8url;
                thumbUrl = cmd.thumburl;
                title = cmd.title;
                seekTime = cmd.seektime;
                duration = (int) cmd.duration;
                size = cmd.size;
                cmdAutoPlay = cmd.auto_play;
                mutePlay = cmd.mute_play;
                // A cached copy is used only when itemid and changetime are both present and the
                // cache confirms them. Otherwise itemId and parentId are cleared.
                itemId = null;
                parentId = null;
                if (!TextUtils.isEmpty(cmd.itemid) && !TextUtils.isEmpty(cmd.changetime)) {
                    boolean cached = CacheManager.getInstance().isCached(VideoWebViewActivity.this, cmd.itemid, cmd.changetime);
                    if (cached) {
                        itemId = cmd.itemid;
                        parentId = cmd.parentid;
                    }
                }
                // The readsense page loads first; setupPlayer may then load interrupt.web_url into
                // the same fragment.
                loadInterruptPage(cmd.readsense);
                // Registered again on each Cmd; ACTION_BATTERY_CHANGED is sticky, so the receiver
                // gets the current battery state soon after registering.
                registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                receiverRegistered = true;
                interrupt = cmd.interrupt;
                setupPlayer();
            }
        });
    }

    /**
     * Records the interrupt container size in dp for showInterrupt. With no interrupt, or while
     * either size is 0, it stays attached and tries again on the next layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener interruptLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (interrupt == null) return;
            // Pixels to dp, e.g. 720 px at density 2.0 gives 360.
            interruptWidth = (int) (interruptContainer.getWidth() / density);
            interruptHeight = (int) (interruptContainer.getHeight() / density);
            Logger2.debug("OnGlobalLayout " + interruptWidth + "x" + interruptHeight);
            if (interruptWidth == 0 || interruptHeight == 0) {
                return;
            }
            interruptContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    /**
     * 显示人脸引导，并暂停视频
     */
    private void openFaceGuide() {
        // faceGuideShowing blocks sensor rotation until closeFaceGuide clears it.
        faceGuideShowing = true;
        initFaceGuide();
        faceGuideView.setVisibility(View.VISIBLE);
        // The pause comes after 1000 ms. Closing the guide first cancels it in closeFaceGuide.
        handler.postDelayed(pauseRunnable, 1000);
    }

    /**
     * Pauses playback for openFaceGuide; a no-op when no player exists yet.
     */
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.setPlayState(false);
            }
        }
    };

    /**
     * 初始化人脸引导视图
     */
    private void initFaceGuide() {
        // Inflates and wires the guide once; later calls reuse the same view and its listeners.
        if (faceGuideView == null) {
            faceGuideView = faceGuideViewStub.inflate();
            faceGuideView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeFaceGuide();
                }
            });
            faceGuideView.findViewById(R.id.detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a detail page under the app's base URL, then closes the guide, which
                    // also resumes playback and asks for the camera.
                    IntentUtil.openUrl(AppUtils.getBaseUrl(VideoWebViewActivity.this) + "/v/push/d/jct3content/004415");
                    closeFaceGuide();
                }
            });
            ((CheckBox) faceGuideView.findViewById(R.id.notShow)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Stores the inverse of the box: checking "not show" saves false under
                    // show_face_guide.
                    PrefUtils.putBoolean(VideoWebViewActivity.this, "show_face_guide", !isChecked);
                }
            });
            // The permission hint is decided only at first inflation; later openings keep the
            // visibility set here.
            View permissionTv = faceGuideView.findViewById(R.id.permissionTv);
            // The hint is hidden when hasCameraPermission() returns true.
            boolean cameraPermitted = hasCameraPermission();
            if (cameraPermitted) {
                permissionTv.setVisibility(View.GONE);
            } else {
                permissionTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 关闭人脸引导，恢复视频播放并请求相机权限
     */
    private void closeFaceGuide() {
        // The pending pause is cancelled first, so a guide closed within 1000 ms cannot stop
        // playback that resumes below.
        handler.removeCallbacks(pauseRunnable);
        faceGuideShowing = false;
        if (player != null) {
            player.setPlayState(true);
        }
        faceGuideView.setVisibility(View.GONE);
        requestCameraPermission();
    }

    /**
     * Chooses the source URI, reuses the existing player when it already plays that URI, and
     * otherwise builds a new player fragment, restores a saved position, starts the tick loop and
     * wires playback callbacks.
     */
    private void setupPlayer() {
        // Example: playUrl empty and m3u8Url set gives HLS; when both are set, the MP4 URL wins.
        useHls = TextUtils.isEmpty(playUrl) && !TextUtils.isEmpty(m3u8Url);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("video_fragment");
        Uri uri;
        // The cached file is tried only when the Cmd named a confirmed cached item; if
        // CacheManager returns no file, the network URL is used.
        if (!TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(parentId)) {
            File file = CacheManager.getInstance().getCachedFile(this, itemId, parentId);
            if (file != null) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(useHls ? m3u8Url : playUrl);
            }
        } else {
            uri = Uri.parse(useHls ? m3u8Url : playUrl);
        }
        // A reused player only seeks and resumes unless the activity is paused; this early return
        // skips the saved-position lookup and starts no second tick loop.
        if (fragment != null) {
            player = (MediaPlayerFragment) fragment;
            if (uri.equals(player.getUri())) {
                player.seekTo2(seekTime * 1000);
                if (!paused)player.setPlayState(true);
                return;
            } else {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        // With an interrupt, auto-play is off here; loadInterruptPage's page-ready listener starts
        // playback instead when cmdAutoPlay is true.
        boolean autoPlay = cmdAutoPlay;
        if (interrupt!=null) {
            // Reset so the next page-ready of the interrupt page counts as the first one for this
            // source.
            interruptPageReady = false;
            loadInterruptPage(interrupt.web_url);
            autoPlay = false;
        }

        playUri = uri.toString();
        // Saved progress is used only when the Cmd gave no seek time. The stored ms value becomes
        // seconds, e.g. 125 400 gives 125; a value at or past duration restarts at 0, and a zero
        // duration always does.
        if (seekTime==0 && !TextUtils.isEmpty(playUri)) {
            HashMap<String, Double> videoPlayTimes = PrefsUtil.getVideoProgress(this);
            if (videoPlayTimes!=null && videoPlayTimes.get(playUri)!=null) {
                seekTime = (int) (videoPlayTimes.get(playUri) /1000.0);
            }
            if (seekTime>=duration) {
                seekTime = 0;
            }
        }
        player = MediaPlayerFragment.newInstance(mutePlay, autoPlay, seekTime, duration, size, title,
                uri.toString(), thumbUrl, false, -1, null);
        player.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        player.setFullScreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOrientation();
            }
        });
        // commitAllowingStateLoss does not throw if the activity's state was already saved when a
        // Cmd arrives.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.video_fragment, player, "video_fragment")
                .commitAllowingStateLoss();
        // Starts the tick loop 1000 ms after the new player is placed.
        handler.sendEmptyMessageDelayed(0, 1000);

        player.setPlaybackCallback(new AbsPlayerFragment.PlaybackCallback() {
            @Override
            public void onPlayPause(boolean play) {
                Logger2.info("VideoWebViewActivity", "playPauseClicked: play=" + play);
                if (play) {
                    startDetect();
                } else {
                    stopDetect();
                }
            }

            @Override
            public void onBuffering(boolean isBuffering) {
                buffering = isBuffering;
                Logger2.info("VideoWebViewActivity", "bufferUpdate: " + isBuffering);
            }

            // Stops detection and offers status 7 to the filter. Only MALFORMED, TIMED_OUT and, on
            // API 17 and later, UNSUPPORTED extras set playError; other errors leave any earlier
            // value in place.
            @Override
            public void onError(Exception e) {
                stopDetect();
                postFaceEvent(new DetectResult(7));
                if (e instanceof MediaPlayerFragment.PlayException) {
                    MediaPlayerFragment.PlayException ex = (MediaPlayerFragment.PlayException) e;
                    if (ex.extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                        playError = new UploadResult();
                        playError.errorcode = -101;
                        playError.errormsg = "MEDIA_ERROR_MALFORMED";
                    } else if (ex.extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                        playError = new UploadResult();
                        playError.errorcode = -1001;
                        playError.errormsg = "MEDIA_ERROR_TIMED_OUT";
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ex.extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                        playError = new UploadResult();
                        playError.errorcode = MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
                        playError.errormsg = "MEDIA_ERROR_UNSUPPORTED";
                    }
                }
            }

            @Override
            public void onEnded() {
                onInterruptFinished();

                String url = useHls ? m3u8Url : playUrl;
                String say_type = useHls ? "hls" : "mp4";
                getWebFragment().reportPlayEnd(url, say_type, String.valueOf(duration));
            }


            @Override
            public void onReady(long duration) {
                if (duration > 0 && !hasPlayTags()) {
                    int i = (int) (duration / 4000L);
                    playTags = new boolean[i];
                    Log.i("VideoWebViewActivity", "ready:    duration:" + duration + "   playTagNum:" + i);
                }
            }

            @Override
            public void onRetry() {
                startDetect();
            }

            @Override
            public void onContactService() {
                connectKefuWithError();
            }
        });
    }

    /**
     * Errors reported through the base activity use the same support path as the player's contact
     * button.
     */
    @Override
    protected void onVideoError(String msg) {
        connectKefuWithError();
    }

    /**
     * Sends the last recorded play error, tagged with the page and stream URL, as JSON; with no
     * error, msg is null and upload is false.
     */
    private void connectKefuWithError() {
        String msg = null;
        if (playError != null) {
            playError.uploadtype = "videoplayfailed";
            playError.pageurl = pageUrl;
            playError.url = useHls ? m3u8Url : playUrl;
            msg = new Gson().toJson(playError);
        }
        boolean upload = !TextUtils.isEmpty(msg);
        connectKefu(msg, upload, null);
    }

    /**
     * Hides the card, reuses or creates the tagged interrupt fragment, points it at the given URL
     * and wires its page-ready, close and title callbacks.
     */
    private void loadInterruptPage(String readsense) {
        interruptLayout.setVisibility(View.INVISIBLE);
        // The tagged fragment is reused, so repeated calls (readsense first, then
        // interrupt.web_url from setupPlayer) do not stack fragments.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("interrupt_fragment");
        if (fragment == null) {
            interruptFragment = new AbsWebViewFragment();
            // The flags value is passed through as given; its meaning belongs to
            // AbsWebViewFragment.
            interruptFragment.setFlags(2);
            getSupportFragmentManager().beginTransaction().add(R.id.interrupt_fragment, interruptFragment, "interrupt_fragment").commit();
        } else {
            interruptFragment = (AbsWebViewFragment) fragment;
        }
        interruptFragment.setUrl(readsense);
        interruptFragment.setPageReadyListener(new AbsWebViewFragment.PageReadyListener() {
            @Override
            public void onPageReady() {
                // interruptPageReady is reset only when a new source is set up, so only the first
                // page-ready after that can start the player.
                if (!interruptPageReady) {
                    if (cmdAutoPlay) {
                        player.startAutoPlay();
                    }
                    interruptPageReady = true;
                }
            }
        });
        interruptFragment.setFragmentCallback(new AbsFragment.FragmentCallback() {
            @Override
            public void onClose() {
                animateInterrupt(false);
                player.setPlayState(true);
            }

            @Override
            public void onTitleChanged(String title) {
                // The page's title is shown in the card's title view.
                interruptTitle.setText(title);
            }
        });
    }

    /**
     * Show: the card starts at 0.9 scale, fades in over 200 ms and springs to full size; the close
     * button appears when the X spring ends. Hide: the button goes at once, the card shrinks to
     * 0.2 while fading out over 200 ms, then becomes INVISIBLE.
     */
    private void animateInterrupt(boolean show) {
        Logger2.debug("showInterrupt:" + show);
        interruptShowing = show;
        if (interruptShowing) {
            // A hidden card is left at 0.2 scale, so the show path resets the starting scale each
            // time.
            interruptView.setScaleX(0.9f);
            interruptView.setScaleY(0.9f);
            interruptLayout.setVisibility(View.VISIBLE);
            interruptLayout.setAlpha(0f);
            // setListener(null) clears any listener left on the view's shared animator from an
            // earlier run.
            ViewCompat.animate(interruptLayout).alpha(1).setDuration(200).setListener(null).start();
            final SpringAnimation scaleX = new SpringAnimation(interruptView, DynamicAnimation.SCALE_X, 1);
            scaleX.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
            scaleX.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
            scaleX.start();
            final SpringAnimation scaleY = new SpringAnimation(interruptView, DynamicAnimation.SCALE_Y, 1);
            scaleY.getSpring().setStiffness(SpringForce.STIFFNESS_LOW);
            scaleY.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
            scaleY.start();
            scaleX.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                    interruptClose.setVisibility(View.VISIBLE);
                }
            });
        } else {
            interruptClose.setVisibility(View.GONE);
            ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(interruptView,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.2f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.2f));
            scaleDown.setDuration(200);
            scaleDown.setInterpolator(new AccelerateInterpolator());
            scaleDown.removeAllListeners();
            scaleDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    interruptLayout.setVisibility(View.INVISIBLE);
                }
            });
            ObjectAnimator alphaDown = ObjectAnimator.ofPropertyValuesHolder(interruptLayout, PropertyValuesHolder.ofFloat(View.ALPHA, 0));
            alphaDown.setDuration(200);
            alphaDown.removeAllListeners();
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleDown).with(alphaDown);
            animatorSet.start();
        }
    }

    /**
     * Records the user's choice so the sensor listener keeps it until the device turns to match.
     */
    private void toggleOrientation(){
        if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT) {
            userOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            userOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Back closes an open interrupt card first, then turns landscape to portrait, and only in
     * portrait leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (interruptShowing) {
            animateInterrupt(false);
            // The page is told to close before playback resumes, keeping page and video in step.
            interruptFragment.closeInterrupt();
            player.setPlayState(true);
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            userOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // finish saves the resume position for playUri before the activity goes away.
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Set while the activity is paused; a reused player is not restarted in that state.
     */
    private boolean paused;
    /**
     * Guards the interrupt page's one-time auto-play start; setupPlayer resets it for each new
     * source.
     */
    private boolean interruptPageReady;

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The sensor listens only while the activity is resumed. paused also decides whether
        // setupPlayer resumes a reused player.
        orientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        orientationListener.disable();
    }

    /**
     * Removing all handler messages stops the tick loop, pending pauses, tip hiding and any
     * delayed startDetect.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (receiverRegistered) {
            unregisterReceiver(batteryReceiver);
        }
        abandonFocus();
    }

    /**
     * Builds the study state: focus = normal-face frames / frames, presence = face frames /
     * frames, integrity = marked tags / all tags. Example: 9 counted frames (plus the initial 1)
     * with 6 normal gives focus 0.6; 12 of 15 tags gives integrity 0.8.
     */
    private UserFocusInfo computeIntegrity() {
        UserFocusInfo userFocusInfo = new UserFocusInfo();
        userFocusInfo.command = "post_study_state";
        userFocusInfo.switchon = detectEnabled;
        if (detectEnabled && totalFrameCount > 0) {
            userFocusInfo.focus = normalFaceCount*1f/totalFrameCount;
            userFocusInfo.userpresent = totalFaceCount*1f/totalFrameCount;
        } else {
            // With detection off, the ratios are 0 and reason carries detectState as text.
            userFocusInfo.reason = ""+detectState;
            userFocusInfo.focus = 0f;
            userFocusInfo.userpresent = 0f;
        }
        if (hasPlayTags()) {
            int playedTags = 0;
            for (boolean tag : playTags) {
                if (tag) {
                    playedTags++;
                }
            }
            Log.i("VideoWebViewActivity", "onDestroy: playedTags:" + playedTags + "     length" + playTags.length);
            userFocusInfo.integrity = playedTags * 1.0f / playTags.length;
        } else {
            userFocusInfo.integrity = 0.0f;
        }
        return userFocusInfo;
    }

    /**
     * Answers the support query with the current study state as JSON.
     */
    @Override
    public String onQueryCsMsg() {
        Log.i("VideoWebViewActivity", "onQueryCsMsg:         normalFaceCount:" + normalFaceCount
                + "        totalFaceCount:" + totalFaceCount + "        totalFrameCount:" + totalFrameCount);
        UserFocusInfo userFocusInfo = computeIntegrity();
        return new Gson().toJson(userFocusInfo, UserFocusInfo.class);
    }

    /**
     * showMascotTip checks tipCount > 4 before incrementing, so at most five tips show per
     * activity.
     */
    private int tipCount = 0;


    /**
     * An empty array counts as no tags, so a later onReady may create them again.
     */
    private boolean hasPlayTags() {
        return playTags != null && playTags.length > 0;
    }

    /**
     * Picks an image and a random line for the status code, shows the panel and hides it 3000 ms
     * later. Math.random() * length floors to a valid index 0..length-1. An unlisted code still
     * shows the panel with its previous image and text.
     */
    protected void showMascotTip(int result) {
        if (!animationEnabled)return;
        if (tipCount>4) {
            return;
        }
        tipCount++;
        switch (result){
            case 99:
                String[] back = getResources().getStringArray(R.array.ym_back);
                Glide.with(this).load(R.drawable.ym_kiss).into(mascot);
                tips.setText(back[(int) (Math.random() * back.length)]);
                break;
            case 2:
                String[] pon = getResources().getStringArray(R.array.ym_pose);
                Glide.with(this).asGif().load(R.drawable.ym_shy).into(mascot);
                tips.setText(pon[(int) (Math.random() * pon.length)]);
                break;
            case 4:
                String[] loose = getResources().getStringArray(R.array.ym_reversal);
                Glide.with(this).asGif().load(R.drawable.ym_shy).into(mascot);
                tips.setText(loose[(int) (Math.random() * loose.length)]);
                vibrator();
                break;
            case 5:
                String[] unkonwn = getResources().getStringArray(R.array.ym_disappear);
                Glide.with(this).load(R.drawable.ym_shy).into(mascot);
                tips.setText(unkonwn[(int) (Math.random() * unkonwn.length)]);
                break;
            case 3:
                Glide.with(this).asGif().load(R.drawable.ym_shy).into(mascot);
                tips.setText("嘿嘿，又被我抓到偷懒了吧");
                break;
            case 0:
                String[] good = getResources().getStringArray(R.array.ym_good);
                int[] mascots = {R.drawable.ym_headphone, R.drawable.ym_candy, R.drawable.ym_kiss};
                int m = (int) (Math.random() * mascots.length);
                Glide.with(this).asGif().load(mascots[m]).into(mascot);
                tips.setText(good[(int) (Math.random() * good.length)]);
                break;
            case 1:
                String[] distance = getResources().getStringArray(R.array.ym_distance);
                Glide.with(this).asGif().load(R.drawable.ym_shy).into(mascot);
                tips.setText(distance[(int) (Math.random() * distance.length)]);
                break;
            case 6:
                String[] buffering = getResources().getStringArray(R.array.ym_buffering);
                Glide.with(this).load(R.drawable.ym_shy).into(mascot);
                tips.setText(buffering[(int) (Math.random() * buffering.length)]);
                break;
            case 7:
                String msg;
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    msg = "你好像没有打开网络呀";
                } else {
                    msg = "点击视频下方的播放不了，让我帮你看看啥问题";
                }
                Glide.with(this).asGif().load(R.drawable.ym_doubt).into(mascot);
                tips.setText(msg);
                break;
            case 101:
                String[] start = getResources().getStringArray(R.array.ym_welcome);
                Glide.with(this).load(R.drawable.ym_kiss).into(mascot);
                tips.setText(start[(int) (Math.random() * start.length)]);
                break;
            case 102:
                String[] end = getResources().getStringArray(R.array.ym_end);
                Glide.with(this).load(R.drawable.ym_bye).into(mascot);
                tips.setText(end[(int) (Math.random() * end.length)]);
                break;
        }

        animate.setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the 3000 ms timer, so a new tip is not cut
        // short by an earlier one.
        handler.removeCallbacks(hideAnimateRunnable);
        handler.postDelayed(hideAnimateRunnable, 3000);
    }

    Runnable hideAnimateRunnable = new Runnable() {
        @Override
        public void run() {
            animate.setVisibility(View.GONE);
        }
    };


    /**
     * Skipped once tips are turned off; cameraRequested is set before the permission request
     * starts.
     */
    private void requestCameraPermission() {
        if (!animationEnabled)return;
        cameraRequested = true;
        PermissionUtils.requestPermissions(this, new PermissionUtils.PermissionGrantedAction() {
            @Override
            public void action() {
                // Once the permission is granted, the welcome tip shows, then startDetect runs
                // 5000 ms later.
                showMascotTip(101);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDetect();
                    }
                }, 5000);
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * Called when playback ends: shows the farewell tip and stops detection.
     */
    private void onInterruptFinished() {
        showMascotTip(102);
        stopDetect();
    }

    /**
     * Returns before counting when the base activity has no faceFilter.
     */
    @Override
    protected void onFaceResult(DetectResult result, boolean checkBright) {
        if (faceFilter == null) return;
        // While buffering, any result.status other than 7 becomes 6. Since 6 is outside the counted
        // range 0–5, buffering frames add nothing. Values below 5 count as a face present, and 0
        // as a normal face.
        if (result.status != 7 && buffering) {
            result.status = 6;
        }
        if (result.status <= 5 && result.status >= 0) {
            totalFrameCount += 1;
            if (result.status < 5) {
                totalFaceCount += 1;
            }
            if (result.status == 0) {
                normalFaceCount += 1;
            }
        }
        // The brightness override comes after counting, so a frame's original status is what is
        // counted while status 4 is what is posted.
        if (checkBright) {
            result.status = 4;
        }
        postFaceEvent(result);
    }

    /**
     * Only results the filter accepts are posted; handleYmEvent receives them on the main thread.
     */
    protected void postFaceEvent(DetectResult result) {
        if (faceFilter.filter(result)){
            EventBus.getDefault().post(result);
        }
    }

    /**
     * Highest battery temperature reading seen, starting at 0; the receiver gates the face guide
     * on it.
     */
    private int maxTemperature;
    private boolean temperatureChecked = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleYmEvent(DetectResult result) {
        Logger2.info("VideoWebViewActivity", "handleYmEvent: " + result);
        handleFaceEvent(result);
    }

    /**
     * Tips show only for results arriving while the video plays; showMascotTip then applies its
     * own limits.
     */
    private void handleFaceEvent(DetectResult result) {
        // Tips are shown only while player.isPlaying2() is true.
        if (player==null || !player.isPlaying2())return;
        showMascotTip(result.status);
        Logger2.info("VideoWebViewActivity", "faceChanged: " + result.status);
    }

    /**
     * Each battery update raises maxTemperature. Example: a missing extra reads as the default
     * 4001, which fails the < 4000 check, so nothing is shown and detectState becomes
     * STATE_WAITING.
     */
    protected BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int mCurrentTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 4001);
                if (mCurrentTemperature > maxTemperature) {
                    maxTemperature = mCurrentTemperature;
                }
                // The guide or camera request runs at most once. Broadcasts before that first
                // pass set detectState to STATE_WAITING.
                if (maxTemperature < 4000 && !temperatureChecked) {
                    temperatureChecked = true;
                    // showFaceGuide comes from the base activity: true opens the guide, which asks
                    // for the camera when closed; false asks for the camera directly.
                    if (showFaceGuide) {
                        openFaceGuide();
                    } else {
                        requestCameraPermission();
                    }
                } else if (!temperatureChecked) {
                    detectState = STATE_WAITING;
                }
            }
        }
    };

    /**
     * Confirming turns off tips, detection and the camera request for this activity, marks
     * detection disabled and stops it; Cancel has no action.
     */
    private void showAnimationOffDialog() {
        showDialog("提示", "本视频不再显示动画?", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationEnabled = false;
                detectEnabled = false;
                detectState = STATE_DISABLED;
                stopDetect();
            }
        }, "取消", null);
    }

    /**
     * The position in ms is stored under playUri after super.finish; setupPlayer later reads it
     * back divided by 1000.
     */
    @Override
    public void finish() {
        super.finish();
        // The position is saved under playUri so setupPlayer can resume from it next time.
        if (!TextUtils.isEmpty(playUri)){
            HashMap<String, Double> videoPlayTimes = PrefsUtil.getVideoProgress(this);
            if (videoPlayTimes==null)videoPlayTimes = new HashMap<>();
            videoPlayTimes.put(playUri, new Double(player.getCurrentPosition2()));
            PrefsUtil.setVideoProgress(this, videoPlayTimes);
        }
    }

}
