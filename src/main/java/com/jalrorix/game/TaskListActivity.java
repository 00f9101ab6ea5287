/*
 * Shows the tasks of one unit as a grid and starts a game for the task the user picks. onCreate
 * decodes the unit from JSON in the intent and keeps the other extras, which startGame later
 * passes on to GameActivity. The adapter decides for each row whether a task is passed, playable
 * or locked. startGame stores the chosen task in currentTask, so a later onChallenge call can
 * write the returned speeds and champion into that same object and redraw the list.
 */
package com.jalrorix.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.SubmitScoreResult;
import com.jalrorix.tools.IntentUtil;

import java.util.List;

public class TaskListActivity extends BaseGameActivity {

    @BindView(R.id.task_title)
    TextView titleView;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    /**
     * Decoded from the "unitsBean" extra; its tasks list goes to the adapter unchanged, so edits
     * to task objects appear in the grid after a notify.
     */
    private LevelList.UnitsBean unit;
    private String roleBeanJson;
    private String cardUrl;
    private int vocabId;
    /**
     * Task most recently started by startGame, and the one onChallenge updates; while it is null,
     * results are ignored.
     */
    LevelList.UnitsBean.TasksBean currentTask;
    /**
     * When true, every task not yet passed shows as locked; passed tasks stay playable either way.
     */
    private boolean locked;
    private TaskListAdapter adapter;

    @OnClick(R.id.btn_close)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String unitTxt = intent.getStringExtra("unitsBean");
        roleBeanJson = intent.getStringExtra("virtualRoleBean");
        cardUrl = intent.getStringExtra("card_url");
        vocabId = intent.getIntExtra("vocab_id", 0);
        // A missing "locked" extra counts as locked, so callers must pass false to open any
        // unpassed task.
        locked = intent.getBooleanExtra("locked", true);

