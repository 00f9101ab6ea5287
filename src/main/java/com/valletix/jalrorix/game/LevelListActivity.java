/*
 * Shows the units of one level list as swipeable cards and lets the player open a task's detail
 * panel and start that task. loadLevelList fetches the list in the background, stores it through
 * setGameData and calls startLoading. onDataLoaded then hands the list's units to UnitAdapter for
 * the picker. Tapping a task icon fills the detail panel, springs it open and records the selected
 * unit and task. startTaskInfo checks stamina for that task before launching GameActivity.
 * Lottery, submit and pay results replace role data or change the shared unit and task beans in
 * place, then refresh the role info and the list.
 */
package com.valletix.jalrorix.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valletix.jalrorix.R;
import com.jalrorix.util.FileUtils;
import com.valletix.jalrorix.model.ExternalInfo;
import com.valletix.jalrorix.model.GameResponse;
import com.valletix.jalrorix.model.LevelList;
import com.valletix.jalrorix.model.SubmitResult;

import java.util.List;

public class LevelListActivity extends AbsListActivity {
    /**
     * Held so onDestroy can cancel the list request if it is still pending.
     */
    private rx.Subscription levelListSubscription;
    /**
     * Set together with selectedTask by showTaskInfo; startGameActivity sends nothing until both
     * are set.
     */
    private LevelList.UnitsBean selectedUnit;
    private LevelList.UnitsBean.TasksBean selectedTask;
    @BindView(R.id.task_details_layout)
    View taskDetailLayout;
    @BindView(R.id.task_detail_title)
    TextView taskDetailTitle;
    @BindView(R.id.task_detail_text)
    TextView taskDetailText;
    @BindView(R.id.task_detail_btn)
    TextItemView startTaskBtn;
    @BindView(R.id.task_detail_reward_text1)
    TextView taskRewardText1;
    @BindView(R.id.task_detail_reward_text2)
    TextView taskRewardText2;
    @BindView(R.id.task_detail_reward_text3)
    TextView taskRewardText3;
    @BindView(R.id.btn_buy)
    TextItemView buyBtn;

    @Override
    public void onBackPressed() {
        // isShown is true only when the panel and all its ancestors are visible, so a back press
        // first closes an open panel and finishes the activity only when none is shown.
        // closeTaskInfo's 500 ms gate applies here too, so a back press right after another
        // accepted click does nothing.
        if (taskDetailLayout.isShown()) {
            closeTaskInfo();
        } else {
            finish();
        }
    }

    @OnClick(R.id.btn_buy)
    void goToBuyPage() {
    }

    private void startGameActivity() {
        // Returns quietly when nothing is loaded or no task was picked. getLevelList casts
        // gameData, so gameData must hold the LevelList stored by loadLevelList.
        if (gameData == null || selectedUnit == null || selectedTask == null)
            return;
        Intent intent = new Intent(this, GameActivity.class);
        // The level list id is sent as a string while the unit id is sent as it is. The task bean
        // itself travels as an extra, and the stamina cost per lottery is read through the role's
        // config chain, which must be non-null all the way down.
        intent.putExtra("vocab_id", String.valueOf(getLevelList().id));
        intent.putExtra("unit_id", selectedUnit.id);
        intent.putExtra("TasksBean", selectedTask);
        intent.putExtra("card_url", getLevelList().card_url);
        intent.putExtra("sp_lottery", gameData.virtualRole.external_info.config.sp_consume_each_lottery);
        startActivity(intent);
    }

