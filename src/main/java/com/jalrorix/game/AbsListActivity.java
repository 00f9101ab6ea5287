/*
 * Runs the shared screen frame for game list activities. It has a loading overlay, a header that
 * shows score and stamina, and three popups: score detail, settings and stamina detail. All three
 * popups share the dimmed shadowBg. Each popup opens with a spring scale from 0.2 to 1 while the
 * shadow fades in. It closes with a 200 ms shrink and fade played together, and its views are
 * hidden when the animations end. While the activity is resumed, pollTask refreshes stamina every
 * 20 seconds through loadingLayout's message queue. Subclasses fill the header through updateRole,
 * drive the overlay with showLoading, runLoadingProgress or showLoadFailed, and react through the
 * onTick and onLoadingFinished hooks.
 */
package com.jalrorix.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.animation.DynamicAnimation;
import android.support.animation.SpringAnimation;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.exoplayer2.Player;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.game.model.VirtualRoleBean;
import com.jalrorix.tools.IntentUtil;
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;
import com.yarolegovich.discretescrollview.transform.Pivot;

/**
 * Every click handler below checks and updates the inherited timestamp, so the debounce is shared.
 * A tap within 500 ms of the last accepted tap on any of these buttons is ignored, even if it is a
 * different button.
 */
public abstract class AbsListActivity extends BaseGameActivity {
    @BindView(R2.id.header_layout)
    View headerLayout;
    @BindView(R2.id.scoreView)
    View scoreView;
    @BindView(R2.id.spView)
    View spView;
    @BindView(R2.id.scoreTextView)
    TextView scoreTextView;
    @BindView(R2.id.scoreDetailRule)
    TextItemView scoreBtn;
    @BindView(R2.id.powerTextView)
    TextView powerTextView;
    @BindView(R2.id.loading_layout)
    View loadingLayout;
    @BindView(R2.id.loading_progress)
    com.jalrorix.game.ProgressView loadingProgress;
    @BindView(R2.id.loading_progress_text)
    TextView loadingProgressText;
    @BindView(R2.id.logoView)
    ImageView logoView;
    @BindView(R2.id.loading_text)
    TextView loadingText;
    @BindView(R2.id.shadowBg)
    View shadowBg;
    @BindView(R2.id.scoreDetailLayout)
    View scoreDetailLayout;
    @BindView(R2.id.scoreDetailLight)
    View scoreDetailLight;
    @BindView(R2.id.scoreDetailTextView)
    TextView scoreDetailTextView;
    @BindView(R2.id.spDetailLayout)
    View spDetailLayout;
    @BindView(R2.id.spDetailProgress)
    LeafProgressView spDetailProgress;
    @BindView(R2.id.spDetailText)
    StrokeTextView spDetailText;
    @BindView(R2.id.spDetailTextInfo)
    TextView spDetailTextInfo;
    @BindView(R2.id.settingLayout)
    View settingLayout;
    @BindView(R2.id.settingCb1)
    CheckBox settingCb1;
    @BindView(R2.id.settingCb2)
    CheckBox settingCb2;
    /**
     * Read from the "url" intent extra in onCreate; the activity finishes when it is missing or
     * empty.
     */
    protected String url;
    /**
     * Opened by the score rule button; nothing in this class assigns it.
     */
    protected String ruleUrl;
    protected VirtualRoleBean role;

    @Override
    protected void initSoundPool() {
        super.initSoundPool();
        // Registers sound id 9 on top of what the base class loads; the click handlers here all
        // play id 7.
        loadSound(9, R.raw.openbox);
    }

    @OnClick(R2.id.back)
    void back() {
        if (System.currentTimeMillis() - timestamp < 500) {//防手抖
            return;
        }
        timestamp = System.currentTimeMillis();
        playSoundDefault(7);
        onBackPressed();
    }

    @OnClick(R2.id.quit)
    void quit() {
        finish();
    }

