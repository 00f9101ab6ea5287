/*
 * Runs a timed two-team answering round on top of the base exercise screen. After a countdown of
 * 300 it reveals the hidden layout, then shows the exercise at currentIndex and lays out the
 * viewer's team and the rival team side by side, with avatars and finished counts. Answers go from
 * onAnswerResult, or from recordings scored by the evaluation engine through onAudioScoreSubmit,
 * to the host callback, which then advances to the next exercise until the index runs past the
 * list and a finish page replaces the content. EventBus finish and join events, delivered on the
 * main thread, update the team lists, badges, counters and result lists. myGroup and rivalGroup
 * are shared by showGroups and the event handlers, and whichever runs first resolves them.
 */
package com.jalrorix.wangxiao;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.SpanBuilder;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.wangxiao.adapter.ResultAdapter;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.UserResultInfo;
import com.jalrorix.wangxiao.event.FinishExerciseEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.util.CountdownTimer;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.jalrorix.wangxiao.util.guide.GuidePopup;
import com.jalrorix.wangxiao.view.HeaderViewContainer;
import com.jalrorix.wangxiao.view.JumpingSizeSpan;
import com.jalrorix.wangxiao.view.LabelView;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InteruptFragment extends BaseExerciseFragment {

    /**
     * Latest non-exception evaluation result for the current exercise. resetState sets it back to
     * null, and while it is null both onAudioScoreSubmit and the timer-driven auto-submit do
     * nothing.
     */
    private EvalResult lastResult;
    private ScrollView scrollView;
    private View contentLayout;
    protected ImageView vsImage;
    protected ImageView group1Header;
    protected ImageView group2Header;
    protected HeaderViewContainer group1Container;
    protected HeaderViewContainer group2Container;
    protected LabelView group1Title;
    protected LabelView group1Number;
    protected LabelView group2Title;
    protected LabelView group2Number;
    private LabelView titleView;
    private TextView timerText;
    private List<Exercise> exercises;
    /**
     * Position in exercises of the exercise on screen. showExercise only assigns it once the index
     * is known to be in range, and currentExercise and currentType read this position.
     */
    private int currentIndex;
    /**
     * Set to true by the first onContentRevealed call, so the exercise and the groups are built
     * only once even though two callers reach that method.
     */
    private boolean advanced;
    /**
     * Set when the finish page is built. Before that, finish events update badges silently; after
     * it, each newly counted finish plays a sound.
     */
    private boolean finishShown;
    /**
     * Members of the viewer's team (group1) and of the rival team (group2). A user's index in its
     * list is the avatar slot that user occupies in the matching header container.
     */
    private List<Room.User> group1Users = new ArrayList<>();
    private List<Room.User> group2Users = new ArrayList<>();
    /**
     * Users of each team already counted as finished. Their sizes are the first number in the
     * counters, and the sizes of the lists above are the second.
     */
    private List<Room.User> group1Finished = new ArrayList<>();
    private List<Room.User> group2Finished = new ArrayList<>();
    /**
     * Result rows for the finish page, split by whether the finishing user shares the viewer's
     * group. Rows build up even before the adapters exist, so both lists are already filled when
     * the page opens.
     */
    private List<UserResultInfo> myResults = new ArrayList<>();
    private List<UserResultInfo> elseResults = new ArrayList<>();
    /**
     * Both stay null until buildFinishPage runs its non-time-up branch, which is why recordResult
     * checks them before refreshing.
     */
    private ResultAdapter myAdapter;
    private ResultAdapter elseAdapter;
    private LinearLayoutManager myLayoutManager;
    private LinearLayoutManager elseLayoutManager;
    private ViewGroup rootLayout;
    private View backView;
    private View leftSpace;
    /**
     * Wall-clock time of the last resetState. onAnswerResult subtracts it to report how long an
     * answer took, in milliseconds.
     */
    private long startTime;
    /**
     * Null until showGroups or the first finish event resolves them from the room's first two
     * groups.
     */
    private Room.Group myGroup;
    private Room.Group rivalGroup;

    /**
     * Must be set before the content is revealed. showExercise treats a null list as finished and
     * opens the finish page straight away.
     */
    public void setExercises(List<Exercise> exercises) {
        this.exercises = exercises;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_interupt, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = view.findViewById(R.id.interupt_root_layout);
        // A clickable root consumes touches, so taps on empty areas do not reach views beneath the
        // fragment.
        rootLayout.setClickable(true);
        timerText = view.findViewById(R.id.interupt_timer);
        leftSpace = view.findViewById(R.id.interupt_left_space);
        titleView = view.findViewById(R.id.interupt_title);
        vsImage = view.findViewById(R.id.interupt_vs);
        scrollView = view.findViewById(R.id.exercise_frame_bg);
        // The exercise frame becomes the container the base class renders exercises into;
        // buildFinishPage later replaces its children.
        setContentContainer((ViewGroup) view.findViewById(R.id.exercise_frame));
        view.findViewById(R.id.screenShot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.takeScreenshot();
                }
            }
        });
        backView = view.findViewById(R.id.interupt_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        group1Container = view.findViewById(R.id.wx_interrupt_group1);
        group2Container = view.findViewById(R.id.wx_interrupt_group2);
        // Sets the slot count of each team container: the student count is clamped to 10..18 and
        // then halved, rounding up. For example 7 becomes 10 and gives 5 slots, 15 gives 8, and 25
        // becomes 18 and gives 9. A count of 0 leaves the containers at their default size.
        int maxCount = callback.countStudents();
        if (maxCount != 0) {
            if (maxCount < 10) {
                maxCount = 10;
            }
            if (maxCount > 18) {
                maxCount = 18;
            }
            maxCount = (maxCount + 1) / 2;
            group1Container.setSize(maxCount);
            group2Container.setSize(maxCount);
        }
        group1Header = view.findViewById(R.id.group1_header);
        group1Title = view.findViewById(R.id.group1_title);
        group1Number = view.findViewById(R.id.group1_number);
        group2Header = view.findViewById(R.id.group2_header);
        group2Title = view.findViewById(R.id.group2_title);
        group2Number = view.findViewById(R.id.group2_number);
        contentLayout = view.findViewById(R.id.interruptContentLayout);
        // Ticks are ignored; only the end of this countdown matters, and it triggers the reveal.
        new CountdownTimer().startCountdown(300, new CountdownTimer.TickListener() {
            @Override
            public void onTick(Long tick) {
            }

            @Override
            public void onFinish() {
                revealContent();
            }
        });

        GuidePopup.dismissGuide();
        // Any earlier pending guide timer is disposed, so only one guide popup is ever scheduled.
        if (disposable != null) {
            disposable.dispose();
        }
        // Two seconds after the view is created, a guide popup is anchored to the viewer's team
        // container on the main thread. Any exception raised while showing it is printed and
        // swallowed.
        disposable = Observable.timer(2000, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        showAnswerRightGuide((Long) o);
                    }

                    public void showAnswerRightGuide(Long o) {
                        try {
                            GuidePopup.showGuideForView(getActivity(), group1Container, GuideInfo.ANSWER_RIGHT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Rebuilds both teams from the room. The viewer's team is groups[1] only when the viewer is
     * found in the room and belongs to it; otherwise it is groups[0], including when the viewer is
     * missing. Users in neither of the first two groups are left out. The finished lists are
     * cleared, so both counters restart at 0/N. Each team is sorted with Room.User's natural order
     * before avatars are assigned slot by slot.
     */
    protected void showGroups() {
        List<Room.User> users = callback.getRoom().users;
        List<Room.Group> groups = callback.getRoom().groups;
        Room.User me = callback.getRoom().getUser(AppUtils.getUserId(callback));
        // Requires the room to hold at least two groups, since groups.get(1) is read here.
        if (me == null || me.group != groups.get(1).id) {
            myGroup = groups.get(0);
            rivalGroup = groups.get(1);
        } else {
            myGroup = groups.get(1);
            rivalGroup = groups.get(0);
        }
        group1Users.clear();
        group2Users.clear();
        group1Finished.clear();
        group2Finished.clear();
        for (Room.User user : users) {
            if (user.group == myGroup.id) {
                group1Users.add(user);
            } else if (user.group == rivalGroup.id) {
                group2Users.add(user);
            }
        }
        Collections.sort(group1Users);
        Collections.sort(group2Users);
        for (int i = 0; i < group1Users.size(); i++) {
            Room.User user = group1Users.get(i);
            group1Container.setHeaderUrl(i, user.head_img);
            // Every slot starts with the neutral stroke badge; handleEvent later swaps it for a
            // right, wrong or half-wrong badge.
            group1Container.setBadgeRes(i, R.drawable.wx_fenzu_header_stroke);
        }
        for (int i = 0; i < group2Users.size(); i++) {
            Room.User user = group2Users.get(i);
            group2Container.setHeaderUrl(i, user.head_img);
            group2Container.setBadgeRes(i, R.drawable.wx_fenzu_header_stroke);
        }
        // Both team images load through Glide with one set of options, showing the default icon
        // while loading and on error.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.wx_default_icon)
                .error(R.drawable.wx_default_icon);
        com.bumptech.glide.Glide.with(callback).load(myGroup.img)
                .apply(options)
                .into(group1Header);
        group1Title.setText(myGroup.name);
        group1Number.setText(FormatUtils.format("已完成：%d/%d人", group1Finished.size(), group1Users.size()));

        com.bumptech.glide.Glide.with(callback).load(rivalGroup.img)
                .apply(options)
                .into(group2Header);
        group2Title.setText(rivalGroup.name);
        group2Number.setText(FormatUtils.format("已完成：%d/%d人", group2Finished.size(), group2Users.size()));
    }

    /**
     * Makes the hidden parts of the frame visible. When transitions are supported, the visibility
     * changes below run inside a delayed transition: frame parts slide in from their own side, and
     * the timer, title, back button and team containers fade in over 150 ms.
     */
    private void revealContent() {
        View userFrame = rootLayout.findViewById(R.id.user_frame_bg);
        View countdownBg = rootLayout.findViewById(R.id.interupt_timer_bg);
        View group1Bg = rootLayout.findViewById(R.id.group1_bg);
        View group2Bg = rootLayout.findViewById(R.id.group2_bg);
        View vs = rootLayout.findViewById(R.id.interupt_vs);
        if (supportsTransition()) {
            TransitionSet set = new TransitionSet();
            set.addTransition(new Slide(Gravity.LEFT)
                    .addTarget(scrollView));
            set.addTransition(new Slide(Gravity.RIGHT)
                    .addTarget(userFrame));
            set.addTransition(new Slide(Gravity.TOP)
                    .addTarget(countdownBg));
            set.addTransition(new Slide(Gravity.TOP)
                    .addTarget(group1Bg));
            set.addTransition(new Slide(Gravity.BOTTOM)
                    .addTarget(group2Bg));
            set.addTransition(new Slide(Gravity.RIGHT)
                    .addTarget(vs));
            set.addTransition(new com.transitionseverywhere.Fade().addTarget(timerText).setDuration(150L));
            set.addTransition(new com.transitionseverywhere.Fade().addTarget(leftSpace).setDuration(150L));
            set.addTransition(new com.transitionseverywhere.Fade().addTarget(titleView).setDuration(150L));
            set.addTransition(new com.transitionseverywhere.Fade().addTarget(group1Container).setDuration(150L));
            set.addTransition(new com.transitionseverywhere.Fade().addTarget(group2Container).setDuration(150L));
            set.addTransition(new com.transitionseverywhere.Fade().addTarget(backView).setDuration(150L));
            set.addListener(new Transition.TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    onContentRevealed();
                }
            });
            // beginDelayedTransition must be called before the setVisibility calls, because it
            // records the starting scene and animates only the changes made after it.
            TransitionManager.beginDelayedTransition(rootLayout, set);
        }
        scrollView.setVisibility(View.VISIBLE);
        userFrame.setVisibility(View.VISIBLE);
        countdownBg.setVisibility(View.VISIBLE);
        group1Bg.setVisibility(View.VISIBLE);
        group2Bg.setVisibility(View.VISIBLE);
        vs.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);
        leftSpace.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        group1Container.setVisibility(View.VISIBLE);
        group2Container.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        // This countdown calls onContentRevealed even when transitions are unsupported or the end
        // listener never fires. The advanced flag turns whichever call comes second into a no-op.
        new CountdownTimer().startCountdown(1000, new CountdownTimer.TickListener() {
            @Override
            public void onTick(Long tick) {

            }

            @Override
            public void onFinish() {
                onContentRevealed();
            }
        });
    }

    /**
     * The latch is set before the callback check, so a call made while callback is null still uses
     * up the single run. The exercise is shown before the groups are built.
     */
    protected void onContentRevealed() {
        if (advanced) {
            return;
        }
        advanced = true;
        if (callback == null) {
            return;
        }
        showExercise(currentIndex);
        showGroups();
    }

    /**
     * Shows a 1-based position. For example, currentIndex 2 of 5 exercises is shown as 3 of 5.
     * Needs exercises to be non-null.
     */
    protected void updateIndexTitle() {
        if (titleView != null) {
            titleView.setText(FormatUtils.format("第%d题 共%d题", currentIndex + 1, exercises.size()));
        }
    }

    /**
     * Resets the scroll to the top. When the content is tall enough, the view scrolls to the
     * bottom after 100 ms and back to the top after 500 ms.
     */
    @Override
    protected void onExerciseReady() {
        scrollView.scrollTo(0, 0);
        if (callback == null) {
            return;
        }
        if (isContentTall()) {
            scrollToBottomDelayed(100);
            scrollToTopDelayed(500);
        }
    }

    private void scrollToTopDelayed(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        }, delay);
    }

    private void scrollToBottomDelayed(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, delay);
    }

    /**
     * scrollView的内容是否足够滚动，需要测量后才知道
     */
    private boolean isContentTall() {
        boolean valid = false;
        //scrollView有且仅有一个孩子
        View content = scrollView.getChildAt(0);
        if (content != null) {
            int totalHeight = content.getHeight();
            //如果内容高度 与 滚动容器高度，存在一定差值时 = true
            valid = (scrollView.getHeight() < (totalHeight - AppUtils.dpToPx(callback, 50f)));
        }
        return valid;
    }

    /**
     * resetState runs before the index checks, so playback stops and the answer timer restarts on
     * every path. A null list, or an index past the end, opens the finish page; for example, with
     * 3 exercises, index 3 finishes and index 2 shows the last one, and an empty list finishes at
     * index 0. A negative index calls onNoExercises, which is empty here but may be overridden.
     */
    protected void showExercise(int index) {
        resetState();
        if (exercises == null || index > exercises.size() - 1) {
            showFinishPage();
            return;
        }
        if (index < 0) {
            onNoExercises();
            return;
        }
        currentIndex = index;
        updateIndexTitle();
        renderExercise(currentExercise());
    }

    protected void onNoExercises() {
    }

    protected void showFinishPage() {
        buildFinishPage(false);
    }

    /**
     * Replaces the exercise content with the finish layout, sized to the scroll view's inner
     * height (its height minus top and bottom padding). The non-time-up branch plays a sound,
     * slides the page in from the top and binds both result lists to the accumulated rows; the
     * time-up branch only sets its text. In both cases, if two or more known users have not
     * finished, the host activity plays an extra audio cue.
     */
    private void buildFinishPage(boolean timeUp) {
        finishShown = true;
        ViewGroup container = inflateLayout(R.layout.layout_wx_interupt_finish_exercises);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                this.scrollView.getHeight() - this.scrollView.getPaddingTop() - this.scrollView.getPaddingBottom());
        container.setLayoutParams(params);
        TextView text2 = container.findViewById(R.id.text2);
        RecyclerView list1 = container.findViewById(R.id.list_group_my);
        list1.setHasFixedSize(true);
        RecyclerView list2 = container.findViewById(R.id.list_group_else);
        list2.setHasFixedSize(true);
        if (timeUp) {
            text2.setText("倒计时已结束！");
        } else {
            text2.setText("你的作答速度很快！请等待所有\n同学作答完毕后计算团队总分！");
            callback.playSound("03热身PK-答题完毕.mp3");

            TransitionSet set = new TransitionSet();
            set.addTransition(new Slide(Gravity.TOP)
                    .addTarget(container));
            set.setDuration(300);
            // The transition is started before removeAllViews and addView below, so the swap of
            // the content is what gets animated.
            TransitionManager.beginDelayedTransition(getContentContainer(), set);

            myLayoutManager = new LinearLayoutManager(callback);
            elseLayoutManager = new LinearLayoutManager(callback);
            list1.setLayoutManager(myLayoutManager);
            list2.setLayoutManager(elseLayoutManager);
            myAdapter = new ResultAdapter();
            elseAdapter = new ResultAdapter();
            myAdapter.setResults(myResults);
            elseAdapter.setResults(elseResults);
            list1.setAdapter(myAdapter);
            list2.setAdapter(elseAdapter);
        }
        getContentContainer().removeAllViews();
        getContentContainer().addView(container);
        // Unfinished users across both teams. For example, teams of 6 and 5 with 4 and 3 finished
        // leave 4, which plays the cue; a result of 1 does not.
        int left = group1Users.size() + group2Users.size() - group1Finished.size() - group2Finished.size();
        if (left >= 2) {
            if (callback instanceof WangXiaoActivity) {
                ((WangXiaoActivity) callback).playAudioFile("学员翻牌中");
            }
        }
    }

    /**
     * Stops any playing media, drops the previous evaluation result and restarts the answer timer.
     * Called from showExercise and onDestroy.
     */
    @Override
    protected void resetState() {
        super.resetState();
        if (callback != null) {
            callback.getExoUtil().stop();
        }
        lastResult = null;
        startTime = System.currentTimeMillis();
    }

    /**
     * Reports the current exercise with its full score when the answer is correct and 0 otherwise,
     * together with the elapsed milliseconds since resetState, then advances by one. Does nothing
     * while the callback is missing or finishing.
     */
    @Override
    protected void onAnswerResult(boolean correct, String userAnswer) {
        if (callback == null || callback.isFinishing()) {
            return;
        }
        Exercise exercise = currentExercise();
        int score = correct ? exercise.score : 0;
        long duration = System.currentTimeMillis() - startTime;
        callback.onExerciseFinished(exercise, correct, userAnswer, score, duration);
        showExercise(currentIndex + 1);
    }

    /**
     * Each recording gets a new position number, stored with score 0 in answerIndexMap until
     * onEvalResult fills in the engine's score. The recording is written to that position's audio
     * file, so the best recording can be found later.
     */
    @Override
    protected void onRecordStart(Exercise exercise) {
        super.onRecordStart(exercise);
        if (callback != null) {
            callback.getExoUtil().stop();
        }
        currentPosition++;
        answerIndexMap.put(currentPosition, 0);
        callback.startSingEngine(exercise.correct_answer, 0L, "phrases", getAudioScoreFile(exercise, currentPosition).getAbsolutePath(), null);
        getVoiceLineView().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onRecordEnd() {
        super.onRecordEnd();
        callback.stopSingEngine();
        getVoiceLineView().setVisibility(View.INVISIBLE);
    }

    /**
     * Keeps the recording with the highest score. Only a strictly greater score replaces the
     * current best, so on a tie the first one seen is kept, and when every score is 0 the index
     * stays 0. For example, {1:45, 2:72} gives index 2 and score 72, which counts as correct
     * because the pass mark is 60. The chosen position is saved per exercise id in a stored
     * preference map before the last result is uploaded and the answer is reported.
     */
    @Override
    protected void onAudioScoreSubmit() {
        if (lastResult == null) {
            return;
        }
        int highestAudioScore = 0;
        int highestAudioIndex = 0;
        for (int index : answerIndexMap.keySet()) {
            if (answerIndexMap.get(index) > highestAudioScore) {
                highestAudioIndex = index;
                highestAudioScore = answerIndexMap.get(index);
            }
        }
        Logger2.log("highestAudioScore: " + highestAudioScore);
        HashMap<String, String> indexMap = PrefUtils.loadMap(callback);
        if (indexMap == null) {
            indexMap = new HashMap<>();
        }
        indexMap.put(String.valueOf(currentExercise().id), String.valueOf(highestAudioIndex));
        PrefUtils.saveMap(callback, indexMap);
        callback.uploadEvalAudio(lastResult, currentExercise().id);
        onAnswerResult(highestAudioScore >= 60, String.valueOf(highestAudioScore));
    }

    private void goBack() {
        callback.onBackPressed();
    }

    /**
     * Returns null for a null or empty list, which makes the three type-gated methods below return
     * early.
     */
    private String currentType() {
        if (exercises == null || exercises.isEmpty()) {
            return null;
        }
        return exercises.get(currentIndex).type;
    }

    protected Exercise currentExercise() {
        return exercises.get(currentIndex);
    }

    /**
     * Acts only for the recording exercise type. A true check enables the record button; false
     * changes only the tip text and leaves the button's enabled state as it was.
     */
    public void updateRecordButton(boolean check) {
        String type = currentType();
        if (!"朗读题".equals(type)) {
            return;
        }
        if (getAudioScoreTips() == null || getAudioScoreView() == null) {
            return;
        }
        if (check) {
            getAudioScoreTips().setText("长按话筒，开始录音");
            getAudioScoreView().setEnabled(true);
        } else {
            getAudioScoreTips().setText("引擎初始化失败");
        }
    }

    /**
     * Recording is re-enabled after every result. When result_type is not exception, the result
     * becomes lastResult and its score is stored under the current recording position. The score
     * then picks the tip and the circle colour: exactly 0, below 60, or 60 and above, which is
     * green. Exception results change nothing beyond the re-enabled button.
     */
    public void onEvalResult(EvalResult result) {
        String type = currentType();
        if (!"朗读题".equals(type)) {
            return;
        }
        getAudioScoreView().setEnabled(true);
        getAudioScoreTips().setText("长按话筒，开始录音");
        if (!result.result_type.equals("exception")) {
            lastResult = result;
            getAudioScorePlayBg().setVisibility(View.VISIBLE);
            getAudioScoreResultBg().setVisibility(View.VISIBLE);
            getAudioScoreSubmit().setEnabled(true);
            answerIndexMap.put(currentPosition, (int) result.score);
            getAudioScoreResultText().setText(String.valueOf((int) result.score));
            String info;
            if (result.score == 0) {
                info = "请大声朗读，如多次0分请尝试退出教室或重启APP后再进入";
            } else if (result.score < 60) {
                info = "分数偏低，请在安静的环境下朗读，或听原声后准确发音哦！";
            } else {
                info = "朗读分数越高得分越高！请在倒计时之内提交哦！";
            }
            getAudioScoreInfo().setText(info);
            getAudioScoreResultBg().setBackgroundResource(result.score >= 60 ? R.drawable.wx_audio_score_circle_green_bg
                    : R.drawable.wx_audio_score_circle_red_bg);
            // After 100 ms the view scrolls to the bottom, where the newly shown score views sit.
            scrollToBottomDelayed(100);
        }
    }

    /**
     * Feeds the microphone level to the voice line and redraws it; ignored for other exercise
     * types.
     */
    public void setVolume2(int volume) {
        String type = currentType();
        if (!"朗读题".equals(type)) {
            return;
        }
        getVoiceLineView().setVolume(volume);
        getVoiceLineView().refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription spans onCreate to onDestroy, which is longer than the view's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Destroying the fragment also stops any media still playing.
        resetState();
    }

    /**
     * Builds a result row for the finishing user: 0 when correct_rate is at least 1, 1 when it is
     * at most 0, and 2 for anything in between, so 0.5 gives 2. The row goes to myResults when the
     * user shares the viewer's group and to elseResults otherwise. Once the finish page's adapter
     * exists, it is refreshed and scrolled to the newest row. Requires both the viewer and the
     * user to be found in the room.
     */
    private void recordResult(FinishExerciseEvent event) {
        Room.User me = callback.getRoom().getUser(AppUtils.getUserId(callback));
        Room.User user = callback.getRoom().getUser(event.user_id);
        UserResultInfo info = new UserResultInfo();
        info.headImage = user.head_img;
        info.userName = user.name;
        info.consumeTime = event.time_consume;
        info.result = event.correct_rate >= 1 ? 0 : event.correct_rate <= 0 ? 1 : 2;
        if (me.group == user.group) {
            myResults.add(info);
            if (myAdapter != null) {
                myAdapter.setResults(myResults);
                myLayoutManager.scrollToPositionWithOffset(myAdapter.getItemCount() - 1, 0);
            }
        } else {
            elseResults.add(info);
            if (elseAdapter != null) {
                elseAdapter.setResults(elseResults);
                elseLayoutManager.scrollToPositionWithOffset(elseAdapter.getItemCount() - 1, 0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(FinishExerciseEvent event) {
        // Requires the event's user to be in the room, since its id and group are read below.
        Room.User user = callback.getRoom().getUser(event.user_id);
        List<Room.Group> groups = callback.getRoom().groups;
        // A finish event can arrive before showGroups has run. In that case the groups
        // are resolved here with the same rule.
        if (myGroup == null) {
            Room.User me = callback.getRoom().getUser(AppUtils.getUserId(callback));
            if (me == null || me.group != groups.get(1).id) {
                myGroup = groups.get(0);
                rivalGroup = groups.get(1);
            } else {
                myGroup = groups.get(1);
                rivalGroup = groups.get(0);
            }
        }
        // Only users listed in either team's user_id_list get a result row.
        if (myGroup.user_id_list.contains(user.id) ||
                rivalGroup.user_id_list.contains(user.id)) {
            recordResult(event);
        }
        // The team is chosen by user.group rather than by user_id_list, so a badge and a result
        // row are decided independently.
        if (user.group == rivalGroup.id) {
            // A user missing from the team is added only if living, taking the next slot. A finish
            // is counted once per user: the contains checks, which rely on Room.User equality,
            // make repeated events no-ops apart from refreshing the counter. Badges follow the
            // same correct_rate bands as recordResult.
            if (!group2Users.contains(user)) {
                if (user.living) {
                    group2Users.add(user);
                    group2Container.setHeaderUrl(group2Users.indexOf(user), user.head_img);
                }
            }
            if (!group2Finished.contains(user)) {
                if (user.living) {
                    group2Finished.add(user);
                    String soundFile;
                    if (event.correct_rate >= 1) {
                        group2Container.setBadgeRes(group2Users.indexOf(user), R.drawable.wx_interupt_right);
                        soundFile = "02中断答题正确.mp3";
                    } else if (event.correct_rate <= 0) {
                        group2Container.setBadgeRes(group2Users.indexOf(user), R.drawable.wx_interupt_wrong);
                        soundFile = "02中断答题错误.mp3";
                    } else {
                        group2Container.setBadgeRes(group2Users.indexOf(user), R.drawable.wx_interupt_half_wrong);
                        soundFile = "02中断答题错误.mp3";
                    }
                    if (finishShown) {
                        callback.playSound(soundFile);
                    }
                }
            }
            group2Number.setText(FormatUtils.format("已完成：%d/%d人", group2Finished.size(), group2Users.size()));
        } else if (user.group == myGroup.id) {
            if (!group1Users.contains(user)) {
                if (user.living) {
                    group1Users.add(user);
                    group1Container.setHeaderUrl(group1Users.indexOf(user), user.head_img);
                }
            }
            if (!group1Finished.contains(user)) {
                if (user.living) {
                    group1Finished.add(user);
                    String soundFile;
                    if (event.correct_rate >= 1) {
                        group1Container.setBadgeRes(group1Users.indexOf(user), R.drawable.wx_interupt_right);
                        soundFile = "02中断答题正确.mp3";
                    } else if (event.correct_rate <= 0) {
                        group1Container.setBadgeRes(group1Users.indexOf(user), R.drawable.wx_interupt_wrong);
                        soundFile = "02中断答题错误.mp3";
                    } else {
                        group1Container.setBadgeRes(group1Users.indexOf(user), R.drawable.wx_interupt_half_wrong);
                        soundFile = "02中断答题错误.mp3";
                    }
                    if (finishShown) {
                        callback.playSound(soundFile);
                    }
                }
            }
            group1Number.setText(FormatUtils.format("已完成：%d/%d人", group1Finished.size(), group1Users.size()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserJoin(NewEnterEvent event) {
        // 分组尚未确定时，稍后会根据房间用户列表重新构建
        if (myGroup == null) {
            return;
        }
        // Only living users are placed. A new member takes the next free slot and raises the total
        // in the counter, so 3/8 becomes 3/9.
        if (event.user.living) {
            if (event.user.group == myGroup.id) {
                if (!group1Users.contains(event.user)) {
                    group1Users.add(event.user);
                    group1Container.setHeaderUrl(group1Users.indexOf(event.user), event.user.head_img);
                    if (group1Number != null) {
                        group1Number.setText(FormatUtils.format("已完成：%d/%d人", group1Finished.size(), group1Users.size()));
                    }
                }
            } else if (event.user.group == rivalGroup.id) {
                if (!group2Users.contains(event.user)) {
                    group2Users.add(event.user);
                    group2Container.setHeaderUrl(group2Users.indexOf(event.user), event.user.head_img);
                    if (group2Number != null) {
                        group2Number.setText(FormatUtils.format("已完成：%d/%d人", group2Finished.size(), group2Users.size()));
                    }
                }
            }
        }
    }

    protected void setTimerText(CharSequence text) {
        timerText.setText(text);
    }

    @Override
    public void onStatusChanged(boolean playWhenReady, int playbackState) {
        super.onStatusChanged(playWhenReady, playbackState);
    }

    /**
     * Reacts only while the named stage is current. A countdown above 5 is formatted as a
     * duration; at 5 or below, the text is "00:0" followed by the digit with a jumping size span,
     * so 3 shows as 00:03.
     */
    @Override
    public void onStageChanged2(Schedule.Stage stage, int countdown) {
        super.onStageChanged2(stage, countdown);
        if (callback == null) {
            return;
        }
        if (callback.isCurrentStage("中断答题中")) {
            if (timerText != null) {
                if (countdown <= 5) {
                    CharSequence text = new SpanBuilder("00:0")
                            .append(String.valueOf(countdown), new JumpingSizeSpan(timerText, 1.8f, 500L));
                    setTimerText(text);
                    // At 1 or 0, an enabled submit button with a pending result is submitted
                    // automatically. The button is disabled first, so the next tick does not
                    // submit again.
                    if (countdown <= 1 && getAudioScoreSubmit() != null && getAudioScoreSubmit().isEnabled()) {
                        if (lastResult != null) {
                            getAudioScoreSubmit().setEnabled(false);
                            onAudioScoreSubmit();
                        }
                    }
                } else {
                    setTimerText(FormatUtils.formatDuration(countdown));
                }
            }
            // Page entry is reported on every stage change while the host's current index is 0.
            if (callback.getCurrentIndex() == 0) {
                callback.onPageEnter();
            }
            callback.setFullscreen(false);
        }
    }

    /**
     * The drawing cache is copied into a new bitmap before the cache is disabled, because
     * disabling it discards the cached bitmap.
     */
    public Bitmap captureBitmap() {
        contentLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(contentLayout.getDrawingCache());
        contentLayout.setDrawingCacheEnabled(false);
        return bitmap;
    }
}
