/*
 * Shows one level's units as cards in a horizontal picker and starts a game session for a chosen
 * task. onCreate calls loadLevelList, which fetches the level off the main thread; bindLevelList
 * stores it, and onLoadingFinished builds UnitAdapter and scrolls to the first uncleared unit.
 * Tapping a task star opens the detail panel through showTaskInfo, which records currentUnit and
 * currentTask. The start button checks stamina, hides the panel and then calls start() to launch
 * GameActivity. Results arrive in onChallenge, which updates the in-memory level and may set
 * pendingUnlockAnim for the next bindUnit to consume.
 */
package com.jalrorix.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.commonlib.event.LoginStatusEvent;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.SubmitScoreResult;
import com.jalrorix.game.model.VirtualRoleBean;
import com.jalrorix.tools.IntentUtil;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

/**
 * Registered with ARouter under this path, so it can be opened by route string; the boolean extra
 * "jyw" picks one of two themes for its whole lifetime.
 */
@Route(path = "/jalrorixGame/openLevelCard")
public class LevelListActivity extends AbsListActivity {

    @BindView(R.id.bg)
    ImageView bg;
    @BindView(R.id.btn_login)
    TextItemView btnLogin;
    @BindView(R.id.login_tips)
    TextView loginTipsView;
    @BindView(R.id.picker)
    DiscreteScrollView picker;
    @BindView(R.id.start_task_btn)
    TextItemView startTaskBtn;
    /**
     * These views show the task's champion head image, the champion's time and the player's own
     * time, and are hidden together when no such result exists.
     */
    @BindView(R.id.task_detail_bottom_bg)
    ImageView mzHeadBdView;
    @BindView(R.id.task_detail_bottom_head)
    ImageView mzHeadView;
    @BindView(R.id.task_detail_bottom_text_2)
    TextView mzTextView;
    @BindView(R.id.task_detail_bottom_text_3)
    TextView mzTextView2;
    @BindView(R.id.task_detail_mz)
    StrokeTextView mzTitleView;
    /**
     * Task detail panel; whether it is shown decides what the back key does.
     */
    @BindView(R.id.task_detail_layout)
    View taskDetailLayout;

    /**
     * Set by bindLevelList and null until the first successful load; countUnlockedUnits and
     * onVirtualRole dereference it without a check.
     */
    private LevelList currentLevel;
    /**
     * Created only in onLoadingFinished, so it is null before loading completes; onTick checks for
     * that.
     */
    private RecyclerView.Adapter unitAdapter;
    /**
     * Read once in onCreate; it picks background, logo, music, card artwork and sends game_type 2
     * instead of 0 to GameActivity.
     */
    private boolean isJywMode;
    /**
     * Last known login state; handleLoginEvent compares against it so that only a real change
     * triggers a reload.
     */
    private boolean isLoggedIn;
    /**
     * One-shot flag set by onChallenge when the count of leading cleared units changes, and
     * cleared by the first bindUnit call that binds an unlocked card.
     */
    private boolean pendingUnlockAnim;
    /**
     * Replaced on each loadLevelList call and disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable levelListDisposable;
    /**
     * Set together with currentTask by showTaskInfo; start() and onChallenge both read them.
     */
    private LevelList.UnitsBean currentUnit;
    private LevelList.UnitsBean.TasksBean currentTask;
    @BindView(R.id.task_detail_level_text_1)
    TextView taskDetailText;
    @BindView(R.id.task_detail_level_title)
    TextView taskDetailTitle;
    /**
     * Filled in showTaskInfo with reward_red, reward_blue and reward_purple in that order.
     */
    @BindView(R.id.red_tip_text)
    TextView taskRewardText1;
    @BindView(R.id.green_tip_text)
    TextView taskRewardText2;
    @BindView(R.id.blue_tip_text)
    TextView taskRewardText3;

    @Override
    public void onBackPressed() {
        // With the panel open, back closes it with the animation; closeTaskInfo's 500 ms guard
        // means a second press within that window does nothing.
        if (taskDetailLayout.isShown()) {
            closeTaskInfo();
        } else {
            finish();
        }
    }

