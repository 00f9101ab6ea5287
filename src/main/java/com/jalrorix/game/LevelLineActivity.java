/*
 * Shows a vertical map of level units loaded through the game controller, with a task-progress
 * counter and a login prompt for guests. loadLevels fetches a LevelList on an IO thread and
 * setLevelList stores it. onLoadingFinished then builds LevelAdapter and scrolls to the first
 * unfinished unit. updateRole and onTick recompute the passed-task totals from that same list.
 * Tapping a unit row goes through openUnit, which records currentUnit and starts TaskListActivity.
 * onChallenge later updates that unit's tasks in place, and a login status change triggers a fresh
 * load.
 */
package com.jalrorix.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.google.gson.Gson;
import com.jalrorix.util.AppUtils;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.jalrorix.commonlib.event.LoginStatusEvent;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.SubmitScoreResult;
import com.jalrorix.game.model.VirtualRoleBean;
import com.jalrorix.tools.IntentUtil;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewConvertListener;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/jalrorixGame/openLevelLine")
public class LevelLineActivity extends AbsListActivity {
    /**
     * One style per unit, indexed by adapter position minus one. The array has 46 entries, and
     * onBindViewHolder also reads the neighbouring entries for the previous and next ratios, so
     * each bound unit index needs an entry here.
     */
    private static LevelStyle[] levelStyles =
            {new LevelStyle(0.51f),
                    new LevelStyle(0.66f, R.drawable.sscg_dgq_bg1, true, -1),
                    new LevelStyle(0.83f, R.drawable.sscg_dgq_bg1, true, 0),
                    new LevelStyle(0.62f, R.drawable.sscg_dgq_bg1, true, 1),
                    new LevelStyle(0.24f, R.drawable.sscg_dgq_bg2, false, -1),
                    new LevelStyle(0.18f, R.drawable.sscg_dgq_bg2, false, 0),
                    new LevelStyle(0.31f, R.drawable.sscg_dgq_bg2, false, 1),
                    new LevelStyle(0.66f, R.drawable.sscg_dgq_bg3, true, -1),
                    new LevelStyle(0.83f, R.drawable.sscg_dgq_bg3, true, 0),
                    new LevelStyle(0.62f, R.drawable.sscg_dgq_bg3, true, 1),
                    new LevelStyle(0.22f, R.drawable.sscg_dgq_bg4, false, -1),
                    new LevelStyle(0.17f, R.drawable.sscg_dgq_bg4, false, 0),
                    new LevelStyle(0.3f, R.drawable.sscg_dgq_bg4, false, 1),
                    new LevelStyle(0.67f, R.drawable.sscg_dgq_bg5, true, -1),
                    new LevelStyle(0.83f, R.drawable.sscg_dgq_bg5, true, 0),
                    new LevelStyle(0.61f, R.drawable.sscg_dgq_bg5, true, 1),
                    new LevelStyle(0.25f, R.drawable.sscg_dgq_bg6, false, -1),
                    new LevelStyle(0.18f, R.drawable.sscg_dgq_bg6, false, 0),
                    new LevelStyle(0.3f, R.drawable.sscg_dgq_bg6, false, 1),
                    new LevelStyle(0.64f, R.drawable.sscg_dgq_bg7, true, -1),
                    new LevelStyle(0.83f, R.drawable.sscg_dgq_bg7, true, 0),
                    new LevelStyle(0.65f, R.drawable.sscg_dgq_bg7, true, 1),
                    new LevelStyle(0.26f, R.drawable.sscg_dgq_bg8, false, -1),
                    new LevelStyle(0.18f, R.drawable.sscg_dgq_bg8, false, 0),
                    new LevelStyle(0.3f, R.drawable.sscg_dgq_bg8, false, 1),
                    new LevelStyle(0.65f, R.drawable.sscg_dgq_bg9, true, -1),
                    new LevelStyle(0.83f, R.drawable.sscg_dgq_bg9, true, 0),
                    new LevelStyle(0.65f, R.drawable.sscg_dgq_bg9, true, 1),
                    new LevelStyle(0.26f, R.drawable.sscg_dgq_bg10, false, -1),
                    new LevelStyle(0.17f, R.drawable.sscg_dgq_bg10, false, 0),
                    new LevelStyle(0.3f, R.drawable.sscg_dgq_bg10, false, 1),
                    new LevelStyle(0.64f, R.drawable.sscg_dgq_bg11, true, -1),
                    new LevelStyle(0.83f, R.drawable.sscg_dgq_bg11, true, 0),
                    new LevelStyle(0.63f, R.drawable.sscg_dgq_bg11, true, 1),
                    new LevelStyle(0.26f, R.drawable.sscg_dgq_bg12, false, -1),
                    new LevelStyle(0.17f, R.drawable.sscg_dgq_bg12, false, 0),
                    new LevelStyle(0.3f, R.drawable.sscg_dgq_bg12, false, 1),
                    new LevelStyle(0.68f, R.drawable.sscg_dgq_bg13, true, -1),
                    new LevelStyle(0.84f, R.drawable.sscg_dgq_bg13, true, 0),
                    new LevelStyle(0.65f, R.drawable.sscg_dgq_bg13, true, 1),
                    new LevelStyle(0.35f, R.drawable.sscg_dgq_bg14, false, -1),
                    new LevelStyle(0.17f, R.drawable.sscg_dgq_bg14, false, 0),
                    new LevelStyle(0.32f, R.drawable.sscg_dgq_bg14, false, 1),
                    new LevelStyle(0.63f, R.drawable.sscg_dgq_bg15, true, -1),
                    new LevelStyle(0.84f, R.drawable.sscg_dgq_bg15, true, 0),
                    new LevelStyle(0.5f, R.drawable.sscg_dgq_bg15, true, 1),
            };
    @BindView(R2.id.bg)
    ImageView bg;
    @BindView(R2.id.star_text)
    TextView starTextView;
    @BindView(R2.id.star)
    View starView;
    @BindView(R2.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R2.id.btn_login)
    TextItemView btnLogin;
    @BindView(R2.id.login_tips)
    TextView loginTipsView;

