/*
 * Base screen for the game's list pages. It shows a loading bar and fades it out, then fills the
 * stamina and score header from `gameData` and asks the subclass's `adapter` to redraw. Tapping
 * the stamina or score header opens a detail card over a dimmed background, and each card has a
 * close button. While the screen is resumed, a task on `picker` re-reads stamina, header and list
 * every 20 seconds, and background music plays. Result broadcasts arriving through
 * `LocalBroadcastManager` go to empty hooks that subclasses override; subclasses also supply
 * `adapter` and call `setGameData` and `startLoading`.
 */
package com.valletix.jalrorix.game;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valletix.jalrorix.R;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.valletix.jalrorix.model.PlayerData;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbsListActivity extends BaseActivity {
    @BindView(R.id.loading_layout)
    View loadingLayout;
    @BindView(R.id.loading_progress)
    ProgressView loadingProgress;
    @BindView(R.id.loading_progress_text)
    TextView loadingProgressText;
    @BindView(R.id.loading_text)
    TextView loadingText;
    @BindView(R.id.picker)
    DiscreteScrollView picker;
    @BindView(R.id.header)
    View headerLayout;
    @BindView(R.id.sp_text)
    TextView powerTextView;
    @BindView(R.id.sp)
    View spView;
    @BindView(R.id.score_text)
    TextView scoreTextView;
    @BindView(R.id.score)
    View scoreView;

    @BindView(R.id.score_details_layout)
    View scoreDetailLayout;
    @BindView(R.id.score_detail_btn)
    TextItemView scoreBtn;
    @BindView(R.id.score_detail_score)
    TextView scoreDetailTextView;
    @BindView(R.id.score_detail_light)
    View scoreDetailLight;

    @BindView(R.id.sp_details_layout)
    View spDetailLayout;
    @BindView(R.id.sp_detail_text)
    StrokeTextView spDetailText;
    @BindView(R.id.sp_detail_text_info)
    TextView spDetailTextInfo;
    @BindView(R.id.sp_detail_progress)
    LeafProgressView spDetailProgress;

    @BindView(R.id.task_details_bg)
    View shadowBg;

    /**
     * Set by subclasses; `refreshList` does nothing until both this and `gameData` are non-null.
     */
    protected RecyclerView.Adapter adapter;
    /**
     * Kept in a field because its repeat count is infinite: it only stops when the score card
     * closes or the activity is destroyed.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Periodic refresh that runs on `picker`'s message queue. It posts itself again 20000 ms after
     * each run, so one `postDelayed` keeps it going until `removeCallbacks` is called.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            int sp = GameStaminaHelper.getCurrentSp(getApplicationContext());
            int maxSp = GameStaminaHelper.getMaxSp(getApplicationContext());
            // The stamina text and bar are only rewritten while the stamina card is on screen, so
            // an open card follows regained stamina.
            if (spDetailLayout.isShown()) {
                spDetailText.setText(sp + "/" + maxSp);
                // Progress uses a 0–10000 scale where `maxSp` maps to 10000; for example, 30 of
                // 120 gives 30*10000/120 = 2500.
                int progress = sp * 10000 / maxSp;
                spDetailProgress.setProgress(progress);
            }
            updateRoleInfo();
            refreshList();
            picker.postDelayed(this, 20000);
        }
    };

    /**
     * Registered in `onCreate` for the four actions below and unregistered in `onDestroy`. Each
     * action is sent to its hook, together with the string extra that action carries.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("jalrorix.action.submit_result")) {
                String data = intent.getStringExtra("submit_result");
                onSubmitResult(data);
            } else if (action.equals("jalrorix.action.pk_result")) {
                onPkResult();
            } else if(action.equals("jalrorix.action.lottery_result")){
                String data = intent.getStringExtra("lottery_result");
                onLotteryResult(data);
            } else if(action.equals("jalrorix.action.pay_result")){
                String productId = intent.getStringExtra("product_id");
                onPayResult(productId);
            }
        }
    };

    @Override
    protected void setupSounds(int maxStreams) {
        super.setupSounds(maxStreams);
        // Sound slot 0 is the button click that every handler in this class plays.
        loadSound(0, R.raw.btn);
    }

    @OnClick(R.id.back)
    void back() {
        // Every click handler in this class checks and updates the same `lastClickTime`, so any
        // two taps here less than 500 ms apart are dropped, even on different buttons.
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();
            playSound(0);
            onBackPressed();
        }
    }

    /**
     * Opens the score card. The card springs from 20% to full size and the background fades in.
     * The score counts up from 0 to the header value, and the light behind it spins.
     */
    @OnClick(R.id.score_text)
    void scoreDetail(){
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();
            playSound(0);
            pulseView(scoreView,100);
            scoreDetailLayout.setVisibility(View.VISIBLE);
            shadowBg.setVisibility(View.VISIBLE);

            scoreDetailLayout.setScaleX(0.2f);
            scoreDetailLayout.setScaleY(0.2f);
            shadowBg.setAlpha(0f);

            ViewCompat.animate(shadowBg)
                    .alpha(1f)
                    .setDuration(200)
                    .setListener(null)
                    .setInterpolator(GameInterpolators.OPEN_INTERPOLATOR)
                    .start();
            // The target number is parsed back from the header text that `updateRoleInfo` filled.
            // The count-up takes 1500 ms and slows near the end.
            ValueAnimator animator = ValueAnimator.ofInt(0, Integer.parseInt(scoreTextView.getText().toString()));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    scoreDetailTextView.setText(String.valueOf(value));
                }
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(1500);
            animator.start();

            android.support.animation.SpringAnimation animationX = new android.support.animation.SpringAnimation(scoreDetailLayout, android.support.animation.SpringAnimation.SCALE_X, 1);
            animationX.c().a(1500);
            animationX.c().b(0.5f);
            animationX.a();
            android.support.animation.SpringAnimation animationY = new android.support.animation.SpringAnimation(scoreDetailLayout, android.support.animation.SpringAnimation.SCALE_Y, 1);
            animationY.c().a(1500);
            animationY.c().b(0.5f);
            animationY.a();

            // The rotation is reset to 0 before each open, so every 5000 ms turn goes from 0 to
            // 360 and then restarts.
            scoreDetailLight.setRotation(0);
            PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat(View.ROTATION, 360f);
            rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(scoreDetailLight, holder1);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
            rotateAnimator.setInterpolator(GameInterpolators.OPEN_INTERPOLATOR);
            rotateAnimator.setDuration(5000);
            rotateAnimator.start();
        }
    }

    @OnClick(R.id.score_detail_btn_close)
    void closeScoreDetail() {
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            if (rotateAnimator != null){
                rotateAnimator.cancel();
            }
            lastClickTime = System.currentTimeMillis();
            playSound(0);

            // The card shrinks back to 20% and the shadow fades out together over 200 ms. The card
            // is only set to GONE when its animation ends, so the shrink stays visible.
            ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(scoreDetailLayout)
                    .scaleX(0.2f)
                    .scaleY(0.2f)
                    .setDuration(200)
                    .setInterpolator(GameInterpolators.CLOSE_INTERPOLATOR)
                    .setListener(null)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            scoreDetailLayout.setVisibility(View.GONE);
                        }
                    });
            ViewPropertyAnimatorCompat shadowAnim = ViewCompat.animate(shadowBg)
                    .alpha(0)
                    .setDuration(200)
                    .setListener(null)
                    .setInterpolator(GameInterpolators.OPEN_INTERPOLATOR);
            new ViewPropertyAnimatorCompatSet()
                    .play(animatorCompat)
                    .play(shadowAnim)
                    .start();
        }
    }

    @OnClick(R.id.score_detail_btn)
    void scoreDetailBtn(){

    }

    /**
     * Opens the stamina card in the same way as the score card: spring scale-in, shadow fade, and
     * a 1000 ms count-up from 0 to the current stamina shown as "value/max".
     */
    @OnClick(R.id.sp_text)
    void spDetail(){
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();
            playSound(0);
            pulseView(spView,100);
            spDetailLayout.setVisibility(View.VISIBLE);
            shadowBg.setVisibility(View.VISIBLE);

            spDetailLayout.setScaleX(0.2f);
            spDetailLayout.setScaleY(0.2f);
            shadowBg.setAlpha(0f);

            ViewCompat.animate(shadowBg)
                    .alpha(1f)
                    .setDuration(200)
                    .setListener(null)
                    .setInterpolator(GameInterpolators.OPEN_INTERPOLATOR)
                    .start();

            int sp = GameStaminaHelper.getCurrentSp(getApplicationContext());
            final int maxSp = GameStaminaHelper.getMaxSp(getApplicationContext());
            int seconds = GameStaminaHelper.getRegainSeconds(getApplicationContext());
            // Regain intervals of 60 seconds or less are shown in seconds. Longer ones are shown
            // in whole minutes with the remainder dropped, so 150 seconds shows as 2 minutes.
            if(seconds <= 60){
                spDetailTextInfo.setText("每" + seconds + "秒钟恢复1点体力");
            }else{
                int minutes = seconds/60;
                spDetailTextInfo.setText("每" + minutes + "分钟恢复1点体力");
            }

            ValueAnimator animator = ValueAnimator.ofInt(0, sp);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    spDetailText.setText(value + "/" + maxSp);
                }
            });
            animator.setInterpolator(GameInterpolators.OPEN_INTERPOLATOR);
            animator.setDuration(1000);
            animator.start();

            int progress = sp * 10000 / maxSp;
            spDetailProgress.setProgress(progress);

            android.support.animation.SpringAnimation animationX = new android.support.animation.SpringAnimation(spDetailLayout, android.support.animation.SpringAnimation.SCALE_X, 1);
            animationX.c().a(1500);
            animationX.c().b(0.5f);
            animationX.a();
            android.support.animation.SpringAnimation animationY = new android.support.animation.SpringAnimation(spDetailLayout, android.support.animation.SpringAnimation.SCALE_Y, 1);
            animationY.c().a(1500);
            animationY.c().b(0.5f);
            animationY.a();
        }
    }

    @OnClick(R.id.sp_detail_btn_close)
    void closeSpDetail() {
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();
            playSound(0);

            ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(spDetailLayout)
                    .scaleX(0.2f)
                    .scaleY(0.2f)
                    .setDuration(200)
                    .setInterpolator(GameInterpolators.CLOSE_INTERPOLATOR)
                    .setListener(null)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            // The progress bar is reset once the card is hidden, so it starts
                            // fresh the next time the card opens.
                            spDetailProgress.reset();
                            spDetailLayout.setVisibility(View.GONE);
                        }
                    });
            ViewPropertyAnimatorCompat shadowAnim = ViewCompat.animate(shadowBg)
                    .alpha(0)
                    .setDuration(200)
                    .setListener(null)
                    .setInterpolator(GameInterpolators.OPEN_INTERPOLATOR);
            new ViewPropertyAnimatorCompatSet()
                    .play(animatorCompat)
                    .play(shadowAnim)
                    .start();
        }
    }

    /**
     * Scales the view to twice its size and back, because one repeat in REVERSE mode plays the
     * animation backwards. The whole pulse takes twice `duration`.
     */
    private void pulseView(View view, long duration){
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat(View.SCALE_X,2.0f);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat(View.SCALE_Y,2.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,holder1,holder2);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    protected String vocabId;
    protected PlayerData gameData;
    private File bgMusicFile;

    protected void onSubmitResult(String result) {
    }

    protected void onLotteryResult(String result){

    }

    protected void onPkResult() {
    }

    protected void onPayResult(String productId){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen started without a non-empty "vocab_id" extra finishes at once, before sounds,
        // music or the receiver are set up.
        vocabId = getIntent().getStringExtra("vocab_id");

        if (TextUtils.isEmpty(vocabId)) {
            finish();
            return;
        }

        setupSounds(1);

        // The raw background track is copied once into the cache directory, so the music player
        // can be given a `File`. A failed copy is only logged.
        bgMusicFile = new File(getCacheDir(), "bdc_bg_music");
        if (!bgMusicFile.exists()) {
            InputStream inputStream = getResources().openRawResource(R.raw.bg);
            try {
                FileUtils.writeStreamToFile(inputStream, bgMusicFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        IntentFilter intentFilter = new IntentFilter("jalrorix.action.submit_result");
        intentFilter.addAction("jalrorix.action.pk_result");
        intentFilter.addAction("jalrorix.action.lottery_result");
        intentFilter.addAction("jalrorix.action.pay_result");
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, intentFilter);
    }

    protected void setGameData(PlayerData gameData) {
        this.gameData = gameData;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing any pending run first keeps a single refresh chain alive across repeated
        // resumes. The first run comes 500 ms after resuming.
        picker.removeCallbacks(refreshTask);
        picker.postDelayed(refreshTask, 500);

        getAudioPlayer().playMusic(bgMusicFile);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getAudioPlayer().stopMusic();
        // Stopping the refresh chain here means the 20-second updates only run while the screen is
        // in the foreground.
        picker.removeCallbacks(refreshTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }

    @Override
    public void playComplete() {
        super.playComplete();

        getAudioPlayer().playMusic(bgMusicFile);
    }

    /**
     * Must be called by the subclass. It animates the loading bar to 10000 over 1000 ms, and the
     * bar's completion callback then leads into `onLoadingFinished`.
     */
    protected void startLoading() {
        loadingProgress.setUpdateCallback(new ProgressView.UpdateCallback() {
            @Override
            public void onComplete() {
                onLoadingFinished();
            }
        });
        loadingProgress.animateTo(10000, 1000);
    }

    /**
     * Fades the loading layer out over 300 ms. When the fade ends, it shows the header, removes
     * the loading layer and calls `onDataLoaded`, then fills the header and list for the first
     * time.
     */
    protected void onLoadingFinished() {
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
                        onDataLoaded();
                        updateRoleInfo();
                        refreshList();
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                    }
                })
                .setInterpolator(GameInterpolators.OPEN_INTERPOLATOR)
                .start();
    }

    protected void onDataLoaded() {
    }

    /**
     * 显示体力和分数
     */
    @SuppressWarnings("ConstantConditions")
    protected void updateRoleInfo() {
        if (gameData != null&&gameData.virtualRole!=null) {
            GameStaminaHelper.setMaxSp(getApplicationContext(),gameData.virtualRole.external_info.config.max_sp);
            GameStaminaHelper.setRegainSeconds(getApplicationContext(),gameData.virtualRole.external_info.config.regain_1_sp_cost_seconds);
            GameStaminaHelper.setCurrentSp(getApplicationContext(), gameData.virtualRole.sp);
            powerTextView.setText(String.valueOf(GameStaminaHelper.getCurrentSp(getApplicationContext())));

            scoreTextView.setText(String.valueOf(gameData.virtualRole.score));
        }
    }

    protected void refreshList() {
        if (gameData != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Item transformer for the card picker. The centred card is drawn at full size, and cards
     * shrink linearly to 80% at one position away.
     */
    static class CardPageTransformer implements com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer {

        private Pivot pivotX;
        private Pivot pivotY;
        private float minScale;
        private float maxScale;
        private float scaleRange;
        private float elevationPx;
        private boolean elevationEnabled;

        CardPageTransformer(Context context, boolean elevationEnabled) {
            pivotX = Pivot.X.CENTER.a();
            pivotY = Pivot.Y.CENTER.a();

            maxScale = 1.0f;
            minScale = 0.8f;
            scaleRange = maxScale - minScale;
            // The elevation is 8dp converted to pixels; the centred card gets all of it.
            elevationPx = CommonUtils.dpToPx(context, 8);
            this.elevationEnabled = elevationEnabled;
        }

        @Override
        public void a(View itemView, float position) {
            pivotX.a(itemView);
            pivotY.a(itemView);
            // For example, position 0.5 gives fraction 0.5, scale 0.8 + 0.2*0.5 = 0.9 and half the
            // elevation. Cards more than one position away fall below 0.8.
            float fraction = 1.0f - Math.abs(position);
            float scale = minScale + scaleRange * fraction;
            itemView.setScaleX(scale);
            itemView.setScaleY(scale);

            // Elevation is only set when the constructor flag is on and the platform is Lollipop
            // or later.
            if (elevationEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.setElevation(fraction * elevationPx);
            }
        }
    }
}