    private void start() {
        // Nothing happens unless a level is loaded and a task has been chosen through
        // showTaskInfo.
        if (currentLevel != null && currentUnit != null && currentTask != null) {
            if (NetworkUtils.isNetworkAvailable(LevelListActivity.this)) {
                Intent intent = new Intent(this, GameActivity.class);
                intent.putExtra("mode", 0);
                intent.putExtra("vocab_id", currentLevel.id);
                intent.putExtra("unit_id", currentUnit.id);
                // The task and the role are passed as Gson JSON strings, so GameActivity must
                // parse them back into the same types.
                intent.putExtra("game_type", isJywMode ? 2 : 0);
                intent.putExtra("passed_times", currentUnit.passed_times);
                intent.putExtra("TasksBean", new Gson().toJson(currentTask));
                intent.putExtra("card_url", currentLevel.card_url);
                intent.putExtra("virtualRoleBean", new Gson().toJson(role));
                startActivity(intent);
            } else {
                showDialog("提示", "无网络！请检查网络连接", "确定", null);
            }
        }
    }

    /**
     * Shares the timestamp guard with startTaskInfo: for example a start tap at 1000 ms and a
     * close tap at 1300 ms means the close is ignored.
     */
    @OnClick(R.id.task_detail_level_hide)
    void closeTaskInfo() {
        if (System.currentTimeMillis() - timestamp < 500) return;
        timestamp = System.currentTimeMillis();
        playSoundDefault(7);
        dismissTaskAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The panel is hidden only after the shrink ends, so the animation stays visible.
                taskDetailLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shrinks the panel to 0.2 scale and fades the shadow to 0 together over 200 ms; the caller's
     * listener is tied to the panel animator and fires when it ends. The panel is left at 0.2
     * scale, which showTaskInfo expects as its start value.
     */
    private void dismissTaskAnimation(Animator.AnimatorListener listener) {
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(taskDetailLayout,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.2f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.2f));
        animator1.setDuration(200);
        animator1.setInterpolator(GameUtils.accelerateInterpolator);
        animator1.removeAllListeners();
        animator1.addListener(listener);

        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(shadowBg,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0));
        animator2.setDuration(200);
        animator2.setInterpolator(GameUtils.linearInterpolator);
        animator2.removeAllListeners();
        animator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The shadow stays at alpha 0 after hiding; showTaskInfo sets alpha 0 again before
                // fading it in.
                shadowBg.setVisibility(View.GONE);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2);
        animatorSet.start();
    }

    @OnClick(R.id.start_task_btn)
    void startTaskInfo() {
        // Reads currentTask.sp_cost below, so this relies on showTaskInfo having run first.
        if (System.currentTimeMillis() - timestamp < 500) return;
        timestamp = System.currentTimeMillis();
        playSoundDefault(7);
        boolean hasEnoughPower = PowerStore.hasEnoughPower(this, currentTask.sp_cost);
        if (hasEnoughPower) {
            // The game starts only after the panel has finished closing, because start() runs in
            // the animation end callback.
            dismissTaskAnimation(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    taskDetailLayout.setVisibility(View.GONE);
                    start();
                }
            });
        } else {
            // When stamina is short the panel stays open and a dialog includes
            // staminaRecoveryTip().
            showDialog("提示", "您的体力已不足，请休息一会，等待体力恢复！(" + staminaRecoveryTip() + ")", "确定", null);
        }
    }

    private void showTaskInfo(LevelList.UnitsBean unit, final LevelList.UnitsBean.TasksBean task) {
        currentUnit = unit;
        currentTask = task;
        // The champion section needs both a pass by the player and an overall best time above 0;
        // otherwise all five views are hidden.
        if (task.passed_times > 0 && task.quickest_speed_of_all > 0) {
            mzTitleView.setVisibility(View.VISIBLE);
            mzHeadView.setVisibility(View.VISIBLE);
            mzHeadBdView.setVisibility(View.VISIBLE);
            mzTextView.setVisibility(View.VISIBLE);
            mzTextView2.setVisibility(View.VISIBLE);
            
            // Circle-cropped image with a placeholder while loading, the source data cached on
            // disk and no crossfade.
            RequestOptions options = new RequestOptions()
                    .circleCrop()
                    .placeholder(R.drawable.bdc_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate();
            Glide.with(this)
                    .load(task.champion.head_image)
                    .apply(options)
                    .into(mzHeadView);

            // The listener is replaced on every call, so it always opens the url of the task now
            // shown.
            mzHeadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playSoundDefault(7);
                    IntentUtil.openUrl((task.champion.url));
                }
            });

            // A personal best of 0 shows a dash in place of a time.
            if (task.quickest_speed == 0) {
                mzTextView2.setText("我的最佳：——");
            } else {
                mzTextView2.setText("我的最佳：用时" + task.quickest_speed + "秒");
            }
            if (task.quickest_speed_of_all == 0) {
                mzTextView.setText("当前盟主：——");
            } else {
                mzTextView.setText("当前盟主：用时" + task.quickest_speed_of_all + "秒");
            }
        } else {
            mzTitleView.setVisibility(View.GONE);
            mzHeadView.setVisibility(View.GONE);
            mzHeadBdView.setVisibility(View.GONE);
            mzTextView.setVisibility(View.GONE);
            mzTextView2.setVisibility(View.GONE);
        }

        taskDetailTitle.setText(task.text);
        // Reward counts are shown as "×" followed by the number, for example "×3".
        taskDetailText.setText("本关卡消耗" + task.sp_cost + "点体力值");
        taskRewardText1.setText("×" + task.reward_red);
        taskRewardText2.setText("×" + task.reward_blue);
        taskRewardText3.setText("×" + task.reward_purple);

        // The panel is reset to 0.2 scale and the shadow to alpha 0 so each opening starts from
        // the same state, whatever a previous close left behind.
        taskDetailLayout.setVisibility(View.VISIBLE);
        shadowBg.setVisibility(View.VISIBLE);
        taskDetailLayout.setScaleX(0.2f);
        taskDetailLayout.setScaleY(0.2f);
        shadowBg.setAlpha(0f);
        // setListener(null) clears any listener an earlier ViewCompat animation left on this view,
        // since such a listener stays attached to the view.
        ViewCompat.animate(shadowBg)
                .alpha(1)
                .setDuration(200)
                .setListener(null)
                .setInterpolator(GameUtils.linearInterpolator)
                .start();
        // A damping ratio of 0.5 is below 1, so the scale overshoots 1 and settles with a bounce;
        // X and Y use the same spring values and so move in step.
        android.support.animation.SpringAnimation springAnimX = new android.support.animation.SpringAnimation(taskDetailLayout, android.support.animation.SpringAnimation.SCALE_X, 1f);
        springAnimX.getSpring().setStiffness(1500f);
        springAnimX.getSpring().setDampingRatio(0.5f);
        springAnimX.start();
        android.support.animation.SpringAnimation springAnimY = new android.support.animation.SpringAnimation(taskDetailLayout, android.support.animation.SpringAnimation.SCALE_Y, 1f);
        springAnimY.getSpring().setStiffness(1500f);
        springAnimY.getSpring().setDampingRatio(0.5f);
        springAnimY.start();
    }

    @Override
    protected void onChallenge(String data, String extra) {
        // Local state is updated only for a logged-in player; it then relies on currentUnit and
        // currentTask from showTaskInfo.
        if (!AppUtils.isLoggedIn(this)) return;
        // Counted before the rewards are added so the change can be detected. Example: units A, B,
        // C with only A cleared gives 1; if this win clears B the new count is 2 and the picker
        // moves to C.
        int prevCount = countUnlockedUnits();
        currentUnit.acquired_red += currentTask.reward_red;
        currentUnit.acquired_blue += currentTask.reward_blue;
        currentUnit.acquired_purple += currentTask.reward_purple;
        currentTask.passed_times++;
        // Empty data keeps the previous best times and champion; only the rewards and pass count
        // change.
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            SubmitScoreResult.Challenge challenge = gson.fromJson(data, SubmitScoreResult.Challenge.class);
            currentTask.quickest_speed_of_all = challenge.quickest_speed_of_all;
            currentTask.quickest_speed = challenge.quickest_speed;
            currentTask.champion = challenge.champion;
        }
        int count = countUnlockedUnits();
        // When a unit newly unlocks, the flag is left for bindUnit to consume, and the picker
        // moves to the new first uncleared unit. In both cases the existing items are rebound to
        // show the new diamond totals and pass state.
        if (count != prevCount) {
            pendingUnlockAnim = true;
            picker.scrollToPosition(count);
        }
        unitAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPayResult(String product) {
        // Matches the purchased product against the level's virtual role; any other product is
        // ignored.
        if (currentLevel != null && currentLevel.virtualRole != null && currentLevel.virtualRole.product.equals(product)) {
            // The status is changed in memory only and rebinding shows it on the cards.
            currentLevel.status = "已购买";
            unitAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVirtualRole(String data) {
        // A null parse result leaves the role unchanged; a non-null one also needs currentLevel to
        // be loaded.
        VirtualRoleBean virtualRoleBean = AppUtils.parseJson(data, VirtualRoleBean.class);
        if (virtualRoleBean == null) return;
        currentLevel.virtualRole = virtualRoleBean;
        updateRole(true, currentLevel.virtualRole);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginStatusEvent event) {
        // EventBus delivers this on the main thread; repeated events with an unchanged login state
        // cause no reload.
        if (isLoggedIn != event.isLogin) {
            loadLevelList();
            isLoggedIn = event.isLogin;
        }
    }

    @Override
    protected void onReset() {
        // Background music comes from assets and matches the theme picked in onCreate.
        if (isJywMode) {
            getExoUtil().play(Uri.parse("file:///android_asset/jyw_bg.mp3"));
        } else {
            getExoUtil().play(Uri.parse("file:///android_asset/bdc_bg.mp3"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isJywMode = getIntent().getBooleanExtra("jyw", false);
        setContentView(R.layout.bdc_activity_level_list);
        // Binding must follow setContentView, because the annotated views are looked up in that
        // layout; every view use below comes after it.
        ButterKnife.bind(this);

        loadingText.setText(randomTip());
        if (isJywMode) {
            bg.setImageResource(R.drawable.jyw_gq_bd);
            showGif(logoView, R.drawable.jyw_logo);
            loadingText.setTextColor(0xFF0079BF);
        } else {
            bg.setImageResource(R.drawable.bdc_pk_bj);
            showGif(logoView, R.drawable.bdc_logo);
            loadingText.setTextColor(Color.WHITE);
        }

        showLoading();
        btnLogin.setStyle(2);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSoundDefault(7);
                IntentUtil.openLogin();
            }
        });
        startTaskBtn.setStyle(3);
        scoreBtn.setStyle(3);
        // Saved before loading so handleLoginEvent can tell a real change from a repeated event.
        isLoggedIn = AppUtils.isLoggedIn(getApplicationContext());
        loadLevelList();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the observer from calling into the activity after it is destroyed.
        if (levelListDisposable != null) levelListDisposable.dispose();
        super.onDestroy();
    }

    private void loadLevelList() {
        // retry(2) allows up to three subscription attempts before onError; the request runs on
        // the io scheduler and the callbacks run on the main thread.
        levelListDisposable = gameController.getLevelList(url)
                .retry(2L)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<LevelList>() {
                    @Override
                    public void onNext(LevelList levelList) {
                        bindLevelList(levelList);
                        runLoadingProgress();
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Only the final failure after the retries reaches here.
                        showLoadFailed();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Stores the level and copies its rule url and role into the inherited fields; start() later
     * sends role as JSON.
     */
    private void bindLevelList(LevelList levelList) {
        currentLevel = levelList;
        ruleUrl = levelList.score_rule_url;
        role = levelList.virtualRole;
    }

    @Override
    protected void onLoadingFinished() {
        // In the jyw theme the background stays the same; otherwise it changes from the loading
        // background to the list background.
        bg.setImageResource(isJywMode ? R.drawable.jyw_gq_bd : R.drawable.bdc_tm_bg);
        unitAdapter = new UnitAdapter(currentLevel.units);
        picker.setAdapter(unitAdapter);
        picker.setItemTransitionTimeMillis(200);
        picker.setItemTransformer(new AbsListActivity.ScaleElevationTransformer(getApplicationContext(), true));
        // Opens on the first uncleared unit, or on unit 0 when every unit is cleared.
        int unlockedCount = countUnlockedUnits();
        picker.scrollToPosition(unlockedCount);
        // The login button and tip are shown only to a logged-out player.
        btnLogin.setVisibility(AppUtils.isLoggedIn(getApplicationContext()) ? View.GONE : View.VISIBLE);
        loginTipsView.setVisibility(AppUtils.isLoggedIn(getApplicationContext()) ? View.GONE : View.VISIBLE);
        updateRole(true, currentLevel.virtualRole);
    }

    @Override
    protected void onTick() {
        // Skipped until both the level and the adapter exist; after that it refreshes the role and
        // rebinds every card.
        if (currentLevel == null || unitAdapter == null) return;
        updateRole(false, currentLevel.virtualRole);
        unitAdapter.notifyDataSetChanged();
    }

    // Position of the first unit not yet cleared; 0 when every unit is cleared.
    private int countUnlockedUnits() {
        int count = 0;
        for (LevelList.UnitsBean unit : currentLevel.units) {
            if (isUnitUnlocked(unit)) {
                count++;
            } else {
                break;
            }
        }
        // The loop stops at the first uncleared unit even if later ones are cleared. Example: with
        // 4 units all cleared, count is 4, which is more than 3, so 0 is returned; an empty list
        // also gives 0.
        return (count > currentLevel.units.size() - 1) ? 0 : count;
    }

    /**
     * Keeps the list it is given, not a copy, so the in-place changes made in onChallenge appear
     * after notifyDataSetChanged.
     */
    private class UnitAdapter extends RecyclerView.Adapter {

        private List<LevelList.UnitsBean> units;

        UnitAdapter(List<LevelList.UnitsBean> units) {
            this.units = units;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindUnit((UnitViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTaskHolder(parent, viewType);
        }

        public UnitViewHolder createTaskHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bdc_layout_level_list_task, parent, false);
            return new UnitViewHolder(view);
        }

        /**
         * Fades to 0 over 300 ms, then restores alpha 1 and hides the view, so it is fully opaque
         * the next time it is shown.
         */
        private void fadeOutView(final View target) {
            ViewCompat.animate(target)
                    .alpha(0)
                    .setDuration(300)
                    .setListener(null)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            target.setAlpha(1f);
                            target.setVisibility(View.GONE);
                        }
                    })
                    .setInterpolator(GameUtils.linearInterpolator)
                    .start();
        }

        public void bindUnit(final UnitViewHolder holder, final int position) {
            final LevelList.UnitsBean bean = units.get(position);

            // Theme artwork is set only in jyw mode; since the mode never changes, holders keep
            // the layout's default images otherwise.
            if (isJywMode) {
                holder.unitBgView.setImageResource(R.drawable.jyw_gq_bj3);
                holder.taskStarViews[0].setImageResource(R.drawable.jyw_gq_xgq_1);
                holder.taskStarViews[1].setImageResource(R.drawable.jyw_gq_xgq_2);
                holder.taskStarViews[2].setImageResource(R.drawable.jyw_gq_xgq_3);
            }

            // Without module_text the unit text becomes the title and the subtitle is hidden; with
            // it, module_text is the title and the unit text the subtitle.
            if (TextUtils.isEmpty(bean.module_text)) {
                holder.titleView.setText(bean.text);
                holder.subtitleView.setVisibility(View.GONE);
            } else {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(bean.module_text);
                holder.subtitleView.setText(bean.text);
            }

            // A card is open when it is first or when the unit before it is cleared; the flag is
            // consumed by whichever open card binds first after it is set.
            if (position == 0 || isUnitUnlocked(units.get(position - 1))) {
                if (pendingUnlockAnim) {
                    pendingUnlockAnim = false;
                    holder.lockView.setVisibility(View.VISIBLE);
                    // The GIF plays once and then the lock fades away, with sound and vibration;
                    // if the GIF cannot be loaded, the static lock image is faded instead.
                    try {
                        GifDrawable drawable = new GifDrawable(getResources(), R.drawable.bdc_gq_s2);
                        holder.lockView.setImageDrawable(drawable);
                        drawable.setLoopCount(1);
                        drawable.addAnimationListener(new AnimationListener() {
                            @Override
                            public void onAnimationCompleted(int loopNumber) {
                                fadeOutView(holder.lockView);
                            }
                        });
                        drawable.start();
                        playSoundDefault(9);
                        vibrator(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.lockView.setImageResource(R.drawable.bdc_gq_s1);
                        fadeOutView(holder.lockView);
                    }
                } else {
                    // An open card with no pending animation just hides the lock; a listener left
                    // from a locked binding cannot fire while the view is gone.
                    holder.lockView.setVisibility(View.GONE);
                }
            } else {
                holder.lockView.setVisibility(View.VISIBLE);
                holder.lockView.setImageResource(R.drawable.bdc_gq_s1);
                // Tapping the lock of a locked card explains the unlock rule in a dialog;
                // isUnlockEnabled returns true, so the dialog always shows.
                holder.lockView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playSoundDefault(7);
                        if (isUnlockEnabled()) {
                            showDialog("提示", "通过上一关每个小关卡并且攒够足够的3种钻石，本关才能解锁哦！", "确定",null);
                        }
                    }
                });
            }

            // The holder has three slots, so any tasks past index 2 are not shown.
            for (int i = 0; i < bean.tasks.size(); i++) {
                if (i > 2) break;
                final LevelList.UnitsBean.TasksBean task = bean.tasks.get(i);
                holder.taskTitleViews[i].setText(task.text);
                holder.taskStarViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playSoundDefault(7);
                        showTaskInfo(bean, task);
                    }
                });
                // A passed task shows its marker; the champion head and pass image also need an
                // overall best time above 0.
                if (task.passed_times > 0) {
                    if (task.quickest_speed_of_all > 0) {
                        holder.taskIconViews[i].setVisibility(View.VISIBLE);
                        holder.taskPassViews[i].setVisibility(View.VISIBLE);
                        RequestOptions options = new RequestOptions()
                                .circleCrop()
                                .placeholder(R.drawable.bdc_default_icon)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .dontAnimate();
                        Glide.with(LevelListActivity.this)
                                .load(task.champion.head_image)
                                .apply(options)
                                .into(holder.taskIconViews[i]);
                    } else {
                        holder.taskIconViews[i].setVisibility(View.GONE);
                        holder.taskPassViews[i].setVisibility(View.GONE);
                    }
                    holder.taskMzViews[i].setVisibility(View.VISIBLE);
                } else {
                    holder.taskIconViews[i].setVisibility(View.GONE);
                    holder.taskPassViews[i].setVisibility(View.GONE);
                    holder.taskMzViews[i].setVisibility(View.GONE);
                }
            }
            // Slots past the unit's tasks are cleared, so a reused holder keeps no other unit's task.
            for (int i = bean.tasks.size(); i < holder.taskStarViews.length; i++) {
                holder.taskTitleViews[i].setText("");
                holder.taskStarViews[i].setOnClickListener(null);
                holder.taskIconViews[i].setVisibility(View.GONE);
                holder.taskPassViews[i].setVisibility(View.GONE);
                holder.taskMzViews[i].setVisibility(View.GONE);
            }
            // Each count reads acquired over required, for example "3/5".
            holder.redCountView.setText(bean.acquired_red + "/" + bean.required_red);
            holder.blueCountView.setText(bean.acquired_blue + "/" + bean.required_blue);
            holder.purpleCountView.setText(bean.acquired_purple + "/" + bean.required_purple);
        }

        @Override
        public int getItemCount() {
            return units.size();
        }

        /**
         * Views are looked up once per holder; index i of each array is the slot for task i in
         * bindUnit.
         */
        class UnitViewHolder extends RecyclerView.ViewHolder {

            ImageView unitBgView;
            ImageView[] taskStarViews = new ImageView[3];
            ImageView[] taskPassViews = new ImageView[3];
            TextView titleView;
            TextView subtitleView;
            ImageView[] taskMzViews = new ImageView[3];
            ImageView[] taskIconViews = new ImageView[3];
            ImageView lockView;
            TextView[] taskTitleViews = new TextView[3];
            TextView redCountView;
            TextView blueCountView;
            TextView purpleCountView;

            public UnitViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.unit_title);
                subtitleView = (TextView) itemView.findViewById(R.id.unit_title2);
                unitBgView = (ImageView) itemView.findViewById(R.id.unit_bg);
                lockView = (ImageView) itemView.findViewById(R.id.unit_lock);
                redCountView = (TextView) itemView.findViewById(R.id.hz_text);
                blueCountView = (TextView) itemView.findViewById(R.id.lz_text);
                purpleCountView = (TextView) itemView.findViewById(R.id.zz_text);
                taskStarViews[0] = (ImageView) itemView.findViewById(R.id.unit_task_1);
                taskStarViews[1] = (ImageView) itemView.findViewById(R.id.unit_task_2);
                taskStarViews[2] = (ImageView) itemView.findViewById(R.id.unit_task_3);
                taskPassViews[0] = (ImageView) itemView.findViewById(R.id.unit_task_pass_1);
                taskPassViews[1] = (ImageView) itemView.findViewById(R.id.unit_task_pass_2);
                taskPassViews[2] = (ImageView) itemView.findViewById(R.id.unit_task_pass_3);
                taskMzViews[0] = (ImageView) itemView.findViewById(R.id.unit_task_mz_1);
                taskMzViews[1] = (ImageView) itemView.findViewById(R.id.unit_task_mz_2);
                taskMzViews[2] = (ImageView) itemView.findViewById(R.id.unit_task_mz_3);
                taskIconViews[0] = (ImageView) itemView.findViewById(R.id.unit_task_icon_1);
                taskIconViews[1] = (ImageView) itemView.findViewById(R.id.unit_task_icon_2);
                taskIconViews[2] = (ImageView) itemView.findViewById(R.id.unit_task_icon_3);
                taskTitleViews[0] = (TextView) itemView.findViewById(R.id.unit_task_title_1);
                taskTitleViews[1] = (TextView) itemView.findViewById(R.id.unit_task_title_2);
                taskTitleViews[2] = (TextView) itemView.findViewById(R.id.unit_task_title_3);
            }
        }

    }

    /**
     * Tests whether the unit is fully cleared: all three acquired diamond counts must reach their
     * required counts and every task must be passed at least once. For example required 5/5/5 with
     * acquired 5/6/4 fails on purple; a null unit fails and an empty task list passes the task
     * check.
     */
    private boolean isUnitUnlocked(LevelList.UnitsBean unit) {
        if (!isUnlockEnabled()) return false;
        if (unit == null) return false;
        if (unit.acquired_red < unit.required_red || unit.acquired_blue < unit.required_blue || unit.acquired_purple < unit.required_purple)
            return false;
        for (LevelList.UnitsBean.TasksBean task : unit.tasks) {
            if (task.passed_times == 0) return false;
        }
        return true;
    }

    /**
     * Always true, so the gate in isUnitUnlocked and the lock dialog never block.
     */
    private boolean isUnlockEnabled() {
        return true;
    }

}