    private LevelList levelList;
    private LevelAdapter adapter;
    /**
     * Index into levelList.units of the unit last opened through openUnit; onChallenge searches
     * only this unit for the finished task.
     */
    private int currentUnit;
    /**
     * Set by updateRole to the passed-task count plus one, capped at totalTasks; shown in the star
     * text and in the progress dialog.
     */
    private int currentLevel;
    /**
     * Sum of task counts over all units, rebuilt on each updateRole; units with null tasks add
     * nothing.
     */
    private int totalTasks;
    private LinearLayoutManager layoutManager;
    /**
     * Login state last seen; handleLoginEvent reloads only when an event reports a different
     * state.
     */
    private boolean loggedIn;
    /**
     * Holds the level-list request so onDestroy can dispose it.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Placement of one unit row: horizontalRatio is passed to LevelLineView as the current,
     * previous or next ratio, and bgRes, flipped and offset go to setOverlay only when bgRes is
     * non-zero.
     */
    private static class LevelStyle {
        float horizontalRatio;
        int bgRes;
        boolean flipped;
        int offset;

        /**
         * Used for the first unit only: bgRes 0 makes onBindViewHolder skip setOverlay, while
         * flipped and offset keep their defaults of false and 0.
         */
        public LevelStyle(float ratio) {
            horizontalRatio = ratio;
            bgRes = 0;
        }

        public LevelStyle(float ratio, int bg_res, boolean flip, int off) {
            horizontalRatio = ratio;
            bgRes = bg_res;
            flipped = flip;
            offset = off;
        }
    }

