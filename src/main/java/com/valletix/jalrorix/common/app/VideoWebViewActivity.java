/*
 * Shows a web page fragment below a video area whose height is the screen width divided by a
 * template ratio. When the base class delivers play info through onSetPlayInfo, a player fragment
 * is created in that area, or kept if it already plays the same URI, and a report of play state to
 * the web fragment repeats every 10 seconds. An orientation sensor listener, enabled only between
 * onResume and onPause, rotates the screen. The locked flag, set by rotate and onBackPressed,
 * stops the sensor from undoing a manual rotation. In landscape the video fills the window and the
 * page and back button are hidden.
 */
package com.valletix.jalrorix.common.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer.lib.AbsPlayerFragment;
import com.google.android.exoplayer.lib.ExoPlayerFragment;
import com.google.android.exoplayer.lib.MediaPlayerFragment;
import com.valletix.jalrorix.R;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.Logger2;

public class VideoWebViewActivity extends AbsWebViewActivity {

    /**
     * Degrees of tolerance on each side of the angles the orientation listener matches.
     */
    private static final int THRESHOLD = 30;
    public static final String ARG_TEMPLATE_RATIO = "template_ratio";


    private boolean autoPlay;
    private int seektime;
    private String m3u8url;
    private String playUrl;
    private String title;
    private String thumburl;
    private AudioManager mAm;
    /**
     * -1 lets the sensor choose freely. 0, set when leaving portrait by hand, blocks sensor
     * requests for either portrait. 1, set when forcing portrait, blocks sensor requests for
     * either landscape. Any orientation the sensor does apply resets the flag to -1.
     */
    private int locked = -1;
    OrientationEventListener orientationEventListener;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d("AbsWebViewActivity", "audio focus change: " + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                abandonFocus();
            }
        }
    };

    private boolean requestFocus() {
        int result = mAm.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.i("AbsWebViewActivity", "requestFocus:" + result);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private int abandonFocus() {
        int result = mAm.abandonAudioFocus(audioFocusChangeListener);
        Log.i("AbsWebViewActivity", "abandonFocus:" + result);
        return result;
    }


    /**
     * Same reaction as in the plain player: only once a player fragment exists, it calls c() and
     * shows an informational dialog.
     */
    @Override
    protected void networkChanged(int type) {
        // 0: the connection has switched to a mobile network
        if (type == 0 && fragment != null) {
            fragment.c();
            new AlertDialog.Builder(this).setMessage("已切换到移动网络，如继续播放视频，请留意网络流量费用").setPositiveButton("知道了", null).create().show();
        }
    }

    private FrameLayout videoLayout;
    private FrameLayout webviewLayout;
    private AbsPlayerFragment fragment;
    private boolean isHls;
    private View backView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat the tint manager's status bar tint is turned off; on Lollipop and later the
        // status bar is made transparent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tintManager.setStatusBarTintEnabled(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Angle bands: 60–120 gives reverse landscape, 240–300 landscape, 150–210 reverse
        // portrait, and ≤30 or ≥330 portrait. Other angles, such as 45 or 130, request nothing.
        // Example: 100 with locked 0 requests reverse landscape and resets the flag. Nothing
        // rotates before a player fragment exists.
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // -1 is the listener's unknown-orientation value, reported for instance when the
                // device lies flat, so it is only logged.
                if (orientation == -1) {
                    Logger2.debug("orientation:" + orientation);
                } else if (fragment != null) {
                    if (orientation >= 60 && orientation <= (90 + THRESHOLD)) {
                        if (locked != 1) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            locked = -1;
                        }
                    } else if (orientation >= (270 - THRESHOLD) && orientation <= (270 + THRESHOLD)) {
                        if (locked != 1) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            locked = -1;
                        }
                    } else if (orientation < (360 - THRESHOLD) && orientation > THRESHOLD) {
                        // Inside the 30–330 range only the band around 180 acts; the gaps between
                        // bands leave the current orientation alone.
                        if (orientation >= (180 - THRESHOLD) && orientation <= (180 + THRESHOLD)) {
                            if (locked != 0) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                locked = -1;
                            }
                        }
                    } else {
                        if (locked != 0) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            locked = -1;
                        }
                    }
                }
            }
        };
        requestFocus();
        Intent intent = getIntent();
        String uriStr = intent.getStringExtra("uploadUrl");
        String viewName = intent.getStringExtra("view_name");
        String parentViewId = intent.getStringExtra("parent_view_name");
        // A missing extra reads as 0 and falls back to 4/2.25 ≈ 1.778, that is 16:9.
        float templateRatio = intent.getFloatExtra(ARG_TEMPLATE_RATIO, 0);
        templateRatio = templateRatio == 0 ? (float) (4f / 2.25) : templateRatio;

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Empty strings replace null so setPageParams always receives values.
        if (viewName == null) viewName = "";
        if (parentViewId == null) parentViewId = "";

        setContentView(R.layout.activity_video_webview);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        webviewLayout = (FrameLayout) findViewById(R.id.webview_layout);
        backView = findViewById(R.id.back_btn);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Example: with a 1080-pixel-wide display and the default ratio, 1080 / 1.7778 = 607.5,
        // which truncates to 607. The value is kept so portrait can restore this height after
        // landscape.
        videoHeight = (int) (point.x / templateRatio);
        ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
        params.height = (int) videoHeight;
        videoLayout.setLayoutParams(params);
        // A tagged fragment that survived recreation is reused, so a second web view is not added
        // on top.
        Fragment webViewFragment = getSupportFragmentManager().findFragmentByTag("webview_fragment");
        if (webViewFragment == null) {
            webViewFragment = new WebViewFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.webview_layout, webViewFragment, "webview_fragment").commit();
        }
        setFragment((WebViewFragment) webViewFragment);
        getFragment().setPageParams(uriStr, viewName, parentViewId);
    }

    private int videoHeight;

    private void updateStatusBar(boolean fullscreen) {

    }

    /**
     * Portrait restores the stored video height, shows the page and back button, and passes false
     * to the player's a(boolean). Any other orientation passes true, hides both and stretches the
     * video area to MATCH_PARENT.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("AbsWebViewActivity", "onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            webviewLayout.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
            if (fragment != null) fragment.a(false);
            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            params.height = (int) videoHeight;
            videoLayout.setLayoutParams(params);
            updateStatusBar(false);
        } else {
            if (fragment != null) fragment.a(true);
            webviewLayout.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayout.setLayoutParams(params);
            updateStatusBar(true);
        }
    }

    /**
     * The values are stored in fields because initVideoFragment may run later, from the dialog
     * button, and reads them from there. Only Wi-Fi is checked here, not whether any network is
     * available.
     */
    @Override
    protected void onSetPlayInfo(String type, String playUrl, String m3u8url, String thumbUrl, String title, int seekTime, boolean autoplay) {
        this.playUrl = playUrl;
        this.m3u8url = m3u8url;
        this.thumburl = thumbUrl;
        this.title = title;
        this.seektime = seekTime;
        this.autoPlay = autoplay;

        if (CommonUtils.isWifi(this)) {
            initVideoFragment();
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("您当前正在使用移动网络，视频将消耗流量进行播放，要继续吗？");
            dialog.setCancelable(false);
            dialog.setPositiveButton("继续",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            initVideoFragment();
                        }
                    });
            dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.create().show();
        }
    }

    private void initVideoFragment() {
        // A non-empty m3u8url selects HLS. On API 15 and below playUrl is always used, even when
        // HLS is set.
        isHls = !TextUtils.isEmpty(m3u8url);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("video_fragment");
        // If the existing fragment's d() equals the URI that would be played now, it is kept and
        // nothing is rebuilt or rescheduled. Otherwise it is removed before a new one is created.
        if (fragment != null) {
            this.fragment = (AbsPlayerFragment) fragment;
            Uri uri;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (isHls) uri = Uri.parse(m3u8url);
                else uri = Uri.parse(playUrl);

            } else {
                uri = Uri.parse(playUrl);
            }
            if (uri.equals(this.fragment.d())) {
                return;
            } else {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }

        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (isHls) uri = Uri.parse(m3u8url);
            else uri = Uri.parse(playUrl);
            String ua = getUserAgent();
            this.fragment = ExoPlayerFragment.a(autoPlay, isHls, seektime, title, ua, uri, thumburl);
        } else {
            uri = Uri.parse(playUrl);
            this.fragment = MediaPlayerFragment.a(autoPlay, seektime, title, uri, thumburl);
        }
        this.fragment.a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The second listener lets the player request a rotation, which goes through rotate so the
        // sensor lock is set.
        this.fragment.b(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     rotate();
                                                 }
                                             }
        );
        getSupportFragmentManager().beginTransaction().replace(R.id.video_fragment, this.fragment, "video_fragment").commit();
        // Pending reports are cleared before posting, so repeated calls never start a second
        // reporting chain; the first report comes 10,000 ms after start.
        videoLayout.removeCallbacks(notifyRunnable);
        videoLayout.postDelayed(notifyRunnable, 10000);
    }

    /**
     * Reposts itself every 10,000 ms. It stops when the fragment is null or the activity is
     * finishing, and onDestroy also removes it. Each report sends the fragment's d() as a string,
     * "hls" or "mp4", b() as the duration, and "success" or "failed" from a().
     */
    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (fragment == null || isFinishing()) return;
            String uri = fragment.d().toString();
            String type = isHls ? "hls" : "mp4";
            String state = fragment.a() ? "success" : "failed";
            String duration = String.valueOf(fragment.b());
            getFragment().reportPlayState(uri, type, duration, state);
            videoLayout.postDelayed(notifyRunnable, 10000);
        }
    };

    /**
     * Sets locked before requesting the new orientation, so the next sensor reading, still near
     * the old angle, does not turn the screen straight back.
     */
    private void rotate() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            locked = 0;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            locked = 1;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving, and locked 1 keeps the sensor
        // from rotating back until the device is actually held upright.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            locked = 1;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor listener runs only while the activity is in the foreground and is disabled
        // again in onPause.
        orientationEventListener.enable();
    }


    @Override
    protected void onPause() {
        super.onPause();
        orientationEventListener.disable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reporting loop so it does not run against a destroyed activity.
        videoLayout.removeCallbacks(notifyRunnable);
        abandonFocus();
    }
}