    @OnClick(R.id.task_detail_btn_close)
    void closeTaskInfo() {
        // Shares lastClickTime with startTaskInfo, so any of these clicks within 500 ms of the
        // previous accepted one is ignored. For example, a click at 1200 ms after one accepted at
        // 900 ms is dropped.
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();
            resetState(0);
            hideTaskInfo();
        }
    }

    private void hideTaskInfo() {
        // The panel becomes GONE only when the shrink finishes, so it stays visible, and isShown
        // stays true, during the 200 ms animation.
        ViewPropertyAnimatorListenerAdapter listener = new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                taskDetailLayout.setVisibility(View.GONE);
            }
        };
        ViewPropertyAnimatorCompat shrink = ViewCompat.animate(taskDetailLayout)
                .scaleX(0.2f).scaleY(0.2f)
                .setDuration(200)
                .setInterpolator(GameInterpolators.SCALE_INTERPOLATOR)
                .setListener(null)
                .setListener(listener);
        // The shadow is only faded to alpha 0, not hidden; showTaskInfo resets its alpha before
        // showing it again.
        ViewPropertyAnimatorCompat fade = ViewCompat.animate(shadowBg)
                .alpha(0f)
                .setDuration(200)
                .setListener(null)
                .setInterpolator(GameInterpolators.FADE_INTERPOLATOR);
        // Both 200 ms animations run together.
        ViewPropertyAnimatorCompatSet set = new ViewPropertyAnimatorCompatSet();
        set.play(shrink).play(fade);
        set.start();
    }

    @OnClick(R.id.task_detail_btn)
    void startTaskInfo() {
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();
            resetState(0);
            // Reads selectedTask, so showTaskInfo must have run first. When stamina is short an
            // alert is shown and the panel stays open.
            boolean enough = GameStaminaHelper.checkSp(this, selectedTask.sp_cost);
            if (!enough) {
                showAlert("提示", "您的体力不足", "确定", null);
                return;
            }
            hideTaskInfo();
            startGameActivity();
        }
    }

    /**
     * Fills the detail panel from task, stores unit and task as the current selection, then grows
     * the panel from 0.2 scale and fades in the shadow. The start values used here match the end
     * state hideTaskInfo leaves, so every opening looks the same whether or not the panel was
     * shown before.
     */
    private void showTaskInfo(LevelList.UnitsBean unit, LevelList.UnitsBean.TasksBean task) {
        selectedUnit = unit;
        selectedTask = task;
        taskDetailTitle.setText(task.text);
        taskDetailText.setText("本关卡消耗" + task.sp_cost + "点体力值");
        // Each reward count is shown with an x prefix, e.g. x3 when reward_red is 3.
        taskRewardText1.setText("x" + task.reward_red);
        taskRewardText2.setText("x" + task.reward_blue);
        taskRewardText3.setText("x" + task.reward_purple);
        taskDetailLayout.setVisibility(View.VISIBLE);
        shadowBg.setVisibility(View.VISIBLE);
        // Set explicitly so the spring starts from 0.2 on the first opening too, when no hide
        // animation has shrunk the panel yet.
        taskDetailLayout.setScaleX(0.2f);
        taskDetailLayout.setScaleY(0.2f);
        shadowBg.setAlpha(0f);
        ViewCompat.animate(shadowBg)
                .alpha(1f)
                .setDuration(200)
                .setListener(null)
                .setInterpolator(GameInterpolators.FADE_INTERPOLATOR)
                .start();
        // spring the panel back to full size on both axes
        android.support.animation.SpringAnimation animX = new android.support.animation.SpringAnimation(taskDetailLayout, android.support.animation.SpringAnimation.SCALE_X, 1.0F);
        animX.c().a(1500.0F);
        animX.c().b(0.5F);
        animX.a();
        android.support.animation.SpringAnimation animY = new android.support.animation.SpringAnimation(taskDetailLayout, android.support.animation.SpringAnimation.SCALE_Y, 1.0F);
        animY.c().a(1500.0F);
        animY.c().b(0.5F);
        animY.a();
    }

    /**
     * Parses the lottery reply, and a failed parse leaves everything as it was. A returned role
     * replaces the current one. Its progress map, keyed by both unit ids and task ids, is copied
     * into the beans of the loaded list: gem counts per unit and passed_times per task. Only units
     * and tasks that have an entry are touched. Each reward of type sp adds its count to stamina.
     * Role info and list are refreshed even when the reply had no role.
     */
    @Override
    protected void onLotteryResult(String data) {
        GameResponse gameResponse = FileUtils.parseJson(data, GameResponse.class);
        if (gameResponse == null)
            return;
        if (gameResponse.virtualRole != null) {
            gameData.virtualRole = gameResponse.virtualRole;
            if (gameData.virtualRole.external_info != null
                    && gameData.virtualRole.external_info.progress != null) {
                for (LevelList.UnitsBean unitsBean : getLevelList().units) {
                    if (gameData.virtualRole.external_info.progress.containsKey(unitsBean.id)) {
                        ExternalInfo.Progress.ProgressItem item = gameData.virtualRole.external_info.progress.get(unitsBean.id);
                        unitsBean.acquired_red = item.acquired_red;
                        unitsBean.acquired_blue = item.acquired_blue;
                        unitsBean.acquired_purple = item.acquired_purple;
                    }
                    for (LevelList.UnitsBean.TasksBean tasksBean : unitsBean.tasks) {
                        if (gameData.virtualRole.external_info.progress.containsKey(tasksBean.id)) {
                            tasksBean.passed_times = gameData.virtualRole.external_info.progress.get(tasksBean.id).passed_times;
                        }
                    }
                }
            }
        }
        if (gameResponse.rewards != null) {
            for (GameResponse.Reward reward : gameResponse.rewards) {
                // Rewards of any other type are skipped here.
                if (reward.type.equals("sp")) {
                    GameStaminaHelper.addSp(this, reward.count);
                }
            }
        }
        updateRoleInfo();
        refreshList();
    }

    /**
     * Replaces the role only when the reply carries one; role info is refreshed whenever the reply
     * parses, even without a new role.
     */
    @Override
    protected void onSubmitResult(String data) {
        SubmitResult submitResult = FileUtils.parseJson(data, SubmitResult.class);
        if (submitResult == null)
            return;
        if (submitResult.virtualRole != null) {
            gameData.virtualRole = submitResult.virtualRole;
        }
        updateRoleInfo();
    }

    /**
     * data is compared with the role's product id. On a match the list's status is overwritten
     * with a fixed string and the list is redrawn; a mismatch or a missing role does nothing.
     */
    @Override
    protected void onPayResult(String data) {
        if (gameData == null || gameData.virtualRole == null)
            return;
        if (gameData.virtualRole.product.equals(data)) {
            getLevelList().status = "已购买";
            refreshList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_list);
        // Views must be bound before the lines below touch loadingText and the buttons.
        ButterKnife.bind(this);
        loadingText.setText(getLoadingText());
        buyBtn.setStyle(2);
        startTaskBtn.setStyle(3);
        scoreBtn.setStyle(3);
        // The list request starts only after every view is ready, so its callbacks can use them.
        loadLevelList();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing keeps a pending request from calling setGameData and startLoading on this
        // destroyed activity.
        if (levelListSubscription != null) {
            levelListSubscription.unsubscribe();
            levelListSubscription = null;
        }
        super.onDestroy();
    }

    private void loadLevelList() {
        // The request runs on the io scheduler and its callbacks run on the main thread, because
        // they change views.
        levelListSubscription = RoomApi.fetchLevelList(vocabId)
                .a(2L)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the loading screen stays up with an error text, and a tap on
                        // it closes the activity.
                        loadingProgressText.setText("加载失败！");
                        loadingLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onNext(Object obj) {
                        onLevelListLoaded((LevelList) obj);
                    }

                    public void onLevelListLoaded(LevelList levelList) {
                        // The list is stored as gameData before startLoading, so getLevelList and
                        // onDataLoaded can read it.
                        setGameData(levelList);
                        startLoading();
                    }
                });
    }

    /**
     * Valid only after loadLevelList has delivered a LevelList; any other gameData type makes this
     * cast fail.
     */
    private LevelList getLevelList() {
        return (LevelList) gameData;
    }

    @Override
    protected void onDataLoaded() {
        super.onDataLoaded();
        // The adapter keeps the same units list that onLotteryResult updates in place, so
        // refreshed rows show the new counts.
        adapter = new UnitAdapter(getLevelList().units);
        picker.setAdapter(adapter);
        picker.setItemTransitionTimeMillis(200);
        picker.setItemTransformer(new CardPageTransformer(getApplicationContext(), true));
    }

    @Override
    protected void refreshList() {
        super.refreshList();
        // buyBtn is hidden whenever isLocked returns true.
        buyBtn.setVisibility(isLocked() ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns true in every case as written; refreshList, bindHolder and the lock icon's click
     * listener branch on it.
     */
    private boolean isLocked() {
        return true;
    }

    private class UnitAdapter extends RecyclerView.Adapter {
        /**
         * Not a copy: this is the level list's own units list, passed in by onDataLoaded.
         */
        private List<LevelList.UnitsBean> units;

        UnitAdapter(List<LevelList.UnitsBean> units) {
            super();
            this.units = units;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createHolder, so this cast always holds.
            bindHolder((UnitViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return units.size();
        }

        public UnitViewHolder createHolder(ViewGroup parent, int i) {
            // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bdc_layout_level_list_task, parent, false);
            UnitViewHolder holder = new UnitViewHolder(v);
            return holder;
        }

        /**
         * Binds one unit card: its title, its lock icon, up to three task slots and the three gem
         * counts.
         */
        public void bindHolder (final UnitViewHolder holder, int position) {
            final LevelList.UnitsBean unit = units.get(position);
            holder.titleView.setText(unit.text);
            // Position 0 is checked first, so units.get(position - 1) never receives -1. For any
            // later unit the lock is hidden only when isLocked is true and the previous unit is
            // complete. For example, at position 2 the lock is hidden only if unit 1 is fully
            // done; otherwise it shows.
            holder.lockIcon.setVisibility(position == 0 || (isLocked() && isUnitCompleted(units.get(position - 1))) ? View.GONE : View.VISIBLE);
            // Assumes a unit has no more tasks than the holder's three slots.
            for (int i = 0; i < unit.tasks.size(); i++) {
                final LevelList.UnitsBean.TasksBean task = unit.tasks.get(i);
                holder.taskTitles[i].setText(task.text);
                // unit and task are final copies for this slot, so each icon opens its own task.
                holder.taskIcons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetState(0);
                        showTaskInfo(unit, task);
                    }
                });
                holder.taskPassIcons[i].setVisibility(task.passed_times > 0 ? View.VISIBLE : View.GONE);
            }
            // Leftover slots are cleared because a recycled holder still carries the text,
            // listener and pass icon of the unit it showed before.
            for (int i = unit.tasks.size(); i < holder.taskIcons.length; i++) {
                holder.taskTitles[i].setText("");
                holder.taskIcons[i].setOnClickListener(null);
                holder.taskPassIcons[i].setVisibility(View.GONE);
            }
            // Shows an alert while isLocked is true and calls goToBuyPage otherwise.
            holder.lockIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLocked()) {
                        showAlert("提示", "你还没有通过上一关哦！", "确定", null);
                    } else {
                        goToBuyPage();
                    }
                }
            });
            // Counts read as acquired/required, e.g. 3/5 when three of five red are held.
            holder.redText.setText(unit.acquired_red + "/" + unit.required_red);
            holder.blueText.setText(unit.acquired_blue + "/" + unit.required_blue);
            holder.purpleText.setText(unit.acquired_purple + "/" + unit.required_purple);
        }

        /**
         * A unit counts as complete only when all three acquired counts reach their required
         * counts and every task has passed_times above zero, and null is never complete. For
         * example, red 5/5 with blue 2/3 stops at the blue check and returns false.
         */
        private boolean isUnitCompleted(LevelList.UnitsBean unitsBean) {
            if (unitsBean == null)
                return false;
            if (unitsBean.acquired_red < unitsBean.required_red)
                return false;
            if (unitsBean.acquired_blue < unitsBean.required_blue)
                return false;
            if (unitsBean.acquired_purple < unitsBean.required_purple)
                return false;
            for (LevelList.UnitsBean.TasksBean tasksBean : unitsBean.tasks) {
                if (tasksBean.passed_times == 0)
                    return false;
            }
            return true;
        }

        /**
         * Looks up each child view once per inflated item. Index i of the three arrays is the same
         * task slot, matched to the ids ending in 1, 2 and 3.
         */
        class UnitViewHolder extends RecyclerView.ViewHolder {
            StrokeTextView titleView;
            ImageView lockIcon;
            TextView redText, blueText, purpleText;
            ImageView[] taskIcons = new ImageView[3];
            ImageView[] taskPassIcons = new ImageView[3];
            TextView[] taskTitles = new TextView[3];

            public UnitViewHolder(View itemView) {
                super(itemView);
                titleView = (StrokeTextView) itemView.findViewById(R.id.unit_title);
                lockIcon = (ImageView) itemView.findViewById(R.id.unit_lock);
                redText = (TextView) itemView.findViewById(R.id.hz_text);
                blueText = (TextView) itemView.findViewById(R.id.lz_text);
                purpleText = (TextView) itemView.findViewById(R.id.zz_text);
                taskIcons[0] = (ImageView) itemView.findViewById(R.id.unit_task_1);
                taskIcons[1] = (ImageView) itemView.findViewById(R.id.unit_task_2);
                taskIcons[2] = (ImageView) itemView.findViewById(R.id.unit_task_3);
                taskPassIcons[0] = (ImageView) itemView.findViewById(R.id.unit_task_pass_1);
                taskPassIcons[1] = (ImageView) itemView.findViewById(R.id.unit_task_pass_2);
                taskPassIcons[2] = (ImageView) itemView.findViewById(R.id.unit_task_pass_3);
                taskTitles[0] = (TextView) itemView.findViewById(R.id.unit_task_title_1);
                taskTitles[1] = (TextView) itemView.findViewById(R.id.unit_task_title_2);
                taskTitles[2] = (TextView) itemView.findViewById(R.id.unit_task_title_3);
            }
        }
    }
}