    /**
     * 显示任务进度
     */
    @OnClick(R2.id.star_text)
    void clickProgress() {
        playSoundDefault(7);
        pulseView(starView, 100L);
        // The text uses totalTasks and currentLevel as last computed by updateRole, so before the
        // list loads both read 0.
        JalrorixNiceDialog.newInstance().setLayoutId(R.layout.bdc_layout_progress_details).setConvertListener(new ViewConvertListener() {
            @Override
            public void convertView(final com.othershe.nicedialog.ViewHolder holder, final BaseNiceDialog dialog) {
                TextView textView1 = (TextView) holder.getView(R.id.bdc_progress_text);
                TextView textView2 = (TextView) holder.getView(R.id.bdc_progress_text2);
                textView1.setText("共" + totalTasks + "关");
                textView2.setText("当前关卡第" + currentLevel + "关");
                // The close button plays the same click sound before dismissing;
                // dismissAllowingStateLoss does not throw if the activity state is already saved.
                holder.setOnClickListener(R.id.bdc_progress_btn_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playSoundDefault(7);
                        dialog.dismissAllowingStateLoss();
                    }
                });
            }
        }).setWidth(0).setOutCancel(false).setAnimStyle(R.style.DialogEnterExitAnimation).show(getSupportFragmentManager());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginStatusEvent event) {
        // Comparing with the stored state means repeated events carrying the same login state do
        // not refetch the list.
        if (loggedIn != event.isLogin) {
            loadLevels();
            loggedIn = event.isLogin;
        }
    }

    @Override
    protected void onReset() {
        // Restarts the background track from the app's assets.
        getExoUtil().play(Uri.parse("file:///android_asset/sscg_bg.mp3"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdc_activity_level_line);
        // Binding has to follow setContentView, because every @BindView field used below stays
        // null until it runs.
        ButterKnife.bind(this);

        loadingText.setText(randomTip());
        showGif(logoView, R.drawable.sscg_logo);

        bg.setImageResource(R.drawable.sscg_loading_bg);

        showLoading();

        btnLogin.setStyle(2);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.openLogin();
            }
        });

        // Reverse layout with stack-from-end puts adapter position 0 (the header) at the bottom,
        // with later units stacked above it, so the map reads upward.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);

        // Captured before the first load so that handleLoginEvent can tell a real change from a
        // repeated event.
        loggedIn = AppUtils.isLoggedIn(getApplicationContext());
        loadLevels();

        scoreBtn.setStyle(3);
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops a late onNext or onError from touching the views of a finished
        // activity.
        disposables.dispose();
        super.onDestroy();
    }

    private void loadLevels() {
        // retry(2) resubscribes up to twice, so the failed state appears only after three
        // attempts. Results arrive on the main thread because onNext and onError touch views.
        disposables.add(gameController.getLevelList(url)
                .retry(2L).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<LevelList>() {
                    @Override
                    public void onError(Throwable e) {
                        showLoadFailed();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(LevelList levelList) {
                        // The list is stored before runLoadingProgress starts, since
                        // onLoadingFinished and onTick read levelList.
                        setLevelList(levelList);
                        runLoadingProgress();
                    }
                }));
    }

    private void setLevelList(LevelList list) {
        levelList = list;
        // Copies the rule URL and role into inherited fields, so code in the base activity sees
        // the values from the newest list.
        ruleUrl = levelList.score_rule_url;
        role = levelList.virtualRole;
    }

    @Override
    protected void onLoadingFinished() {
        bg.setVisibility(View.GONE);

        // Requires levelList to have been set by onNext. The adapter keeps the same units list, so
        // in-place task updates show after notifyDataSetChanged.
        adapter = new LevelAdapter(this, levelList.units);
        recyclerView.setAdapter(adapter);
        // The +1 skips the header at position 0. Example: units passed, passed, open give
        // findCurrentUnit 2, so the list scrolls to position 3, the third unit.
        layoutManager.scrollToPositionWithOffset(findCurrentUnit() + 1, 0);

        // Login state is read again here instead of relying on the loggedIn field.
        btnLogin.setVisibility(AppUtils.isLoggedIn(getApplicationContext()) ? View.GONE : View.VISIBLE);
        loginTipsView.setVisibility(AppUtils.isLoggedIn(getApplicationContext()) ?  View.GONE:View.VISIBLE);
        updateRole(true, levelList.virtualRole);
    }

    @Override
    protected void onTick() {
        // Ticks can arrive before the first load finishes; these checks keep them away from a
        // missing list or adapter.
        if (levelList == null || adapter == null) {
            return;
        }
        updateRole(false, levelList.virtualRole);

        // Rebinds every row, so passed counts and lock states follow the tasks changed in
        // onChallenge.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void updateRole(boolean load, VirtualRoleBean role) {
        super.updateRole(load, role);
        if (levelList == null) {
            return;
        }
        // Counts passed tasks across all units regardless of order, so skipped tasks do not hold
        // the counter back.
        totalTasks = 0;
        int c = 0;
        for (LevelList.UnitsBean unit : levelList.units) {
            c += countPassedTasks(unit);
            if (unit.tasks != null) {
                totalTasks += unit.tasks.size();
            }
        }
        starTextView.setVisibility(View.VISIBLE);
        starView.setVisibility(View.VISIBLE);
        // Example: 3 units of 4 tasks with 5 passed gives 6 and "6/12"; with all 12 passed it
        // stays 12 rather than 13; with no tasks at all it shows "0/0".
        currentLevel = c >= totalTasks ? totalTasks : c + 1;
        starTextView.setText(currentLevel + "/" + totalTasks);
    }

    @Override
    protected void onVirtualRole(String data) {
        VirtualRoleBean roleBean = AppUtils.fromJson(data, VirtualRoleBean.class);
        // A null parse result leaves the current role unchanged.
        if (roleBean == null) {
            return;
        }
        levelList.virtualRole = roleBean;
        updateRole(true, levelList.virtualRole);
    }

    @Override
    protected void onChallenge(String taskId, String resultId) {
        // Guests get no local progress update.
        if (!AppUtils.isLoggedIn(this)) {
            return;
        }
        // Only the unit last opened through openUnit is searched, and a task matches when its id
        // equals resultId.
        for (LevelList.UnitsBean.TasksBean task : levelList.units.get(currentUnit).tasks) {
            if (task.id.equals(resultId)) {
                // taskId carries a Challenge as JSON; when it is empty, only the pass count
                // changes.
                if (!TextUtils.isEmpty(taskId)) {
                    SubmitScoreResult.Challenge challenge = new Gson().fromJson(taskId, SubmitScoreResult.Challenge.class);
                    task.quickest_speed_of_all = challenge.quickest_speed_of_all;
                    task.quickest_speed = challenge.quickest_speed;
                    task.champion = challenge.champion;
                }
                // Once passed_times is above zero, countPassedTasks and isUnitPassed count the
                // task, which can unlock the next unit on the following rebind.
                task.passed_times++;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the index of the first unit not fully passed by counting the leading passed units.
     * Example: passed, passed, open gives 2; with all three passed the count of 3 is clamped to 2,
     * the last unit. An empty list gives -1, which onLoadingFinished turns into position 0.
     */
    private int findCurrentUnit() {
        int i = 0;
        for (LevelList.UnitsBean unit : levelList.units) {
            if (isUnitPassed(unit)) {
                i++;
            } else {
                break;
            }
        }
        if (i > levelList.units.size() - 1) {
            i = levelList.units.size() - 1;
        }
        return i;
    }

    /**
     * Null tasks count as 0 passed; a task counts once passed_times is above zero.
     */
    private static int countPassedTasks(LevelList.UnitsBean unit) {
        if (unit.tasks == null) {
            return 0;
        }
        int c = 0;
        for (LevelList.UnitsBean.TasksBean task : unit.tasks) {
            if (task.passed_times > 0) {
                c++;
            }
        }
        return c;
    }

    /**
     * A null unit is not passed, but a unit with null tasks counts as passed, so it never blocks
     * the next unit. A single task with zero passes makes the whole unit unpassed.
     */
    private static boolean isUnitPassed(LevelList.UnitsBean unit) {
        if (unit == null) {
            return false;
        }
        if (unit.tasks == null) {
            return true;
        }
        for (LevelList.UnitsBean.TasksBean task : unit.tasks) {
            if (task.passed_times == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets currentUnit before starting so that onChallenge updates the right unit. The unit and
     * role travel as JSON strings, and locked is passed through exactly as the row's tap callback
     * chose it.
     */
    private void openUnit(int position, boolean locked) {
        playSoundDefault(7);
        currentUnit = position;
        LevelList.UnitsBean unit = levelList.units.get(position);

        Intent intent = new Intent(LevelLineActivity.this, TaskListActivity.class);
        intent.putExtra("unitsBean", new Gson().toJson(unit));
        intent.putExtra("virtualRoleBean", new Gson().toJson(role));
        intent.putExtra("card_url", levelList.card_url);
        intent.putExtra("vocab_id", levelList.id);
        intent.putExtra("locked", locked);
        startActivity(intent);
    }

    /**
     * Holds the first row, which has no unit data to bind.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class LevelViewHolder extends RecyclerView.ViewHolder {
        LevelLineView levelView;

        LevelViewHolder(View itemView) {
            super(itemView);
            levelView = (LevelLineView) itemView.findViewById(R.id.levellineview);
        }
    }

    /**
     * Position 0 is the header and any position p ≥ 1 shows units.get(p - 1), which is why
     * getItemCount is one more than the unit count.
     */
    private class LevelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private List<LevelList.UnitsBean> units;

        LevelAdapter(Context context, List<LevelList.UnitsBean> units) {
            inflater = LayoutInflater.from(context);
            this.units = units;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View v = inflater.inflate(R.layout.bdc_layout_levelline_item_header, parent, false);
                return new HeaderViewHolder(v);
            } else {
                View v = inflater.inflate(R.layout.bdc_layout_levelline_item, parent, false);
                return new LevelViewHolder(v);
            }
        }

        @Override
        public int getItemCount() {
            return units.size() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof LevelViewHolder) {
                LevelViewHolder hd = (LevelViewHolder) holder;
                LevelList.UnitsBean unit = units.get(position - 1);
                // Rows are recycled, so reset clears the previous unit's state before the new
                // values are set.
                hd.levelView.reset();
                hd.levelView.setText(unit.text);
                // Units with null tasks get no sub text.
                if (unit.tasks != null) {
                    hd.levelView.setSubText(countPassedTasks(unit) + "/" + unit.tasks.size());
                }
                LevelStyle style = levelStyles[position - 1];
                hd.levelView.setCurrentHorizontalRatio(style.horizontalRatio);
                if (style.bgRes != 0) {
                    hd.levelView.setOverlay(style.bgRes, style.flipped, style.offset);
                }
                // The previous ratio comes from the unit before this one and the next ratio from
                // the unit after; the first and last units skip the side that has no neighbour.
                if (position - 1 > 0) {
                    style = levelStyles[position - 2];
                    hd.levelView.setPrevHorizontalRatio(style.horizontalRatio);
                }
                if (position - 1 < units.size() - 1) {
                    style = levelStyles[position];
                    hd.levelView.setNextHorizontalRatio(style.horizontalRatio);
                }
                // Passed units are unlocked, with setLocation(true) only on the last unit. The
                // first unit, or a unit after a passed one, is unlocked with setLocation(true).
                // Any other unit is locked but still opens with locked true. Example: passed,
                // passed, open, open gives rows 1–2 unlocked, row 3 unlocked with location, and
                // row 4 locked.
                if (isUnitPassed(unit)) {
                    hd.levelView.setUnlock(true);
                    hd.levelView.setLocation(position == units.size());
                    hd.levelView.setCallback(new LevelLineView.TapCallback() {
                        @Override
                        public void onTap() {
                            openUnit(position - 1, false);
                        }
                    });
                } else if (position  == 1 || isUnitPassed(units.get(position - 2))) {
                    hd.levelView.setUnlock(true);
                    hd.levelView.setLocation(true);
                    hd.levelView.setCallback(new LevelLineView.TapCallback() {
                        @Override
                        public void onTap() {
                            openUnit(position - 1, false);
                        }
                    });
                } else {
                    hd.levelView.setUnlock(false);
                    hd.levelView.setLocation(false);
                    hd.levelView.setCallback(new LevelLineView.TapCallback() {
                        @Override
                        public void onTap() {
                            openUnit(position - 1, true);
                        }
                    });
                }
                // Called after all setters so the row reflects the full new state.
                hd.levelView.refresh();
            } else {
                // The header is hidden when there are three or fewer units, since the item count
                // includes the header.
                holder.itemView.setVisibility(getItemCount() <= 4 ? View.GONE : View.VISIBLE);
            }
        }
    }
}
