/*
 * Hosts a web page in an AbsWebViewFragment and plays the audio that page names, with a rotating
 * cover, a blurred background, a play button and a seek bar scaled 0 to 1000. Playback starts when
 * the fragment's command callback delivers a new playurl: startPlayback sets the title, loads the
 * cover, hands the URL to the inherited getExoUtil() helper, starts LockScreenService and
 * registers the control receiver once. The inherited player hooks feed playUpdate and
 * playStateChange, which mirror progress and state to the views, the playback notification and
 * EventBus. audioPlayEvent answers EventBus requests, and onDestroy cancels the notification,
 * unregisters the receiver and stops the service.
 */
package com.valletix.jalrorix.web;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.exoplayer2.Player;
import com.valletix.jalrorix.R;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.commonlib.lockscreen.AudioEvent;
import com.jalrorix.commonlib.lockscreen.LockScreenService;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.receiver.PlaybackNotification;
import com.jalrorix.commonlib.receiver.PlaybackControlReceiver;
import com.jalrorix.commonlib.view.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于播放音频的WebView页面
 */
@Route(path = "/jalrorix/openAudioWebView")
public class AudioWebViewActivity extends WebJsBridgeActivity implements View.OnClickListener {
    ImageView bgImage;
    TextView titleView;
    CircleImageView circleImage;
    private View statusBarLayout;
    private ImageView backButton;
    ImageButton playButton;
    TextView currentTimeView2;
    SeekBar seekBar2;
    TextView durationView2;

    private Intent serviceIntent;

    private String url;
    private String viewName;
    private String parentViewName;
    private String referer;
    private Bitmap coverBitmap2;
    private String audioTitle;
    private String currentTimeText2;
    private String durationText;

    /**
     * Reused for every progress tick instead of a new event per update, and created on the first
     * playUpdate.
     */
    private AudioEvent lockScreenEvent2;
    private PlaybackControlReceiver controlReceiver;
    private boolean playing;
    /**
     * Last player state from playStateChange, compared with Player.STATE_* constants in onClick to
     * choose between toggling and replaying.
     */
    private int playState2;
    /**
     * True while the user drags the seek bar, so playUpdate does not move the thumb under the
     * finger.
     */
    private boolean seeking;
    private long lastSeekTime2;

    /**
     * Wall-clock time of the last accepted play-button tap, used for the 400 ms debounce in
     * onClick.
     */
    private long lastClickTime2;
    /**
     * URL of the audio now loaded; a command carrying the same URL is ignored, so a page that
     * sends it again does not restart playback.
     */
    private String playUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Between KitKat and Lollipop the status bar can only be made translucent; from Lollipop
        // on, content is laid out under the bar and the bar is made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_audio_webview);