        // Without the unit JSON there is nothing to list, so the screen closes before any layout
        // is set; the other extras may be null or 0 and are only passed on.
        if (unitTxt == null) {
            finish();
            return;
        }
        unit = new Gson().fromJson(unitTxt, LevelList.UnitsBean.class);
        setContentView(R.layout.bdc_activity_task_list);
        ButterKnife.bind(this);
        // The column count comes from a resource, so it can vary with the screen configuration.
        int spanCount = getResources().getInteger(R.integer.bdc_task_span_count);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        initViews();
    }

    /**
     * Applies a game result to the task started last. With non-empty JSON data, its speeds and
     * champion replace the task's; the pass count rises by one even when data is empty. playUrl is
     * not used here.
     */
    @Override
    protected void onChallenge(String data, String playUrl) {
        if (!AppUtils.isActivityAlive(this)) {
            return;
        }
        if (currentTask == null) {
            return;
        }
        if (!TextUtils.isEmpty(data)) {
            SubmitScoreResult.Challenge challenge = new Gson().fromJson(data, SubmitScoreResult.Challenge.class);
            currentTask.quickest_speed_of_all = challenge.quickest_speed_of_all;
            currentTask.quickest_speed = challenge.quickest_speed;
            currentTask.champion = challenge.champion;
        }
        // A pass count above 0 moves this task into the passed branch of onBindViewHolder and
        // unlocks the task after it.
        currentTask.passed_times++;
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        titleView.setText(unit.text);
        adapter = new TaskListAdapter(unit.tasks);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Starts GameActivity only if the device has a network connection and enough stamina for
     * sp_cost; either failure shows a dialog instead. challenge is true when the task has already
     * been passed.
     */
    private void startGame(boolean challenge, LevelList.UnitsBean.TasksBean bean) {
        if (unit == null || bean == null) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            showDialog("提示", "无网络！请检查网络连接", "确定", null);
            return;
        }
        if (!PowerStore.hasEnoughPower(this, bean.sp_cost)) {
            showDialog("提示", "您的体力已不足，请休息一会，等待体力恢复！(" + staminaRecoveryTip() + ")", "确定", null);
            return;
        }
        // Set only after both checks succeed, so a refused start leaves the earlier task as
        // onChallenge's target.
        currentTask = bean;
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("mode", 0);
        intent.putExtra("game_type", 1);//闯关模式
        intent.putExtra("challenge", challenge);//当前是否是挑战者
        intent.putExtra("vocab_id", vocabId);
        intent.putExtra("unit_id", unit.id);//大关id
        intent.putExtra("passed_times", unit.passed_times);//大关通过次数
        // The task is sent as JSON, so GameActivity works on its own object; its results reach
        // this screen only through onChallenge.
        intent.putExtra("TasksBean", new Gson().toJson(bean));//小关数据
        intent.putExtra("card_url", cardUrl); //游戏卡url
        intent.putExtra("virtualRoleBean", roleBeanJson);
        startActivity(intent);
    }

    private class TaskListAdapter extends RecyclerView.Adapter<TaskViewHolder> {

        private List<LevelList.UnitsBean.TasksBean> tasks;
        private LayoutInflater inflater;

        TaskListAdapter(List<LevelList.UnitsBean.TasksBean> list) {
            tasks = list;
            inflater = LayoutInflater.from(TaskListActivity.this);
        }

        @Override
        public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.bdc_layout_task_item, parent, false);
            return new TaskViewHolder(v);
        }

        @Override
        public void onBindViewHolder(TaskViewHolder holder, int position) {
            final LevelList.UnitsBean.TasksBean bean = tasks.get(position);
            holder.titleText.setText(bean.text);
            // A task with at least one pass can always be replayed in challenge mode, whatever
            // locked says.
            if (bean.passed_times > 0) {
                // With a champion, the row shows the champion's round avatar, which opens the
                // champion's url when tapped; without one, a cup icon is shown and the avatar is
                // hidden.
                if (bean.champion != null) {
                    holder.iconView.setImageResource(R.drawable.sscg_star_mz);
                    holder.headView.setVisibility(View.VISIBLE);
                    RequestOptions options = new RequestOptions().circleCrop()
                            .placeholder(R.drawable.bdc_default_icon)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .dontAnimate();
                    Glide.with(TaskListActivity.this)
                            .load(bean.champion.head_image)
                            .apply(options)
                            .into(holder.headView);
                    holder.headView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playSoundDefault(7);
                            IntentUtil.openUrl(bean.champion.url);
                        }
                    });
                } else {
                    holder.iconView.setImageResource(R.drawable.sscg_star_cup);
                    holder.headView.setVisibility(View.GONE);
                }
                holder.championView.setTextColor(0xFFF29828);
                // A speed of 0 means no record yet and is shown as a dash rather than as 0
                // seconds.
                if (bean.quickest_speed == 0) {
                    holder.bestView.setText("我的最佳：——");
                } else {
                    holder.bestView.setText("我的最佳：用时" + bean.quickest_speed + "秒");
                }
                if (bean.quickest_speed_of_all == 0) {
                    holder.championView.setText("当前盟主：——");
                } else {
                    holder.championView.setText("当前盟主：用时" + bean.quickest_speed_of_all + "秒");
                }
                holder.actionButton.setStyle(5);
                holder.actionButton.setState(0);
                holder.actionButton.setText("开始");
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playSoundDefault(7);
                        startGame(true, bean);
                    }
                });
            } else {
                holder.championView.setTextColor(0xFFF29828);
                holder.headView.setVisibility(View.GONE);
                holder.championView.setText("体力消耗：" + bean.sp_cost);
                holder.bestView.setText("过关奖励等你来拿");
                // A task opens only when the screen is unlocked and it is either the first task or
                // the one before it has been passed. Example: with locked false and passed_times
                // 2, 0, 0, row 1 is open because row 0 was passed, and row 2 is closed because row
                // 1 was not.
                boolean unlocked = locked ? false : (position == 0 || tasks.get(position - 1).passed_times > 0);
                holder.iconView.setImageResource(unlocked ? R.drawable.sscg_star_gold : R.drawable.sscg_star_gray);
                holder.actionButton.setStyle(5);
                // State 4 and the other label mark the button as closed; a tap still plays the
                // sound but shows a hint dialog and starts nothing.
                holder.actionButton.setState(unlocked ? 0 : 4);
                holder.actionButton.setText(unlocked ? "开始" : "未开启");
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playSoundDefault(7);
                        if (unlocked) {
                            startGame(false, bean);
                        } else {
                            showDialog("提示", "学习需要循序渐进，请先通过前面的关卡后再来吧", "确定", null);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }
    }

    private static class TaskViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView iconView;
        ImageView headView;
        TextView championView;
        TextView bestView;
        TextItemView actionButton;

        TaskViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.task_title);
            iconView = (ImageView) itemView.findViewById(R.id.task_icon);
            headView = (ImageView) itemView.findViewById(R.id.task_head);
            championView = (TextView) itemView.findViewById(R.id.task_text1);
            bestView = (TextView) itemView.findViewById(R.id.task_text2);
            actionButton = (TextItemView) itemView.findViewById(R.id.task_action);
        }
    }

}
