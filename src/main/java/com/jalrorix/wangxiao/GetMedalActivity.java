/*
 * Shows a full-screen medal claim card for one medal, or for a queue of medals passed in the
 * starting Intent, and lets the user claim each one and then share a screenshot of it. initData
 * picks the first medal's image and claim url. The claim button calls getMedalInfo with that url.
 * On success the unlit medal gives way to the lit one through two chained transitions, the
 * background starts spinning and medalGot is set, which turns the same button into a
 * screenshot-and-share action. Closing, or an OK result for request code 800, runs finishMedal,
 * which shows the next queued medal through resetMedalView or finishes. Sounds are loaded into a
 * SoundPool on an io thread and played by asset name.
 */
package com.jalrorix.wangxiao;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.wangxiao.event.MedalEvent;
import com.jalrorix.commonlib.view.CircleImageView;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.wangxiao.api.ServiceFactory;
import com.jalrorix.wangxiao.bean.MedalInfo;
import com.jalrorix.wangxiao.bean.MedalQueryInfo;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.util.ShareImageCreator;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class GetMedalActivity extends AbsEvalActivity {
    @BindView(R2.id.header)
    CircleImageView header;
    @BindView(R2.id.tvName)
    TextView tvName;
    @BindView(R2.id.ivMedalBg)
    ImageView ivMedalBg;
    @BindView(R2.id.tvMedalTitle)
    TextView tvMedalTitle;
    @BindView(R2.id.tvClass)
    TextView tvClass;
    @BindView(R2.id.tvScore)
    TextView tvScore;
    @BindView(R2.id.tvGetMedal)
    TextView tvGetMedal;
    @BindView(R2.id.ivClose)
    ImageView ivClose;
    @BindView(R2.id.ivMedalUnGot)
    ImageView ivMedalUnGot;
    @BindView(R2.id.ivMedalGot)
    ImageView ivMedalGot;
    @BindView(R2.id.flMedalGot)
    FrameLayout flMedalGot;
    @BindView(R2.id.flMedalUnGot)
    FrameLayout flMedalUnGot;

    private boolean medalGot; // 记录是否点亮勋章了，退出页面时回传该event事件
    /**
     * True while a claim request is in flight; onGetMedal ignores taps while it is set, and onNext
     * or onError clear it.
     */
    private boolean claiming;
    private ObjectAnimator rotateAnimator;
    private Disposable disposable;
    private String medalImg;
    private String url;
    /**
     * Null when the screen was started with a single medal_img/url pair instead of a list, and
     * then no MedalMsg is posted on a successful claim.
     */
    private MedalQueryInfo.MedalMsg currentMedal;
    private List<MedalQueryInfo.MedalMsg> medalList;
    /**
     * Position of the next list entry to show, so it is 1 once initData has taken the first entry
     * of a non-empty list.
     */
    private int index;// 记录领取了几个了
    private String userName;
    private String userHeadImg;

    /**
     * Assigned on an io thread in loadSounds and read on the main thread in playSound and
     * onDestroy, hence volatile.
     */
    private volatile SoundPool soundPool;
    /**
     * Maps asset file name to SoundPool id; concurrent because entries are added on the io thread
     * while playSound reads on the main thread.
     */
    private Map<String, Integer> soundIds = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC); // 控制媒体音量
        // KitKat gets the translucent status bar flag; Lollipop and later instead lay the content
        // out under a fully transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_get_medal);
        // Binding has to come before initData, which writes into the bound views.
        ButterKnife.bind(this);
        loadSounds();
        tvClass.setSelected(true);
        initData();
    }

    /**
     * Builds the pool and loads both sounds off the main thread; the emitted array of names is not
     * used by the subscriber.
     */
    protected void loadSounds() {
        Observable.fromCallable(new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                return loadSoundsInBackground();
            }

            public String[] loadSoundsInBackground() throws Exception {
                // Up to 50 simultaneous streams on the music stream, the same stream whose volume
                // keys onCreate routes here.
                soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
                String[] sounds = {"06领取勋章-点击领取.mp3", "06领取勋章-勋章点亮.mp3"};
                for (String name : sounds) {
                    AssetFileDescriptor assetFileDescriptor = getAssets().openFd("wx_sounds/" + name);
                    try {
                        // load returns the id at once while decoding continues, so the id is
                        // stored before the sample is ready to play.
                        int soundId = soundPool.load(assetFileDescriptor, 1);
                        soundIds.put(name, soundId);
                    } finally {
                        // The descriptor is closed in finally whether or not load throws.
                        assetFileDescriptor.close();
                    }
                }
                return sounds;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * Plays once at full left and right volume and normal rate; a name not yet in soundIds, such
     * as one requested before loadSounds has stored it, is skipped silently.
     */
    public void playSound(String sound) {
        if (soundIds.containsKey(sound)) {
            soundPool.play(soundIds.get(sound), 1, 1, 0, 0, 1);
        }
    }

    /**
     * Two start modes: a serialized list under medal_msg, from which the first entry is taken, or
     * a single medal given as medal_img and url extras. Either way the header shows the coloured
     * user name followed by the congratulation text, and the unlit medal image is loaded.
     */
    private void initData() {
        Intent intent = getIntent();
        Serializable serializableExtra = intent.getSerializableExtra("medal_msg");
        userName = intent.getStringExtra("user_name");
        userHeadImg = intent.getStringExtra("user_headimg");
        if (serializableExtra != null) {
            medalList = (List<MedalQueryInfo.MedalMsg>) serializableExtra;
            // An empty list takes no entry, leaving medalImg and url null and index at 0.
            if (index < medalList.size()) {
                currentMedal = medalList.get(index);
                medalImg = currentMedal.medal_img;
                url = currentMedal.url;
                index++;
            }
        } else {
            medalImg = intent.getStringExtra("medal_img");
            url = intent.getStringExtra("url");
        }
        SimplifySpanBuild secondLine = new SimplifySpanBuild(this, tvName);
        // 0xff00d1a4 is an opaque ARGB colour applied only to the user name span.
        secondLine.append(new SpecialTextUnit(userName, 0xff00d1a4))
                .append("恭喜你获得新勋章");
        tvName.setText(secondLine.build());
        Glide.with(this).load(userHeadImg).into(header);
        Glide.with(this).load(medalImg).into(ivMedalUnGot);
    }

    @OnClick(R2.id.ivClose)
    void onClose() {
        finishMedal();
    }

    /**
     * Stops the rotation, posts MedalEvent if the current medal was claimed, then shows the next
     * queued medal or finishes. Example with three medals: initData leaves index at 1; the first
     * close shows list[1] and sets index to 2, the second shows list[2] and sets 3, and the third
     * finishes because 3 is not below 3.
     */
    private void finishMedal() {
        if (rotateAnimator != null) {
            rotateAnimator.end();
        }
        if (medalGot) {
            EventBus.getDefault().post(new MedalEvent());
        }
        if (medalList != null) {
            if (index < medalList.size()) {
                currentMedal = medalList.get(index);
                medalImg = currentMedal.medal_img;
                url = currentMedal.url;
                resetMedalView();
                index++;
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Back leaves the screen at once, skipping any medals still queued, but still reports a claim
     * on the current one.
     */
    @Override
    public void onBackPressed() {
        if (medalGot) {
            EventBus.getDefault().post(new MedalEvent());
        }
        super.onBackPressed();
    }

    /**
     * Returns the card to its unclaimed state for the current medalImg and clears medalGot so the
     * button claims again; used both for the next queued medal and after a failed claim.
     */
    private void resetMedalView() {
        medalGot = false;
        tvGetMedal.setText("领取勋章");
        Glide.with(this).load(medalImg).into(ivMedalUnGot);
        flMedalUnGot.setVisibility(View.VISIBLE);
        flMedalGot.setVisibility(View.INVISIBLE);
        tvMedalTitle.setText("");
        tvClass.setVisibility(View.GONE);
        tvScore.setVisibility(View.GONE);
    }

    /**
     * medalGot decides the button's role: claim the medal, or once it is claimed, capture and
     * share the screen.
     */
    @OnClick(R2.id.tvGetMedal)
    void onGetMedal() {
        if (!medalGot) {
            if (claiming) {
                return;
            }
            claiming = true;
            playSound("06领取勋章-点击领取.mp3");
            tvGetMedal.setText("正在领取中");
            // The request uses the current url; its Disposable is kept so onDestroy can cancel a
            // request still pending.
            ServiceFactory.create().getMedalInfo(url).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MedalInfo>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(MedalInfo medalInfo) {
                            claiming = false;
                            // error_code 0 means the claim succeeded; any other code shows the
                            // task-not-done toast and resets the card.
                            if (medalInfo.error_code == 0) {
                                // The lit image loads into ivMedalGot; only once it is ready does
                                // the unlit frame shrink and fade, and the lit frame appears when
                                // that transition ends, so the swap runs in sequence.
                                Glide.with(GetMedalActivity.this)
                                        .load(medalInfo.medal_msg.medal_img)
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                // Returning false leaves failure handling to Glide;
                                                // neither frame changes, so the unlit medal stays
                                                // shown.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                TransitionSet transitionSet = new TransitionSet().addTransition(new com.transitionseverywhere.extra.Scale(0))
                                                        .addTransition(new com.transitionseverywhere.Fade()).setDuration(500)
                                                        .addListener(new Transition.TransitionListener() {
                                                            @Override
                                                            public void onTransitionStart(Transition transition) {

                                                            }

                                                            @Override
                                                            public void onTransitionCancel(Transition transition) {

                                                            }

                                                            @Override
                                                            public void onTransitionPause(Transition transition) {

                                                            }

                                                            @Override
                                                            public void onTransitionResume(Transition transition) {

                                                            }

                                                            @Override
                                                            public void onTransitionEnd(Transition transition) {
                                                                // 未点亮的勋章消失后再显示点亮的勋章
                                                                TransitionSet transitionSet1 = new TransitionSet().addTransition(new com.transitionseverywhere.extra.Scale(0))
                                                                        .addTransition(new com.transitionseverywhere.Fade()).setDuration(500)
                                                                        .setInterpolator(new FastOutLinearInInterpolator());
                                                                TransitionManager.beginDelayedTransition(flMedalGot, transitionSet1);
                                                                flMedalGot.setVisibility(View.VISIBLE);
                                                                playSound("06领取勋章-勋章点亮.mp3");

                                                            }
                                                        })
                                                        .setInterpolator(new FastOutLinearInInterpolator());
                                                TransitionManager.beginDelayedTransition(flMedalUnGot, transitionSet);
                                                flMedalUnGot.setVisibility(View.INVISIBLE);
                                                // Returning false lets Glide still put the drawable
                                                // into ivMedalGot.
                                                return false;
                                            }
                                        }).into(ivMedalGot);
                                // The texts are filled in right away, without waiting for the lit
                                // image to load.
                                tvMedalTitle.setText(medalInfo.medal_msg.medal_name);
                                tvClass.setText("在《" + medalInfo.medal_msg.course_name + "》班级中");
                                tvScore.setText(medalInfo.medal_msg.task_comment);
                                tvGetMedal.setText("炫耀一下");
                                tvClass.setVisibility(View.VISIBLE);
                                tvScore.setVisibility(View.VISIBLE);
                                // From here the button shares instead of claiming, and finishMedal
                                // or back will post MedalEvent.
                                medalGot = true;
                                if (currentMedal != null) {
                                    // Only list-mode medals post their MedalMsg, since
                                    // currentMedal is null in single mode.
                                    EventBus.getDefault().post(currentMedal);
                                }
                                // Built once and restarted for each claimed medal; one full turn
                                // takes 20 seconds at constant speed and repeats until finishMedal
                                // ends it or onDestroy cancels it.
                                if (rotateAnimator == null) {
                                    rotateAnimator = ObjectAnimator.ofFloat(ivMedalBg, "rotation", 0, 360);
                                    rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
                                    rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                                    rotateAnimator.setInterpolator(new LinearInterpolator());
                                    rotateAnimator.setDuration(20000);
                                }
                                rotateAnimator.start();
                            } else {
                                toast("勋章领取失败，任务尚未达成");
                                resetMedalView();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clears the in-flight flag so the user can retry after the toast and
                            // reset.
                            claiming = false;
                            toast("领取勋章失败");
                            resetMedalView();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // 截屏分享，截屏时忽略按钮和关闭图标
            com.tarek360.instacapture.Instacapture.capture(this, new com.tarek360.instacapture.listener.SimpleScreenCapturingListener() {
                @Override
                public void onCaptureStarted() {
                }

                @Override
                public void onCaptureComplete(Bitmap bmp) {
                    // The capture goes to one fixed file in the public Downloads directory; the
                    // earlier file is deleted first so each share uses the new capture.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bdc_share_bmp");
                    file.delete();
                    if (bmp != null) {
                        try {
                            ImageUtils.saveBitmap(bmp, 100, file);
                            // Recycled once saved, since the share image is built from the file,
                            // not the bitmap.
                            bmp.recycle();
                            FormatUtils.openWxShare(GetMedalActivity.this, ShareImageCreator.createShareImage(GetMedalActivity.this, file));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Logger2.e("领取勋章", e1.getMessage());
                        }
                    }
                }

                @Override
                public void onCaptureFailed(Throwable throwable) {
                }
            }, tvGetMedal, ivClose);
        }
    }

    /**
     * Releases what this screen started: the pending claim request, the superclass player when
     * present, the rotation and the SoundPool.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (getExoUtil() != null) {
            getExoUtil().release();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (soundPool != null) {
            soundPool.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On an OK result for request code 800, a success toast appears when AppUtils reports the
        // share succeeded, and the screen then moves on exactly as if closed.
        if (requestCode == 800 && resultCode == Activity.RESULT_OK) {
            if (AppUtils.isShareSuccess(data)) {
                toast("分享成功");
            }
            finishMedal();
        }
    }
}