        findViews();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The placeholder row takes the status bar's height so the title row sits below the
            // bar that content now draws under.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarLayout.getLayoutParams();
            params.height = AppUtils.getStatusBarHeight(this);
        }
        titleView.setTextColor(Color.WHITE);
        backButton.setImageResource(R.drawable.ic_arrow_back_white);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        viewName = intent.getStringExtra("view_name");
        parentViewName = intent.getStringExtra("parent_view_name");
        referer = intent.getStringExtra("referer");
        // Default cover until a remote one loads, so notifications and lock-screen events have a
        // bitmap before any remote cover arrives.
        coverBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.default_cover);

        AbsWebViewFragment wvFragment = new AbsWebViewFragment();
        wvFragment.setWebViewType(2);
        wvFragment.setUrl(url);
        wvFragment.setViewName(viewName);
        wvFragment.setParentViewName(parentViewName);
        wvFragment.setReferer(referer);
        setWebViewFragment(wvFragment);
        wvFragment.setCmdCallback(new AbsFragment.CmdCallback() {
            @Override
            public void onCmd(Cmd cmd) {
                // Only a non-null URL that differs from the current one starts playback; the
                // button shows the play icon until playStateChange reports playing. The seek
                // listener is attached only here, so drags before any audio arrives do not seek,
                // and the maximum of 1000 matches the thousandths computed in playUpdate.
                if (cmd.playurl != null && !cmd.playurl.equals(playUrl)) {
                    playUrl = cmd.playurl;
                    playButton.setImageResource(R.drawable.ic_audio_play);
                    startPlayback(cmd.thumburl, cmd.title, cmd.auto_play);
                    seekBar2.setMax(1000);
                    seekBar2.setOnSeekBarChangeListener(seekBarListener2);
                }
            }
        });
        // Replacing under one tag keeps a single web fragment in webview_layout.
        getSupportFragmentManager().beginTransaction().replace(R.id.webview_layout, wvFragment, "webview_fragment").commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("AbsPlayActivity", "onNewIntent");
        super.onNewIntent(intent);
        // The existing fragment receives the new extras without being replaced, and playUrl stays
        // as it was.
        setIntent(intent);
        url = intent.getStringExtra("url");
        viewName = intent.getStringExtra("view_name");
        parentViewName = intent.getStringExtra("parent_view_name");
        referer = intent.getStringExtra("referer");

        getWebViewFragment().setUrl(url);
        getWebViewFragment().setViewName(viewName);
        getWebViewFragment().setParentViewName(parentViewName);
        getWebViewFragment().setReferer(referer);
    }

    private void findViews() {
        bgImage = (ImageView) this.findViewById(R.id.bgImg);
        titleView = (TextView) this.findViewById(R.id.title);
        backButton = (ImageView) this.findViewById(R.id.back);
        statusBarLayout = this.findViewById(R.id.status_bar_layout);
        circleImage = (CircleImageView) this.findViewById(R.id.circleImg);

        playButton = (ImageButton) this.findViewById(R.id.simplePause);
        currentTimeView2 = (TextView) this.findViewById(R.id.audio_current);
        seekBar2 = (SeekBar) this.findViewById(R.id.mSeekBar);
        durationView2 = (TextView) this.findViewById(R.id.audio_duration);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.simplePause) {
            long time = System.currentTimeMillis();
            // Taps less than 400 ms apart are rejected with a toast, and a rejected tap does not
            // move lastClickTime2: with taps at 1000, 1300 and 1450 ms, the second is dropped and
            // the third is accepted, 450 ms after the first.
            if (time - lastClickTime2 < 400) {
                toast("请勿频繁操作");
                return;
            }
            lastClickTime2 = time;
            // READY toggles through the inherited playPause; ENDED or IDLE plays playUrl again
            // with autoplay; a tap in any other state, such as buffering, does nothing.
            if (playState2 == Player.STATE_READY) {
                playPause();
            } else if (playState2 == Player.STATE_ENDED || playState2 == Player.STATE_IDLE) {
                playUri(true);
            }
        }
    }

    @Override
    public void playUpdate(long currentPosition, long bufferedPosition, long duration) {
        // Both bars are in thousandths of the duration: at 30000 ms of 120000 ms, progress is 1000
        // * 30000 / 120000 = 250, multiplied in long before the int cast. An unknown or zero
        // duration gives 0.
        int progress = duration <= 0 ? 0 : (int) ((1000 * currentPosition) / duration);
        int secondaryProgress = duration > 0 ? (int) ((1000 * bufferedPosition) / duration) : 0;
        seekBar2.setSecondaryProgress(secondaryProgress);
        if (lockScreenEvent2 == null) {
            lockScreenEvent2 = new AudioEvent(10, 1001);
        }
        // The same event object is posted on each tick with fresh progress and time strings, and
        // the strings are also cached so audioPlayEvent can replay them later.
        lockScreenEvent2.progress = progress;
        lockScreenEvent2.currentTime = AppUtils.formatTime((int) currentPosition);
        lockScreenEvent2.totalTime = AppUtils.formatTime((int) duration);
        EventBus.getDefault().post(lockScreenEvent2);
        currentTimeView2.setText(lockScreenEvent2.currentTime);
        durationView2.setText(lockScreenEvent2.totalTime);
        if (!seeking) {
            seekBar2.setProgress(progress);
        }
        currentTimeText2 = lockScreenEvent2.currentTime;
        durationText = lockScreenEvent2.totalTime;
    }

    @Override
    public void playStateChange(boolean play, int playState) {
        super.playStateChange(play, playState);
        this.playState2 = playState;
        // Only STATE_READY with play set counts as playing. Every other combination shows the
        // play icon and pauses the cover rotation.
        if (playState == Player.STATE_READY && play) {
            playing = true;
            playButton.setImageResource(R.drawable.ic_audio_pause);
            showPlaying();
        } else {
            playing = false;
            playButton.setImageResource(R.drawable.ic_audio_play);
            showPaused();
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener2 = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Cleared before the throttle check, so playUpdate moves the thumb again even when
            // this seek is dropped.
            seeking = false;
            long current = SystemClock.elapsedRealtime();
            // A release within 100 ms of the last accepted seek is dropped. The target is duration
            // * progress / 1000, so progress 250 on a 120000 ms track seeks to 30000 ms.
            if (current - lastSeekTime2 > 100) {
                lastSeekTime2 = current;
                long seekTo = getExoUtil().getPlayer().getDuration() * seekBar.getProgress() / 1000;
                getExoUtil().seekTo(seekTo);
            }
        }
    };
    private void startPlayback(String imageUrl, String title, boolean autoPlay) {
        audioTitle = title;
        titleView.setText(title);
        loadCover(imageUrl);
        playUri(autoPlay);

        // Records this page as the one playing, using the same 1001 id that every AudioEvent in
        // this activity carries.
        PrefUtils.setPlayingPage(this, 1001);

        // Each new play URL builds a fresh intent and starts the service again; onDestroy stops it
        // using the last intent.
        serviceIntent = new Intent(this, LockScreenService.class);
        startService(serviceIntent);

        IntentFilter filter = new IntentFilter();
        filter.addAction("play_pause");
        filter.addAction("previous");
        filter.addAction("next");
        filter.addAction("clear");
        // Registered only on the first playback; later URLs reuse the same receiver, and onDestroy
        // unregisters it only if it was created.
        if (controlReceiver == null) {
            controlReceiver = new PlaybackControlReceiver();
            registerReceiver(controlReceiver, filter);
        }
    }

    private void playUri(boolean autoPlay) {
        getExoUtil().play(Uri.parse(playUrl), autoPlay);
    }

    private void loadCover(String imgUrl) {
        // An empty URL keeps the current cover and background.
        if (!TextUtils.isEmpty(imgUrl)) {
            com.bumptech.glide.Glide.with(this).asBitmap().
                    load(AppUtils.formatUrl(imgUrl)).
                    apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).error(R.drawable.default_cover))
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            showCover(resource, transition);
                        }

                        public void showCover(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            // Kept so later notifications and the EventBus replay use the loaded
                            // cover; the notification is shown again at once with the current
                            // playing flag.
                            coverBitmap2 = resource;
                            PlaybackNotification.show(AudioWebViewActivity.this, playing, false, false, coverBitmap2, audioTitle);
                            circleImage.setImageBitmap(resource);
                            Bitmap bg = ImageUtils.blurBitmap(resource, 4, 4f, 0x80333333);
                            bgImage.setImageBitmap(bg);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // errorDrawable is the default_cover given through
                            // RequestOptions.error. It is blurred into the background only when it
                            // is backed by a bitmap, and coverBitmap2 keeps its earlier value.
                            circleImage.setImageDrawable(errorDrawable);
                            if (errorDrawable instanceof BitmapDrawable) {
                                BitmapDrawable drawable = (BitmapDrawable) errorDrawable;
                                if (drawable.getBitmap() != null) {
                                    Bitmap bg = ImageUtils.blurBitmap(drawable.getBitmap(), 4, 4f, 0x80333333);
                                    bgImage.setImageBitmap(bg);
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Called from playStateChange when playback starts; starts the cover rotation, posts the
     * playing-state event and shows the notification with the play flag set.
     */
    public void showPlaying() {
        circleImage.startRotation();
        EventBus.getDefault().post(new AudioEvent(3, 1001));
        PlaybackNotification.show(this, true, false, false, coverBitmap2, audioTitle);
    }

    /**
     * Counterpart of showPlaying for every state that is not ready-and-playing.
     */
    public void showPaused() {
        circleImage.pauseRotation();
        EventBus.getDefault().post(new AudioEvent(2, 1001));
        PlaybackNotification.show(this, false, false, false, coverBitmap2, audioTitle);
    }

    @Override
    protected void onDestroy() {
        // Each cleanup step is guarded, because the receiver and service exist only once a play
        // URL has arrived.
        super.onDestroy();
        PlaybackNotification.cancel(this);
        if (controlReceiver != null)
            unregisterReceiver(controlReceiver);
        if (serviceIntent != null)
            stopService(serviceIntent);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void audioPlayEvent(AudioEvent event) {
        // Event types are matched by number: 4 toggles playback; 5 answers with the cached cover,
        // title, times and playing flag, then posts types 6 and 7; 11 cancels the notification;
        // other types are ignored.
        switch (event.getType()) {
            case 4:
                playPause();
                break;
            case 5: {
                AudioEvent titleEvent = new AudioEvent(10, 1001);
                titleEvent.cover = coverBitmap2;
                titleEvent.title = audioTitle;
                titleEvent.currentTime = currentTimeText2;
                titleEvent.totalTime = durationText;
                EventBus.getDefault().post(titleEvent);

                AudioEvent stateEvent = new AudioEvent(12, 1001);
                stateEvent.playing = playing;
                EventBus.getDefault().post(stateEvent);

                EventBus.getDefault().post(new AudioEvent(6, 1001));
                EventBus.getDefault().post(new AudioEvent(7, 1001));
                break;
            }
            case 11:
                PlaybackNotification.cancel(this);
                break;
        }
    }
}