    @OnClick(R2.id.scoreTextView)
    void scoreDetail() {
        if (System.currentTimeMillis() - timestamp < 500) {//防手抖
            return;
        }
        timestamp = System.currentTimeMillis();
        playSoundDefault(7);
        // The score badge grows to twice its size and shrinks back, about 200 ms in all, as the
        // popup opens.
        pulseView(scoreView, 100);
        scoreDetailLayout.setVisibility(View.VISIBLE);
        shadowBg.setVisibility(View.VISIBLE);
        scoreDetailLayout.setScaleX(0.2f);
        scoreDetailLayout.setScaleY(0.2f);
        shadowBg.setAlpha(0.f);
        ViewCompat.animate(shadowBg)
                .alpha(1)
                .setDuration(200)
                .setListener(null)
                .setInterpolator(GameUtils.linearInterpolator)
                .start();
        // Counts the popup number up from 0 to the header score over one second; for a score of
        // 250 the linear interpolator shows about 125 at 500 ms. The header text comes from
        // updateRole's score_all, and parseInt throws NumberFormatException if that text is not a
        // plain integer.
        ValueAnimator animator = ValueAnimator.ofInt(0, Integer.parseInt(scoreTextView.getText().toString()));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                scoreDetailTextView.setText(String.valueOf(value));
            }
        });
        animator.setInterpolator(GameUtils.linearInterpolator);
        animator.setDuration(1000);
        animator.start();
        // A damping ratio below 1 makes the spring overshoot past full size and bounce back before
        // settling at 1; the Y spring uses the same values so the two axes stay in step.
        SpringAnimation animationX = new SpringAnimation(scoreDetailLayout, DynamicAnimation.SCALE_X, 1);
        animationX.getSpring().setStiffness(1500);
        animationX.getSpring().setDampingRatio(0.5f);
        animationX.start();
        SpringAnimation animationY = new SpringAnimation(scoreDetailLayout, DynamicAnimation.SCALE_Y, 1);
        animationY.getSpring().setStiffness(1500);
        animationY.getSpring().setDampingRatio(0.5f);
        animationY.start();

        // Rotation is reset so every opening starts at 0. The animator names only the end value of
        // 360, so it starts from the current rotation and restarts each 5-second turn until it is
        // cancelled.
        scoreDetailLight.setRotation(0);
        PropertyValuesHolder rotationHolder = PropertyValuesHolder.ofFloat(View.ROTATION, 360);
        rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(scoreDetailLight, rotationHolder);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(GameUtils.linearInterpolator);
        rotateAnimator.setDuration(5000);
        rotateAnimator.start();
    }

    /**
     * Holds the endless light rotation so closeScoreDetail and onDestroy can cancel it; each
     * opening replaces it with a new animator.
     */
    private ObjectAnimator rotateAnimator;

    @OnClick(R2.id.closeScoreDetail)
    void closeScoreDetail() {
        if (System.currentTimeMillis() - timestamp < 500) {//防手抖
            return;
        }
        // Runs only after the debounce check passes, so a rejected tap leaves the light spinning.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        timestamp = System.currentTimeMillis();
        playSoundDefault(7);
        // Shrinks back to the same 0.2 scale the opening starts from; the accelerate interpolator
        // makes the end of the close the fastest part.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.2f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.2f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(scoreDetailLayout, scaleX, scaleY);
        animator.setDuration(200);
        animator.setInterpolator(GameUtils.accelerateInterpolator);
        animator.removeAllListeners();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only at the end so the shrink stays visible; the next opening sets the
                // scale back to 0.2 before showing the view again.
                scoreDetailLayout.setVisibility(View.GONE);
            }
        });

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofPropertyValuesHolder(shadowBg, alpha);
        animatorAlpha.setDuration(200);
        animatorAlpha.setInterpolator(GameUtils.linearInterpolator);
        animatorAlpha.removeAllListeners();
        animatorAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shadowBg.setVisibility(View.GONE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        // Shrink and fade share the 200 ms duration, so the popup and the shared shadow disappear
        // together.
        set.play(animator).with(animatorAlpha);
        set.start();
    }

    @OnClick(R2.id.setting)
    void setting() {
        if (System.currentTimeMillis() - timestamp < 500) {//防手抖
            return;
        }
        timestamp = System.currentTimeMillis();
        playSoundDefault(7);
        settingLayout.setVisibility(View.VISIBLE);
        shadowBg.setVisibility(View.VISIBLE);
        settingLayout.setScaleX(0.2f);
        settingLayout.setScaleY(0.2f);
        shadowBg.setAlpha(0.f);
        // Both preferences default to true when never saved. The boxes are checked before this
        // call attaches its listeners, so the first opening does not write the preferences back.
        boolean musicOn = PrefUtils.getBoolean(this, "bdc_music_on", true);
        boolean soundOn = PrefUtils.getBoolean(this, "bdc_sound_on", true);
        settingCb1.setChecked(musicOn);
        settingCb2.setChecked(soundOn);
        settingCb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning music on calls onReset, the same hook onResume and playStateChange use;
                // turning it off pauses the ExoPlayer wrapper straight away.
                PrefUtils.putBoolean(getApplicationContext(), "bdc_music_on", isChecked);
                if (isChecked) {
                    onReset();
                } else {
                    getExoUtil().pause();
                }
            }
        });
        settingCb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the sound preference is written here; nothing in this class reads it.
                PrefUtils.putBoolean(getApplicationContext(), "bdc_sound_on", isChecked);
            }
        });
        ViewCompat.animate(shadowBg)
                .alpha(1)
                .setDuration(200)
                .setListener(null)
                .setInterpolator(GameUtils.linearInterpolator)
                .start();
        SpringAnimation animationX = new SpringAnimation(settingLayout, DynamicAnimation.SCALE_X, 1);
        animationX.getSpring().setStiffness(1500);
        animationX.getSpring().setDampingRatio(0.5f);
        animationX.start();
        SpringAnimation animationY = new SpringAnimation(settingLayout, DynamicAnimation.SCALE_Y, 1);
        animationY.getSpring().setStiffness(1500);
        animationY.getSpring().setDampingRatio(0.5f);
        animationY.start();
    }

    @OnClick(R2.id.closeSetting)
    void closeSetting() {
        if (System.currentTimeMillis() - timestamp < 500) {//防手抖
            return;
        }
        timestamp = System.currentTimeMillis();
        playSoundDefault(7);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.2f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.2f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(settingLayout, scaleX, scaleY);
        animator.setDuration(200);
        animator.setInterpolator(GameUtils.accelerateInterpolator);
        animator.removeAllListeners();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settingLayout.setVisibility(View.GONE);
            }
        });

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofPropertyValuesHolder(shadowBg, alpha);
        animatorAlpha.setDuration(200);
        animatorAlpha.setInterpolator(GameUtils.linearInterpolator);
        animatorAlpha.removeAllListeners();
        animatorAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shadowBg.setVisibility(View.GONE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(animator).with(animatorAlpha);
        set.start();
    }

    @OnClick(R2.id.powerTextView)
    void spDetail() {
        if (System.currentTimeMillis() - timestamp < 500) {//防手抖
            return;
        }
        timestamp = System.currentTimeMillis();
        playSoundDefault(7);
        pulseView(spView, 100);
        spDetailLayout.setVisibility(View.VISIBLE);
        shadowBg.setVisibility(View.VISIBLE);
        spDetailLayout.setScaleX(0.2f);
        spDetailLayout.setScaleY(0.2f);
        shadowBg.setAlpha(0.f);
        ViewCompat.animate(shadowBg)
                .alpha(1)
                .setDuration(200)
                .setListener(null)
                .setInterpolator(GameUtils.linearInterpolator)
                .start();
        // Stamina values are read fresh on each opening, and pollTask keeps them current while the
        // popup is shown.
        int power = PowerStore.getCurrentPower(getApplicationContext());
        int maxPower = PowerStore.getMaxPower(getApplicationContext());
        spDetailTextInfo.setText(staminaRecoveryTip());
        spDetailText.setText(power + "/" + maxPower);
        // Progress runs from 0 to 10000. For 3 of 10 stamina this gives 3000, which is 30 percent.
        // The multiplication comes before the integer division so small ratios do not round down
        // to 0. A maxPower of 0 throws ArithmeticException.
        spDetailProgress.setProgress(power*10000 / maxPower);
        SpringAnimation animationX = new SpringAnimation(spDetailLayout, DynamicAnimation.SCALE_X, 1);
        animationX.getSpring().setStiffness(1500);
        animationX.getSpring().setDampingRatio(0.5f);
        animationX.start();
        SpringAnimation animationY = new SpringAnimation(spDetailLayout, DynamicAnimation.SCALE_Y, 1);
        animationY.getSpring().setStiffness(1500);
        animationY.getSpring().setDampingRatio(0.5f);
        animationY.start();
    }

    @OnClick(R2.id.closeSpDetail)
    void closeSpDetail() {
        if (System.currentTimeMillis() - timestamp < 500) {//防手抖
            return;
        }
        timestamp = System.currentTimeMillis();
        playSoundDefault(7);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.2f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.2f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(spDetailLayout, scaleX, scaleY);
        animator.setDuration(200);
        animator.setInterpolator(GameUtils.accelerateInterpolator);
        animator.removeAllListeners();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The leaf progress is reset just before the popup is hidden, so the next opening
                // sets its value again from scratch.
                spDetailProgress.reset();
                spDetailLayout.setVisibility(View.GONE);
            }
        });

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofPropertyValuesHolder(shadowBg, alpha);
        animatorAlpha.setDuration(200);
        animatorAlpha.setInterpolator(GameUtils.linearInterpolator);
        animatorAlpha.removeAllListeners();
        animatorAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shadowBg.setVisibility(View.GONE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.play(animator).with(animatorAlpha);
        set.start();
    }

    @OnClick(R2.id.scoreDetailRule)
    void scoreDetailRule() {
        if (System.currentTimeMillis() - timestamp < 500) {//防手抖
            return;
        }
        timestamp = System.currentTimeMillis();
        playSoundDefault(7);
        IntentUtil.openUrl(ruleUrl);
    }

    /**
     * Re-posts itself every 20 seconds on loadingLayout's handler, so removeCallbacks on the same
     * view stops the loop. isShown also checks the view's ancestors, so the popup text is updated
     * only while it is really on screen. onTick runs on every pass either way.
     */
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            int power = PowerStore.getCurrentPower(getApplicationContext());
            int maxPower = PowerStore.getMaxPower(getApplicationContext());
            if (spDetailLayout.isShown()) {
                spDetailText.setText(power + "/" + maxPower);
                spDetailProgress.setProgress(power*10000 / maxPower);
            }
            onTick();
            // The loop ends only through the removeCallbacks calls in onResume and onPause.
            loadingLayout.postDelayed(pollTask, 20 * 1000);
        }
    };

    /**
     * Hook called on the UI thread on each pollTask pass: first 500 ms after each onResume, then
     * every 20 seconds until onPause.
     */
    protected void onTick() {

    }

    /**
     * Scales the view to 2x and back: with one reverse repeat the animation runs twice, so a
     * duration of 100 takes 200 ms. Only end values are given, so it starts from the view's
     * current scale.
     */
    protected void pulseView(View view, long duration) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 2f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 2f);
        ObjectAnimator objAnim = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY);
        objAnim.setRepeatCount(1);
        objAnim.setRepeatMode(ValueAnimator.REVERSE);
        LinearInterpolator interpolator = new LinearInterpolator();
        objAnim.setInterpolator(interpolator);
        objAnim.setDuration(duration);
        objAnim.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            // finish only schedules closing, so onCreate still returns normally, and subclass code
            // after super.onCreate keeps running with an empty url.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps repeated resumes from starting two polling loops at once.
        loadingLayout.removeCallbacks(pollTask);
        loadingLayout.postDelayed(pollTask, 500);
        // Music resumes only when the preference allows it, and onPause always pauses it, so
        // leaving and returning keeps the setting in force.
        if (PrefUtils.getBoolean(this, "bdc_music_on", true)) {
            onReset();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getExoUtil().pause();
        loadingLayout.removeCallbacks(pollTask);
    }

    @Override
    protected void onDestroy() {
        // The rotation repeats forever, so it is cancelled here in case the score popup is still
        // open when the activity is destroyed.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        // When playback ends and music is enabled, onReset is called again.
        if (playbackState==Player.STATE_ENDED && PrefUtils.getBoolean(this, "bdc_music_on", true)) {
            onReset();
        }
    }

    /**
     * Alpha is set back to 1 because hideLoading fades the overlay to 0 and leaves it at 0 once it
     * is gone.
     */
    protected void showLoading() {
        loadingProgress.animateTo(0);
        loadingLayout.setAlpha(1f);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    protected void runLoadingProgress() {
        // If the overlay is not on screen, onLoadingFinished is called at once. Otherwise the bar
        // fills to 10000 over one second, and hideLoading calls onLoadingFinished after the fade.
        // Either way onLoadingFinished runs once for each call here.
        if (loadingLayout.isShown()) {
            loadingProgress.setUpdateCallback(new ProgressView.ProgressUpdateCallback() {
                @Override
                public void onFinished() {
                    hideLoading();
                }
            });
            loadingProgress.animateTo(10000, 1000);
        } else {
            onLoadingFinished();
        }
    }

    protected void showLoadFailed() {
        if (loadingLayout.isShown()) {
            // Only a visible overlay shows the failure text. The whole overlay then becomes a tap
            // target that closes the activity; the progress bar is left where it stopped.
            loadingProgressText.setText("加载失败！");
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void hideLoading() {
        // Fades the overlay out over 300 ms. When the fade ends, the header is shown, the overlay
        // is removed from layout and onLoadingFinished runs.
        ViewCompat.animate(loadingLayout)
                .alpha(0)
                .setDuration(300)
                .setListener(null)
                .setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        headerLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        onLoadingFinished();
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }
                })
                .setInterpolator(GameUtils.linearInterpolator)
                .start();
    }

    /**
     * Hook called after the loading overlay is gone, or right away from runLoadingProgress when
     * the overlay was not showing.
     */
    protected void onLoadingFinished() {

    }

    /**
     * A null role changes nothing. With save set, the stamina cap and regain seconds are stored
     * only when the role carries a config, but sp is always stored. The header stamina is read
     * back from PowerStore rather than from role.sp, so with save false it shows the stored value.
     * The score always comes from score_all, and scoreDetail parses that text.
     */
    protected void updateRole(boolean save, VirtualRoleBean role) {
        if (role == null) {
            return;
        }
        if (save) {
            if (role.external_info != null && role.external_info.config != null) {
                PowerStore.saveMaxPower(getApplicationContext(), role.external_info.config.max_sp);
                PowerStore.saveRegainSeconds(getApplicationContext(), role.external_info.config.regain_1_sp_cost_seconds);
            }
            PowerStore.savePower(getApplicationContext(), role.sp);
        }
        powerTextView.setText(String.valueOf(PowerStore.getCurrentPower(getApplicationContext())));
        scoreTextView.setText(String.valueOf(role.score_all));
    }

    /**
     * Scales discrete-scroll items by their distance from the center. Position 0 gives scale 1 and
     * the full 8 dp elevation. Position 0.5 gives 1 - 0.5 = 0.5, then 0.8 + 0.5 * 0.2 = 0.9, with
     * 4 dp elevation.
     */
    static class ScaleElevationTransformer implements DiscreteScrollItemTransformer {

        private Pivot pivotX = Pivot.X.CENTER.create();
        private Pivot pivotY = Pivot.Y.CENTER.create();
        private float minScale = 0.8f;
        private float maxScale = 1.f;
        private boolean useElevation;
        private float elevationPx;
        /**
         * Set once in the constructor to maxScale - minScale, which is 0.2.
         */
        private float scaleRange;

        ScaleElevationTransformer(Context context, boolean elevation) {
            scaleRange = maxScale - minScale;
            // Converted once here so transformItem can multiply by a pixel value on every scroll
            // frame.
            elevationPx = AppUtils.dpToPx(context, 8);
            useElevation = elevation;
        }

        @Override
        public void transformItem(View view, float position) {
            // Pivots are set to the view center on each call, so the item shrinks toward its
            // middle rather than its top-left corner.
            pivotX.setOn(view);
            pivotY.setOn(view);

            // Nothing clamps position here. At position 2 this gives -1, so the scale drops to 0.6
            // and the elevation becomes negative.
            float scale = 1f - Math.abs(position);
            float s = minScale + scale * scaleRange;
            view.setScaleX(s);
            view.setScaleY(s);
            // View.setElevation exists only from Lollipop, so older devices get the scaling
            // without the shadow depth.
            if (useElevation && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                view.setElevation(scale * elevationPx);
        }
    }
}
