/*
 * Plays one video, taken from the launch intent's data URI, in a player fragment that fills the
 * activity's content area. onCreate keeps the screen on, requests music audio focus and installs
 * an empty result intent. It then chooses a path: file URIs start at once, network URIs start on
 * Wi-Fi or after the user confirms on another network, and with no network the result is marked
 * "failed" and the only choice is to leave. Later steps fill that same result intent: the dialog
 * buttons do, and so does onBackPressed, which reads state and duration from the fragment.
 * onDestroy gives audio focus back.
 */
package com.valletix.jalrorix.common.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.exoplayer.lib.AbsPlayerFragment;
import com.google.android.exoplayer.lib.ExoPlayerFragment;
import com.google.android.exoplayer.lib.MediaPlayerFragment;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;

import java.io.File;

public class VideoPlayerActivity extends AbsActivity {
    private static final String TAG = "VideoPlayerActivity";
    public static final String IS_HLS = "is_hls";
    public static final String TITLE = "title";
    public static final String SEEK_TIME = "seek_time";
    public static final String AUTO_PLAY = "auto_play";
    public static final String RESULT_STATE = "result";
    public static final String RESULT_DURATION = "duration";
    public static final String UA = "ua";

    public static void openLocalVideo(Context ctx, String filename) {
        File file = FileUtils.getVideoFile(ctx, filename);
        Intent intent = new Intent(ctx, VideoPlayerActivity.class).setData(Uri.fromFile(file)).putExtra(TITLE, "视频秀预览");
        ctx.startActivity(intent);
    }

    private AudioManager mAm;
    private AbsPlayerFragment fragment;
    private Intent resultIntent;
    /**
     * Only a permanent loss gives focus up; every other focus change is just logged.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "audio focus change: "+focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                abandonFocus();
            }
        }
    };
    /**
     * Returns whether focus was granted, but onCreate ignores the value, so playback starts either
     * way.
     */
    private boolean requestFocus() {
        int result = mAm.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.i(TAG, "requestFocus:"+result);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
    private int abandonFocus() {
        int result = mAm.abandonAudioFocus(audioFocusChangeListener);
        Log.i(TAG, "abandonFocus:"+result);
        return result;
    }



    /**
     * Acts only after initFragment has set the fragment; before that a network change does nothing
     * here.
     */
    @Override
    protected void networkChanged(int type) {
        // 0: the connection has switched to a mobile network
        if (type == 0 && fragment != null) {
            fragment.c();
            new AlertDialog.Builder(this).setMessage("已切换到移动网络，如继续播放视频，请留意网络流量费用").setPositiveButton("知道了", null).create().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (tintManager != null) tintManager.setStatusBarTintEnabled(false);
        // Keeps the display awake for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        requestFocus();
        // Created and set as the result before any branch runs, so every exit path writes its
        // extras into this one object.
        resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);

        // 无网络时不播放
        Uri dataUri = getIntent().getData();
        // Local files need no connection, so they bypass both the availability and the Wi-Fi
        // checks.
        if (dataUri != null && "file".equals(dataUri.getScheme())) {
            initFragment();
        } else if (CommonUtils.isNetworkAvailable(this)) {
            // 非wifi环境下给用户提示
            if (CommonUtils.isWifi(this)) {
                initFragment();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("您当前正在使用移动网络，视频将消耗流量进行播放，要继续播放吗？");
                // The dialog cannot be cancelled, so the user must choose a button; dismissing it
                // any other way would leave an empty screen.
                dialog.setCancelable(false);
                dialog.setPositiveButton("继续",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                initFragment();
                            }
                        });
                dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultIntent.putExtra(RESULT_STATE, "failed");
                        finish();
                    }
                });
                dialog.create().show();
            }
        } else {
            // "failed" is recorded before the dialog appears because its only button finishes the
            // activity.
            resultIntent.putExtra(RESULT_STATE, "failed");
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("当前无网络，请检查网络连接");
            dialog.setCancelable(false);
            dialog.setPositiveButton("退出",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            dialog.create().show();
        }
    }

    private void initFragment() {
        Intent intent = getIntent();
        Uri dsUri = intent.getData();
        boolean isHls = intent.getBooleanExtra(IS_HLS, false);
        boolean autoPlay = intent.getBooleanExtra(AUTO_PLAY, false);
        int seekTime = intent.getIntExtra(SEEK_TIME, 0);
        String title = intent.getStringExtra(TITLE);
        String ua = intent.getStringExtra(UA);
        // After recreation the fragment manager already holds the tagged fragment, so it is reused
        // rather than built again; the close listener is still attached in both cases.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("video_fragment");
        if (fragment == null) {
            // On API 16 and above, ExoPlayerFragment is used and receives the HLS flag and user
            // agent. On API 15 and below, MediaPlayerFragment gets neither, so an HLS request is
            // passed only the URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                fragment = ExoPlayerFragment.a(autoPlay, isHls, seekTime, title, ua, dsUri, null);
            else
                fragment = MediaPlayerFragment.a(autoPlay, seekTime, title, dsUri, null);
        }
        // Assumes both factories return an AbsPlayerFragment.
        this.fragment = (AbsPlayerFragment) fragment;
        this.fragment.a(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Replacing into android.R.id.content lets the fragment fill the window without a layout
        // file.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "video_fragment").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is still null while a dialog waits for an answer, so these calls are
        // skipped until playback has been set up.
        if (fragment != null) {
            fragment.a(true);
            fragment.a(8);
        }
    }

    @Override
    public void onBackPressed() {
        // The state is "success" or "failed" depending on the fragment's a(), and the duration is
        // b() as a string; both are written before super finishes the activity.
        resultIntent.putExtra(RESULT_STATE, fragment.a() ? "success" : "failed");
        resultIntent.putExtra(RESULT_DURATION, String.valueOf(fragment.b()));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        abandonFocus();
    }
}
