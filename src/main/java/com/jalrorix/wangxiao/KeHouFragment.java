/*
 * Drives the after-class results screen: five tab pages in contentFrame, picked by currentTab 0 to
 * 4 (exercise review, next lesson, homework, class score, medals), and full-screen steps in
 * contentFrame2 (PK result, MVP podium, PK rank lists, survey web page). Most pages fetch their
 * data through the lesson service while their cached field is still null, using a URL from
 * callback.getExtraParams(), and redraw when the response arrives on the main thread.
 * setupCloseButton chains the steps through one close/next button, and selectTab leads to
 * onTabChanged, loadTabData and a show method. The handler carries shared timing: what 1 steps the
 * score progress bar, what 2 plays a delayed sound, what 111 hides the score tip. EventBus events
 * keep praise counts and pending medals current while the screen is open.
 */
package com.jalrorix.wangxiao;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.view.RxView;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.wangxiao.adapter.ScoreAdapter;
import com.jalrorix.wangxiao.api.LessonApi;
import com.jalrorix.wangxiao.api.ServiceFactory;
import com.jalrorix.wangxiao.bean.ClassScore;
import com.jalrorix.wangxiao.bean.ExerciseReview;
import com.jalrorix.wangxiao.bean.MedalQueryInfo;
import com.jalrorix.wangxiao.bean.NextLesson;
import com.jalrorix.wangxiao.bean.PkInfo;
import com.jalrorix.wangxiao.bean.PkResult;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Zuoye;
import com.jalrorix.wangxiao.callback.ResultCallback;
import com.jalrorix.wangxiao.event.FavorEvent;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.jalrorix.wangxiao.util.guide.GuidePopup;
import com.jalrorix.wangxiao.view.ImageTextView;
import com.jalrorix.wangxiao.view.LabelView;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses handler, callback and disposable from BaseFragment. callback serves as the Context for
 * intents and image loading, and also supplies the room model (users, praise data), the map of
 * extra parameters holding request URLs, and sound playback, so it is needed from onCreate on.
 */
public class KeHouFragment extends BaseFragment {
    private FrameLayout contentFrame;
    private FrameLayout contentFrame2;
    /**
     * Tab header views indexed 0 to 4. The same index is used by tabPages and currentTab, so
     * throughout this class tab 3 is the score page and tab 4 the medal page.
     */
    protected View[] tabBgs = new View[5];
    /**
     * Page for each tab, inflated into contentFrame the first time that tab is drawn and kept
     * afterwards; null until then. onTabChanged makes only the entry at currentTab visible.
     */
    private ViewGroup[] tabPages = new ViewGroup[5];
    /**
     * -1 until the first selectTab call. That first call paints the new header without resetting
     * an old one, cancelling a pending sound or playing the click sound.
     */
    private int currentTab = -1;
    /**
     * True opens the tab view at tab 0 at once; false first runs the step sequence from the PK
     * result. It is kept in the arguments bundle so a recreated fragment gets the same value.
     */
    private boolean openDirect;
    private ImageView btnClose;
    private View tabLayout;
    protected TextView rankRateText;
    protected ProgressBar scoreProgress;
    private RecyclerView scoreList;
    protected ClassScore classScore;
    private NextLesson nextLesson;
    private Zuoye homework;
    private LessonApi service;
    private ExerciseReviewFragment reviewFragment;
    private TextView explainText;
    private ExerciseReview reviewData;
    /**
     * Set once in onCreate from the room user matching the app uid, and false when the room or
     * that user is missing. Instructors get tabs 3 and 4 disabled and skip the score and medal
     * steps.
     */
    private boolean isInstructor = false;
    /**
     * One handle per server request, kept so onDestroy can cancel whatever is still running.
     * pkDisposable is also replaced by each new PK request.
     */
    private Disposable medalDisposable, pkDisposable, classScoreDisposable, reviewDisposable, nextLessonDisposable, homeworkDisposable;
    private MedalQueryInfo medalInfo;
    private View awardButton;
    /**
     * Value that the what-1 handler loop climbs to. showScoreRate sets it from the rank
     * percentage: rate 65 gives 492, and rate 100 gives 750.
     */
    private int scoreTarget;
    /**
     * Stops playMvpAnimation from running twice in one visit to the MVP step, since showMvpTab can
     * run right away and again when PK data arrives. The next button of step 1 clears it before
     * showing that step.
     */
    private boolean mvpAnimated;
    /**
     * Sets the flag on the field and also in the arguments. onCreate reads the argument back, and
     * a fragment recreated by the system keeps only the bundle.
     */
    public static KeHouFragment newInstance(boolean openDirect) {
        KeHouFragment fragment = new KeHouFragment();
        fragment.openDirect = openDirect;
        Bundle args = new Bundle();
        args.putBoolean("openDirect", openDirect);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Dispatches the what codes this class posts to handler and passes any other code to the
     * superclass. what 1 carries the current progress in obj and posts itself again until the
     * value reaches or passes scoreTarget. what 2 carries a sound name, and what 111 hides the
     * score tip.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            if (scoreProgress != null) {
                int current = (int) msg.obj;
                // There are two phases. Below maxHalf whole blocks of 78, each block fills as +30,
                // three +6 steps, then +30: 0, 30, 36, 42, 48, 78, then 108, 114, 120, 126, 156.
                // Once current reaches the last whole block, it steps by 2 for an even target or
                // by 1 for an odd one. For target 492, maxHalf is 6, so from 468 it climbs 470,
                // 472 ... 492 and stops.
                if (current < scoreTarget) {
                    int maxHalf = scoreTarget / 78;
                    int halfNow = current / 78;
                    // maxHalf 0 means a target below 78, which is filled in small steps from the
                    // start. Rate 5 gives target 24, reached as 2, 4, ... 24.
                    if (maxHalf == 0 || halfNow >= maxHalf) {
                        if (scoreTarget % 2 == 0) {
                            current += 2;
                        } else {
                            current += 1;
                        }
                        scoreProgress.setProgress(current);
                        // Re-posted with no delay, so the bar moves one step each time the message
                        // queue reaches this message. Removing what 1 stops the loop.
                        handler.sendMessage(Message.obtain(handler, 1, current));
                    } else {
                        if ((current - 30 * halfNow) % 48 == 0) {
                            current += 30;
                        } else {
                            current += 6;
                        }
                        scoreProgress.setProgress(current);
                        handler.sendMessage(Message.obtain(handler, 1, current));
                    }
                }
            }
            return true;
        } else if (msg.what == 2) {
            // The name is posted with a delay by showScoreRate or on a page's first inflation.
            // selectTab and each first inflation remove pending what-2 messages, so a sound from
            // an earlier page does not play after a switch.
            String sound = (String) msg.obj;
            callback.playSound(sound);
            return true;
        } else if (msg.what == 111) {
            // Posted 2 s after showTip. setScoreAdapter's listener removes a pending one before
            // showing a new tip, so each new tip stays the full 2 s.
            hideTip();
            return true;
        }
        return super.handleMessage(msg);
    }

    /**
     * Fetches medal data only when the room has a cls value, using a new service instance rather
     * than the service field. The result is stored in medalInfo and the current tab is redrawn on
     * completion; on error only the stack trace is printed and medalInfo keeps its old value.
     */
    private void loadMedalInfo() {
        if (callback.getRoom().cls != null) {
            String reward_task = callback.getExtraParams().get("reward_task");
            ServiceFactory.create().getMedalQueryInfo(reward_task)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<MedalQueryInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            medalDisposable = d;
                        }

                        @Override
                        public void onNext(MedalQueryInfo medalQueryInfo) {
                            medalInfo = medalQueryInfo;
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        // Redraws through loadTabData(false), so the medal tab shows the comment
                        // and award button if it is current. Passing false keeps this from
                        // starting loadMedalInfo again.
                        @Override
                        public void onComplete() {
                            loadTabData(false);
                        }
                    });
        }
    }

    /**
     * Runs on the main thread for each MedalMsg event posted on EventBus. It removes that entry,
     * matched by equals, from the pending list, and hides the award button once the list is empty,
     * after which openMedalActivity has nothing to open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMedalGot(MedalQueryInfo.MedalMsg medalMsg) {
        if (medalInfo != null && medalInfo.medal_msg != null) {
            if (medalInfo.medal_msg.contains(medalMsg)) {
                medalInfo.medal_msg.remove(medalMsg);
            }
            if (medalInfo.medal_msg.size() == 0 && awardButton != null) {
                awardButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the medal screen only for a successful response (error_code 0) with at least one
     * pending medal. The list, user name and avatar are passed as intent extras.
     */
    private void openMedalActivity() {
        if (medalInfo != null && medalInfo.error_code == 0 && medalInfo.medal_msg != null && medalInfo.medal_msg.size() > 0) {
            Intent intent = new Intent(callback, GetMedalActivity.class);
            // The cast needs the list's runtime class to implement Serializable, because this
            // putExtra overload takes a Serializable value.
            intent.putExtra("medal_msg", (Serializable) medalInfo.medal_msg);
            intent.putExtra("user_name", medalInfo.user_name);
            intent.putExtra("user_headimg", medalInfo.user_headimg);
            startActivity(intent);
        }
    }

    /**
     * Reads openDirect back from the arguments, using the field as default. It then builds the
     * service used by the loaders, works out isInstructor, and registers with EventBus, which
     * onDestroy undoes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            openDirect = getArguments().getBoolean("openDirect", openDirect);
        }
        service = ServiceFactory.create();
        long user_id = AppUtils.getUid(callback);
        if (callback.getRoom() != null) {
            Room.User user = callback.getRoom().getUser(user_id);
            // A null user counts as not an instructor.
            isInstructor = user != null && user.isInstructor();
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Clears every pending handler message and posted runnable first, so no progress step, sound,
     * tip hide or delayed animation runs on a destroyed fragment. It then unregisters and cancels
     * each request that is still running.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (medalDisposable != null && !medalDisposable.isDisposed()) medalDisposable.dispose();
        if (pkDisposable != null && !pkDisposable.isDisposed()) pkDisposable.dispose();
        if (classScoreDisposable != null && !classScoreDisposable.isDisposed())
            classScoreDisposable.dispose();
        if (reviewDisposable != null && !reviewDisposable.isDisposed()) reviewDisposable.dispose();
        if (nextLessonDisposable != null && !nextLessonDisposable.isDisposed())
            nextLessonDisposable.dispose();
        if (homeworkDisposable != null && !homeworkDisposable.isDisposed())
            homeworkDisposable.dispose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_ke_hou, container, false);
    }

    /**
     * Binds the containers and the close button, then lets initViews wire the tab clicks before
     * selectInitialTab starts loading, because selectTab needs tabBgs filled.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentFrame = view.findViewById(R.id.content_frame);
        contentFrame2 = view.findViewById(R.id.content_frame2);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout2 = view.findViewById(R.id.tab_layout2);
        btnClose = view.findViewById(R.id.btn_close);
        // A tap on the root view asks the host to leave the page. throttleFirst passes the first
        // tap in each one-second window and drops the rest.
        RxView.clicks(view)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        callback.onPageExit();
                    }
                });
        initViews(view);
        selectInitialTab();
    }

    /**
     * Starts the medal request in both modes. With openDirect the tab view opens at tab 0;
     * otherwise the step sequence starts 500 ms later at the PK result with a next button.
     */
    protected void selectInitialTab() {
        loadMedalInfo();
        if (openDirect) {
            selectTab(0);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupCloseButton(1, false);
                }
            }, 500);
        }
    }

    /**
     * Fills tabBgs and disables the score and medal tabs for instructors. It then turns clicks on
     * the tab headers, and clicks on the PK, rank and feedback buttons, into two throttled
     * streams.
     */
    protected void initViews(View view) {
        tabBgs[0] = view.findViewById(R.id.tab1_bg);
        tabBgs[1] = view.findViewById(R.id.tab2_bg);
        tabBgs[2] = view.findViewById(R.id.tab3_bg);
        tabBgs[3] = view.findViewById(R.id.tab4_bg);
        tabBgs[4] = view.findViewById(R.id.tab5_bg);
        // Disabled headers get their own background and do not take clicks, so instructors cannot
        // open tabs 3 and 4 from the headers; the step chain also skips those tabs for them.
        if (isInstructor) {
            tabBgs[3].setBackgroundResource(R.drawable.wx_ke_hou_tab_disabled);
            tabBgs[4].setBackgroundResource(R.drawable.wx_ke_hou_tab_disabled);
            tabBgs[3].setEnabled(false);
            tabBgs[4].setEnabled(false);
        }
        // Each header's click stream is mapped to its own index, so one merged subscriber can pass
        // it to selectTab. The loop variable cannot be captured by the anonymous function, so its
        // value is copied into index first.
        Observable[] observers = new Observable[tabBgs.length];
        for (int i=0;i<observers.length;i++) {
            final int index = i;
            observers[i] = RxView.clicks(tabBgs[i]).map(new Function<Object, Integer>() {
                @Override
                public Integer apply(Object o) throws Exception {
                    return index;
                }
            });
        }
        // The streams are merged before throttling, so the one-second limit covers all five
        // headers together: a tap on a second header right after a tap on the first is dropped.
        observers[0].mergeWith(observers[1]).mergeWith(observers[2])
                .mergeWith(observers[3]).mergeWith(observers[4])
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        selectTab((int) o);
                    }
                });

        View btnPk = view.findViewById(R.id.btn_pk);
        View btnRank = view.findViewById(R.id.btn_rank);
        View btnFeedback = view.findViewById(R.id.btn_feedback);
        // Maps the three buttons to step numbers: 1 starts the PK chain at its result, 2 starts it
        // at the rank lists, and 5 opens the survey.
        Observable pk = RxView.clicks(btnPk).map(new Function<Object, Integer>() {
            @Override
            public Integer apply(Object o) throws Exception {
                return 1;
            }
        });
        Observable rank = RxView.clicks(btnRank).map(new Function<Object, Integer>() {
            @Override
            public Integer apply(Object o) throws Exception {
                return 2;
            }
        });
        Observable feedback = RxView.clicks(btnFeedback).map(new Function<Object, Integer>() {
            @Override
            public Integer apply(Object o) throws Exception {
                return 5;
            }
        });
        pk.mergeWith(rank).mergeWith(feedback)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object tab) throws Exception {
                        int target = (int) tab;
                        // Only the survey (5) gets a close icon, which returns straight to the tab
                        // view; steps 1 and 2 get a next icon that advances the chain.
                        setupCloseButton(target, target == 5);
                    }
                });
    }

    /**
     * Moves the header highlight to index and reloads that tab. Selecting the tab that is already
     * current does nothing, so there is no reload and no sound.
     */
    protected void selectTab(int index) {
        if (currentTab == index) return;
        if (currentTab == -1) {
            tabBgs[index].setBackgroundResource(R.drawable.wx_ke_hou_tab_selected);
        } else {
            tabBgs[currentTab].setBackgroundResource(R.drawable.wx_ke_hou_tab_normal);
            tabBgs[index].setBackgroundResource(R.drawable.wx_ke_hou_tab_selected);
            // Cancels a delayed page sound from the previous tab before playing the click sound.
            handler.removeMessages(2);
            callback.playSound("07-点击按钮.mp3");
        }
        currentTab = index;
        onTabChanged();
    }

    /**
     * Steps 3 and 4 use this to show only the one header they walk through; showAllTabs restores
     * the others when the chain ends.
     */
    private void showOnlyTab(int index) {
        for (int i=0;i<tabBgs.length;i++) {
            tabBgs[i].setVisibility(i==index?View.VISIBLE:View.GONE);
        }
    }

    private void showAllTabs() {
        for (View tabBg : tabBgs) {
            tabBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the button icon and wires its click to the next step, then arranges the containers for
     * target. Step 1 (PK result) goes to 6 (MVP) when the own group has at least five ranked
     * members, otherwise to 2. Step 6 goes to 2 (rank lists). Step 2 goes to 3 (score) for
     * students; for instructors it opens the medal screen and returns to the tab view. Step 3 goes
     * to 4 (medals), and 4 returns to tab 0 with all headers.
     */
    private void setupCloseButton(final int target, final boolean isClose) {
        btnClose.setImageResource(isClose ? R.drawable.wx_btn_close : R.drawable.wx_btn_next);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClose) {
                    showMainView();
                } else if (target == 1) {
                    // The MVP step is offered only when myGroup is loaded and has at least five
                    // ranked members, one for each of the podium slots that showMvpTab fills.
                    if (myGroup != null && myGroup.rank.size() >= 5) {
                        // show mvp
                        mvpAnimated = false;
                        setupCloseButton(6, false);
                    } else {
                        setupCloseButton(2, false);
                    }
                } else if (target == 6) {
                    setupCloseButton(2, false); // after mvp anim, pk rank
                } else if (target == 2) {
                    if (isInstructor) {
                        // Instructors skip the score and medal steps, so any pending medal screen
                        // opens here and the tab view returns at tab 0.
                        openMedalActivity();
                        selectTab(0);
                        showAllTabs();
                        showMainView();
                    } else {
                        setupCloseButton(3, false); // after pk rank, score
                    }
                } else if (target == 3) {
                    setupCloseButton(4, false); // after score, evaluation
                } else if (target == 4) {
                    selectTab(0);
                    showAllTabs();
                    showMainView();
                }
            }
        });
        // Steps 1, 2, 5 and 6 hide both header rows and the tab frame and fill contentFrame2,
        // which is cleared first so it holds one step's view at a time. Steps 3 and 4 go back to
        // contentFrame and select their tab.
        switch (target) {
            case 1:
                tabLayout.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                contentFrame2.setVisibility(View.VISIBLE);
                setFrame2Full(true);
                contentFrame2.removeAllViews();
                // loadPkInfo runs before the layout is inflated, but its response is queued on the
                // main thread and runs after this method returns, by which time pkResultContainer
                // is set. showPkResult returns early while PK data is missing and is called again
                // from the response.
                loadPkInfo(target);
                pkResultContainer = inflateIntoFrame2(R.layout.layout_wx_ke_hou_tab1);
                showPkResult();
                break;
            case 2:
                tabLayout.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                contentFrame2.setVisibility(View.VISIBLE);
                setFrame2Full(true);
                contentFrame2.removeAllViews();
                loadPkInfo(target);
                pkListContainer = inflateIntoFrame2(R.layout.layout_wx_ke_hou_tab2);
                showPkRankLists();
                break;
            case 3:
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout2.setVisibility(View.GONE);
                contentFrame.setVisibility(View.VISIBLE);
                contentFrame2.setVisibility(View.GONE);
                // Clears any step view left in contentFrame2 when the chain returns to the tab
                // frame.
                contentFrame2.removeAllViews();
                selectTab(3);
                showOnlyTab(3);
                break;
            case 4:
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout2.setVisibility(View.GONE);
                contentFrame.setVisibility(View.VISIBLE);
                contentFrame2.setVisibility(View.GONE);
                contentFrame2.removeAllViews();
                selectTab(4);
                showOnlyTab(4);
                break;
            case 5:
                tabLayout.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                contentFrame2.setVisibility(View.VISIBLE);
                // The survey sits inside the guideline inset instead of filling the screen.
                setFrame2Full(false);
                contentFrame2.removeAllViews();
                showSurveyTab();
                break;
            case 6:
                tabLayout.setVisibility(View.GONE);
                tabLayout2.setVisibility(View.GONE);
                contentFrame.setVisibility(View.GONE);
                contentFrame2.setVisibility(View.VISIBLE);
                setFrame2Full(true);
                contentFrame2.removeAllViews();
                loadPkInfo(target);
                mvpContainer = inflateIntoFrame2(R.layout.layout_wx_ke_hou_tab_mvp2);
                showMvpTab();
                callback.playSound("6.MVP音效.mp3");
                break;
        }
    }

    // 0 constrains to the parent; otherwise the frame sits inside the guidelines
    private void setFrame2Full(boolean full) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentFrame2.getLayoutParams();
        params.topToTop = full ? 0 : R.id.frame2_top_guideline;
        params.bottomToBottom = full ? 0 : R.id.frame2_bottom_guideline;
        params.rightToRight = full ? 0 : R.id.frame2_right_guideline;
        params.leftToLeft = full ? 0 : R.id.frame2_left_guideline;
        // Setting the params again makes the view lay out with the new constraints.
        contentFrame2.setLayoutParams(params);
    }

    /**
     * Returns to the tab view: hides the button and contentFrame2, and shows both header rows and
     * the tab frame. The step view stays in contentFrame2 until the next step clears it.
     */
    private void showMainView() {
        btnClose.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout2.setVisibility(View.VISIBLE);
        contentFrame.setVisibility(View.VISIBLE);
        contentFrame2.setVisibility(View.GONE);
    }

    /**
     * Applies a praise event to the local room model and refreshes the views that show it. The
     * sender's praise_list gains the target once, the target's praise_count goes up by one, both
     * rank lists rebind the target's row, and the MVP counts are rewritten for up to five ranks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetFavorEvent(FavorEvent event) {
        Room room = callback.getRoom();
        Room.User user1 = room.getUser(event.from_user_id);
        Room.User user2 = room.getUser(event.target_user_id);
        // The contains check keeps the target from appearing twice in the sender's praise_list.
        if (user1 != null && user1.praise_list != null && !user1.praise_list.contains(event.target_user_id)) {
            user1.praise_list.add(event.target_user_id);
        }
        if (user2 != null) {
            user2.praise_count++;
        }
        // refreshFavor finds the row by user id, so calling it on both adapters updates whichever
        // list holds the target.
        if (myGroupAdapter != null) {
            myGroupAdapter.refreshFavor(event.target_user_id);
            rivalGroupAdapter.refreshFavor(event.target_user_id);
        }
        // mvpZanNums entries are null until showMvpTab has bound them, which is why each entry is
        // checked.
        if (myGroup != null) {
            room = callback.getRoom();
            for (int i=0; i<myGroup.rank.size() && i<mvpZanNums.length;i++) {
                Room.User user = room.getUser(myGroup.rank.get(i).user_id);
                if (mvpZanNums[i] != null && user != null) {
                    mvpZanNums[i].setText(String.valueOf(user.praise_count));
                }
            }
        }
    }

    /**
     * When loadFromServer is true, starts the fetch for currentTab, then draws that tab from
     * whatever is cached, so the page appears at once and fills in later. Each fetch calls back
     * here with false on completion, which redraws without another request. The response redraws
     * whichever tab is current at that moment, and its data stays cached for its own tab. A
     * currentTab of -1 matches no case.
     */
    private void loadTabData(boolean loadFromServer) {
        switch (currentTab) {
            case 0:
                if (loadFromServer) loadExerciseReview();
                showReviewTab();
                break;
            case 1:
                if (loadFromServer) loadNextLesson();
                showNextLessonTab();
                break;
            case 2:
                if (loadFromServer) loadHomework();
                showHomeworkTab();
                break;
            case 3:
                if (loadFromServer) loadClassScore();
                showScoreTab();
                break;
            case 4:
                // loadMedalInfo does not check the cache itself, so this null test keeps repeat
                // visits to tab 4 from fetching again.
                if (medalInfo==null && loadFromServer) loadMedalInfo();
                showMedalTab();
                break;
        }
    }

    /**
     * Runs after each real tab switch: stops the score bar loop, loads and draws the new tab,
     * shows only its page, and replaces the guide-popup timer.
     */
    private void onTabChanged() {
        // A running fill loop would keep writing to scoreProgress. showScoreRate starts a new one
        // from 0 when the score tab is drawn.
        handler.removeMessages(1);
        loadTabData(true);
        // Runs after loadTabData, so a page just inflated for currentTab is included.
        for (int i=0;i<tabPages.length;i++) {
            if (tabPages[i] != null) {
                tabPages[i].setVisibility(i == currentTab ? View.VISIBLE : View.GONE);
            }
        }
        GuidePopup.dismissGuide();
        // disposable holds the previous guide timer. Disposing it keeps a score-tab guide from
        // appearing after the user has moved to another tab.
        if (disposable != null) {
            disposable.dispose();
        }
        if (currentTab == 3) {
            // Two seconds after the score tab is shown, a guide popup is anchored to the question
            // icon in the first score row.
            disposable = Observable.timer(2000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // scoreList stays null until score data has been drawn, and
                            // getChildAt(0) is null while the list has no rows. The catch covers
                            // both cases, so no guide is shown and nothing propagates.
                            try {
                                View anchor = scoreList.getChildAt(0).findViewById(R.id.ivQuestion);
                                GuidePopup.showGuideForView(getActivity(), anchor, GuideInfo.SCORE_REPORT);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Inflates the medal page once and plays the page sound 100 ms later. It then fills the
     * teacher comment and shows the award button only while medals are pending. awardButton is
     * looked up again on each call, so onMedalGot acts on the current page's button.
     */
    private void showMedalTab() {
        ViewGroup medal_panel = tabPages[currentTab];
        if (medal_panel == null) {
            handler.removeMessages(2);
            handler.sendMessageDelayed(Message.obtain(handler, 2, "08公布结果-信息上浮呈现.mp3"), 100);
            medal_panel = inflateIntoMain(R.layout.layout_wx_ke_hou_tab7);
            tabPages[currentTab] = medal_panel;
        }
        awardButton = medal_panel.findViewById(R.id.btnAward);
        if (medalInfo != null) {
            TextView teacher_comment = medal_panel.findViewById(R.id.wx_ke_hou_teacher_comment);
            // Null or empty parts become empty strings, so with no evaluation the text starts with
            // the line break and the guide sits on the second line.
            String lesson_evaluation = TextUtils.isEmpty(medalInfo.lesson_evaluation) ? "" : medalInfo.lesson_evaluation;
            String medal_guide = TextUtils.isEmpty(medalInfo.medal_guide) ? "" : medalInfo.medal_guide;
            String evaluation = FormatUtils.format("%s\n%s", lesson_evaluation, medal_guide);
            teacher_comment.setText(evaluation);
        }
        if (medalInfo != null && medalInfo.medal_msg != null && medalInfo.medal_msg.size() > 0) {
            awardButton.setVisibility(View.VISIBLE);
            awardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMedalActivity();
                }
            });
        } else {
            awardButton.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the homework page once, then rebuilds the exercise list from homework on each call.
     * removeAllViews keeps the second draw, after the response, from duplicating rows.
     */
    private void showHomeworkTab() {
        ViewGroup homework_panel = tabPages[currentTab];
        if (homework_panel == null) {
            handler.removeMessages(2);
            handler.sendMessageDelayed(Message.obtain(handler, 2, "08公布结果-信息上浮呈现.mp3"), 100);
            homework_panel = inflateIntoMain(R.layout.layout_wx_ke_hou_tab6);
            tabPages[currentTab] = homework_panel;
        }
        if (homework != null) {
            LabelView tips = homework_panel.findViewById(R.id.tips_view);
            LabelView title = homework_panel.findViewById(R.id.title_view);
            ImageView zuo_ye_img = homework_panel.findViewById(R.id.zuo_ye_img);
            View zuo_ye_frame = homework_panel.findViewById(R.id.zuo_ye_frame);
            LinearLayout zuo_ye_list = homework_panel.findViewById(R.id.zuo_ye_list);
            tips.setText(homework.tips);
            title.setText(homework.title);
            zuo_ye_list.removeAllViews();
            int index = 0;
            for (final Zuoye.ExerciseBean exerciseBean: homework.exercise) {
                View itemView = getLayoutInflater().inflate(R.layout.layout_zuo_ye_item, zuo_ye_list, false);
                TextView tips_view = itemView.findViewById(R.id.zuo_ye_title);
                TextView tips_view2 = itemView.findViewById(R.id.zuo_ye_score);
                View itemRoot = itemView.findViewById(R.id.itemRoot);
                // Items are numbered from 1 and each <br> in a title becomes a line break, so a
                // first title A<br>B shows as 1.A, a new line, then B.
                index++;
                String title_text = exerciseBean.title.replaceAll("<br>", "\n");
                tips_view.setText(index+"."+title_text);
                tips_view2.setText("+"+exerciseBean.score+"学分");
                // Tapping a row asks the host to open that exercise's target.
                itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.openView(exerciseBean.target);
                    }
                });
                zuo_ye_list.addView(itemView);
            }
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) zuo_ye_frame.getLayoutParams();
            // With an image, the frame's right edge is tied to v_guideline3 and the image loads
            // beside it; without one, the edge is tied to v_guideline2.
            if (!TextUtils.isEmpty(homework.img_url)) {
                params.rightToRight = R.id.v_guideline3;
                Glide.with(callback).load(homework.img_url).into(zuo_ye_img);
            } else {
                params.rightToRight = R.id.v_guideline2;
            }
            zuo_ye_frame.setLayoutParams(params);
            zuo_ye_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the next-lesson page once and fills it when nextLesson is loaded. A null desc shows
     * as empty text, <br> becomes a line break, and the description scrolls inside its own view.
     */
    private void showNextLessonTab() {
        ViewGroup next_lesson_panel = tabPages[currentTab];
        if (next_lesson_panel == null) {
            handler.removeMessages(2);
            handler.sendMessageDelayed(Message.obtain(handler, 2, "08公布结果-信息上浮呈现.mp3"), 100);
            next_lesson_panel = inflateIntoMain(R.layout.layout_wx_ke_hou_tab5);
            tabPages[currentTab] = next_lesson_panel;
        }
        if (nextLesson != null) {
            LabelView tips = next_lesson_panel.findViewById(R.id.title_view);
            LabelView time = next_lesson_panel.findViewById(R.id.time_view);
            LabelView next_lesson = next_lesson_panel.findViewById(R.id.name_view);
            TextView explain = next_lesson_panel.findViewById(R.id.desc_view);
            tips.setText(nextLesson.tips);
            time.setText(nextLesson.time);
            next_lesson.setText(nextLesson.name);
            String desc_text = nextLesson.desc == null ? "" : nextLesson.desc;
            explain.setText(desc_text.replaceAll("<br>", "\n"));
            explain.setMovementMethod(new ScrollingMovementMethod());
        }
    }

    /**
     * Inflates the score page once. When classScore is loaded, it fills the avatar, name, rank bar
     * and item list, or shows the no-score view when there are no items. The views found here are
     * stored in fields because showScoreRate, showTip and the guide timer use them.
     */
    private void showScoreTab() {
        ViewGroup score_panel = tabPages[currentTab];
        if (score_panel == null) {
            handler.removeMessages(2);
            handler.sendMessageDelayed(Message.obtain(handler, 2, "08公布结果-信息上浮呈现.mp3"), 100);
            score_panel = inflateIntoMain(R.layout.layout_wx_ke_hou_tab3);
            tabPages[currentTab] = score_panel;
        }
        if (classScore != null) {
            ImageView header = score_panel.findViewById(R.id.wx_ke_hou_score_header);
            TextView name = score_panel.findViewById(R.id.wx_ke_hou_rank_name);
            rankRateText = score_panel.findViewById(R.id.wx_ke_hou_rank_rate);
            scoreList = score_panel.findViewById(R.id.wx_ke_hou_score_list);
            scoreProgress = score_panel.findViewById(R.id.wx_ke_hou_score_progress);
            explainText = score_panel.findViewById(R.id.tvExplain);
            ConstraintLayout noScoreContainer = score_panel.findViewById(R.id.wx_no_score_view);
            ImageView no_score_head = score_panel.findViewById(R.id.wx_ke_hou_no_score_header);
            TextView no_score_name = score_panel.findViewById(R.id.wx_ke_hou_no_score_name);
            TextView no_score_tip = score_panel.findViewById(R.id.wx_ke_hou_no_score_notice);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.wx_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .circleCrop()
                    .centerCrop();
            Glide.with(callback).load(classScore.head_img).apply(options).into(header);
            name.setText(classScore.name);
            // rank is a fraction and the cast truncates it, so 0.657 gives 65 and 0.999 gives 99.
            int rate = (int) (classScore.rank * 100);
            long user_id = AppUtils.getUid(callback);
            Room.User user = null;
            if (callback.getRoom() != null) {
                user = callback.getRoom().getUser(user_id);
            }
            // The instructor test is made again here from the room rather than from isInstructor.
            // Instructors see no rate text or bar, and no fill loop starts for them.
            if (!(user != null && user.isInstructor())) {
                showScoreRate(rate);
            } else {
                rankRateText.setVisibility(View.GONE);
                scoreProgress.setVisibility(View.GONE);
            }
            if (classScore.scoreDetails != null && classScore.scoreDetails.size() > 0) {
                Logger2.d("item长度：" + classScore.scoreDetails.size());
                scoreList.setVisibility(View.VISIBLE);
                header.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                noScoreContainer.setVisibility(View.GONE);
            } else {
                Logger2.d("没有item");
                scoreList.setVisibility(View.GONE);
                header.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                noScoreContainer.setVisibility(View.VISIBLE);
                Glide.with(callback).load(classScore.head_img).apply(options).into(no_score_head);
                no_score_name.setText(classScore.name);
                no_score_tip.setText("本次学习时间过短，没有获得学分，\n\n" +
                        " 请退出后重新进入教室学习！超过50%以上才可以获得学分哦！");
            }

            // The layout manager and adapter are set on each draw, including the empty case, so
            // the list is bound to the current classScore.scoreDetails.
            scoreList.setLayoutManager(new LinearLayoutManager(callback, LinearLayoutManager.VERTICAL, false));
            setScoreAdapter(new ScoreAdapter(callback, false, classScore.scoreDetails, callback.getRoom()));
        }
    }

    /**
     * Installs the adapter and routes its string results to the tip line: a pending hide is
     * removed and the tip is shown for a fresh 2 s. Subclasses can override this to set up the
     * adapter differently.
     */
    protected void setScoreAdapter(ScoreAdapter adapter) {
        scoreList.setAdapter(adapter);
        adapter.setListener(new ResultCallback<String>() {
            @Override
            public void accept(String result) {
                handler.removeMessages(111);
                showTip(result);
            }
        });
    }

    /**
     * Writes the percentage text, converts rate into scoreTarget and starts the fill loop at 0.
     * Each tens digit counts 78 and each units digit 4.8, truncated: rate 65 gives 6*78 + 5*48/10
     * = 492, rate 99 gives 702 + 43.2 = 745, and 100 is set to 750 directly.
     */
    protected void showScoreRate(int rate) {
        rankRateText.setVisibility(View.VISIBLE);
        scoreProgress.setVisibility(View.VISIBLE);
        String message = "超过本班" + rate + "%的同学";
        rankRateText.setText(message);
        int left = rate % 10;
        int top = rate / 10;
        if (top == 10) {
            scoreTarget = 750;
        } else {
            scoreTarget = (int) ((top * 78) + (left * 48) / 10.0);
        }
        //延迟播放
        if (rate != 0) {
            // No progress sound plays for 0%, since the loop has nothing to fill.
            handler.sendMessageDelayed(Message.obtain(handler, 2, "9.学分报告进度条.mp3"), 300);
        }
        // Starts the loop at 0. With scoreTarget 0, the first message fails current < scoreTarget
        // and the bar does not move.
        handler.sendMessage(Message.obtain(handler, 1, 0));
    }

    /**
     * Shows msg in the explain line and posts what 111 to hide it 2 s later.
     */
    private void showTip(String msg) {
        explainText.setText(msg);
        explainText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(111, 2000);
    }

    /**
     * INVISIBLE keeps the line's space, so the layout does not shift when the tip hides.
     */
    private void hideTip() {
        explainText.setVisibility(View.INVISIBLE);
    }

    /**
     * Fills the two rank lists for step 2, with the own group on the left and the rival on the
     * right. Nothing is drawn until PK data is loaded; loadPkInfo calls this again when it
     * arrives.
     */
    private void showPkRankLists() {
        if (pkInfo == null || pkInfo.groups_results == null || pkInfo.groups_results.isEmpty()) {
            return;
        }
        ImageView group1Head = pkListContainer.findViewById(R.id.group1_head);
        TextView group1Name = pkListContainer.findViewById(R.id.group1_title);
        RecyclerView list1 = pkListContainer.findViewById(R.id.wx_ke_hou_pk_list1);
        ImageView group2Head = pkListContainer.findViewById(R.id.group2_head);
        TextView group2Name = pkListContainer.findViewById(R.id.group2_title);
        RecyclerView list2 = pkListContainer.findViewById(R.id.wx_ke_hou_pk_list2);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .circleCrop()
                .centerCrop();
        Glide.with(callback).load(myGroup.img).apply(options).into(group1Head);
        Glide.with(callback).load(rivalGroup.img).apply(options).into(group2Head);
        group1Name.setText(myGroup.name);
        group2Name.setText(rivalGroup.name);
        // The lists come from the layout inflated for this visit, so adapters and layout managers
        // are created once per visit, and the checks stop the call from the PK response from
        // replacing them. These two adapters are the ones onGetFavorEvent refreshes.
        if (list1.getAdapter() == null) {
            myGroupAdapter = new RankAdapter(myGroup.rank, true);
            list1.setAdapter(myGroupAdapter);
        }
        if (list1.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(callback);
            list1.setLayoutManager(layoutManager);
        }
        if (list2.getAdapter() == null) {
            rivalGroupAdapter = new RankAdapter(rivalGroup.rank, false);
            list2.setAdapter(rivalGroupAdapter);
        }
        if (list2.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(callback);
            list2.setLayoutManager(layoutManager);
        }
    }


    /**
     * Web page fragment for step 5, created anew on each visit.
     */
    private AbsWebViewFragment surveyFragment;
    /**
     * Loads the survey extra parameter as the URL of a new web fragment placed in contentFrame2.
     * commitAllowingStateLoss lets the transaction run even after the activity has saved its
     * state, where commit would throw.
     */
    private void showSurveyTab() {
        String url = callback.getExtraParams().get("survey");
        surveyFragment = new AbsWebViewFragment();
        surveyFragment.setTitleMode(2);
        surveyFragment.setUrl(url);
        getChildFragmentManager().beginTransaction().replace(R.id.content_frame2, surveyFragment).commitAllowingStateLoss();
    }

    ImageView mvpMeTag;
    ImageView mvpFlag;
    View mvpText;
    /**
     * Podium slots indexed by rank position: 0 is the centre slot for the top-ranked member, and 1
     * to 4 are the side slots. showMvpTab fills them and playMvpAnimation animates them.
     */
    ImageView[] mvpBgs = new ImageView[5];
    ImageView[] mvpHeads = new ImageView[5];
    LabelView[] mvpTitles = new LabelView[5];
    LabelView[] mvpScores = new LabelView[5];
    View[] mvpZans = new View[5];
    LabelView[] mvpZanNums = new LabelView[5];
    /**
     * Binds the MVP layout for step 6 and fills up to five slots from myGroup.rank, choosing win,
     * lose or draw artwork by comparing the two groups' average scores; it returns early until PK
     * data is loaded. It then schedules playMvpAnimation 500 ms later, giving the new views time
     * to be laid out, since the animation reads their heights.
     */
    private void showMvpTab() {
        if (pkInfo == null || pkInfo.groups_results == null || pkInfo.groups_results.isEmpty()) {
            return;
        }
        mvpBgs[0] = mvpContainer.findViewById(R.id.mvp_bg);
        mvpBgs[1] = mvpContainer.findViewById(R.id.mvp_bg2);
        mvpBgs[2] = mvpContainer.findViewById(R.id.mvp_bg3);
        mvpBgs[3] = mvpContainer.findViewById(R.id.mvp_bg4);
        mvpBgs[4] = mvpContainer.findViewById(R.id.mvp_bg5);
        mvpMeTag = mvpContainer.findViewById(R.id.me_tag);
        mvpFlag = mvpContainer.findViewById(R.id.mvp_flag);
        mvpText = mvpContainer.findViewById(R.id.mvp_text);

        mvpHeads[0] = mvpContainer.findViewById(R.id.mvp_head);
        mvpHeads[1] = mvpContainer.findViewById(R.id.head2);
        mvpHeads[2] = mvpContainer.findViewById(R.id.head3);
        mvpHeads[3] = mvpContainer.findViewById(R.id.head4);
        mvpHeads[4] = mvpContainer.findViewById(R.id.head5);

        mvpTitles[0] = mvpContainer.findViewById(R.id.mvp_title);
        mvpTitles[1] = mvpContainer.findViewById(R.id.title_2);
        mvpTitles[2] = mvpContainer.findViewById(R.id.title_3);
        mvpTitles[3] = mvpContainer.findViewById(R.id.title_4);
        mvpTitles[4] = mvpContainer.findViewById(R.id.title_5);

        mvpScores[0] = mvpContainer.findViewById(R.id.mvp_score);
        mvpScores[1] = mvpContainer.findViewById(R.id.score_2);
        mvpScores[2] = mvpContainer.findViewById(R.id.score_3);
        mvpScores[3] = mvpContainer.findViewById(R.id.score_4);
        mvpScores[4] = mvpContainer.findViewById(R.id.score_5);

        mvpZans[0] = mvpContainer.findViewById(R.id.mvp_zan);
        mvpZans[1] = mvpContainer.findViewById(R.id.zan_2);
        mvpZans[2] = mvpContainer.findViewById(R.id.zan_3);
        mvpZans[3] = mvpContainer.findViewById(R.id.zan_4);
        mvpZans[4] = mvpContainer.findViewById(R.id.zan_5);

        mvpZanNums[0] = mvpContainer.findViewById(R.id.mvp_zan_num);
        mvpZanNums[1] = mvpContainer.findViewById(R.id.zan_num2);
        mvpZanNums[2] = mvpContainer.findViewById(R.id.zan_num3);
        mvpZanNums[3] = mvpContainer.findViewById(R.id.zan_num4);
        mvpZanNums[4] = mvpContainer.findViewById(R.id.zan_num5);

        long user_id = AppUtils.getUid(callback);
        int bg, flag, small_bg, text;
        // A draw uses the draw centre background, but the winning flag, side backgrounds and head
        // frame.
        if (myGroup.average_score > rivalGroup.average_score) {
            // 我们胜利
            bg = R.drawable.wx_mvp_center_win;
            flag = R.drawable.wx_mvp_center_flag_win;
            small_bg = R.drawable.wx_mvp_others_win;
            text = R.drawable.wx_pk_result_head_success;
        } else if (myGroup.average_score < rivalGroup.average_score) {
            // 我们输了
            bg = R.drawable.wx_mvp_center_lose;
            flag = R.drawable.wx_mvp_center_flag_lose;
            small_bg = R.drawable.wx_mvp_others_lose;
            text = R.drawable.wx_pk_result_head_fail;
        } else {
            // 平局
            bg = R.drawable.wx_mvp_center_draw;
            flag = R.drawable.wx_mvp_center_flag_win;
            small_bg = R.drawable.wx_mvp_others_win;
            text = R.drawable.wx_pk_result_head_success;
        }

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop();
        Glide.with(callback).load(flag).apply(options).into(mvpFlag);

        RequestOptions options2 = new RequestOptions()
                .placeholder(R.drawable.wx_default_icon)
                .error(R.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .circleCrop()
                .centerCrop();

        if (myGroup.rank != null && !myGroup.rank.isEmpty()) {
            for (int i=0; i<myGroup.rank.size() && i<5; i++) {
                Glide.with(callback).load(i==0?bg:small_bg).apply(options).into(mvpBgs[i]);
                // Only the centre head gets the frame drawable as background; 0 clears the
                // background on the side heads.
                mvpHeads[i].setBackgroundResource(i==0?text:0);
                // Glide.with(this) ties the avatar requests to this fragment's lifecycle, while
                // the artwork loads above use the host.
                Glide.with(this).load(myGroup.rank.get(i).head_img).apply(options2).into(mvpHeads[i]);
                mvpTitles[i].setText(myGroup.rank.get(i).name);
                mvpScores[i].setText(String.valueOf(myGroup.rank.get(i).score));
                long id = myGroup.rank.get(i).user_id;
                Room room = callback.getRoom();
                // user is the viewer, looked up for each slot; its praise_list decides which slots
                // show as already praised.
                Room.User user = room.getUser(user_id);
                // On the viewer's own slot, the me tag is pinned to that head. Top and bottom are
                // both constrained to the head's top edge, and left and right both to its right
                // edge, which centres the tag on the head's top-right corner.
                if (user_id == id) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mvpMeTag.getLayoutParams();
                    params.topToTop = mvpHeads[i].getId();
                    params.bottomToTop = mvpHeads[i].getId();
                    params.rightToRight = mvpHeads[i].getId();
                    params.leftToRight = mvpHeads[i].getId();
                    int head = i==0?68:56;
                    // The width scales with screen width as 68 or 56 parts of 2052. On a 1026 px
                    // wide screen the tag is 34 px on the centre slot and 28 px on a side slot.
                    params.width = callback.screenWidth * head / 2052;
                    mvpMeTag.setLayoutParams(params);
                    mvpMeTag.setVisibility(View.VISIBLE);
                    // Stays transparent until the last podium animation ends and sets its alpha to
                    // 1.
                    mvpMeTag.setAlpha(0f);
                    mvpZans[i].setBackgroundResource(R.drawable.wx_pk_rank_my_favor);
                    if (user != null) {
                        mvpZanNums[i].setText(String.valueOf(user.praise_count));
                    }
                } else {
                    Room.User rank_user = room.getUser(id);
                    if (rank_user != null) {
                        mvpZanNums[i].setText(String.valueOf(rank_user.praise_count));
                    }
                    // A member already in the viewer's praise_list shows the praised icon and is
                    // disabled. Otherwise the icon gets a click listener, but only when the host
                    // is a WangXiaoActivity; the listener sends the like and disables the icon.
                    // The viewer's own slot gets no listener.
                    if (user != null && user.praise_list != null && user.praise_list.contains(id)) {
                        mvpZans[i].setBackgroundResource(R.drawable.wx_pk_rank_favor);
                        mvpZans[i].setEnabled(false);
                    } else {
                        mvpZans[i].setBackgroundResource(R.drawable.wx_pk_rank_favor_unpress);
                        if (callback instanceof WangXiaoActivity) {
                            final int finalI = i;
                            mvpZans[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WangXiaoActivity activity = (WangXiaoActivity) callback;
                                    activity.playSound("07-点击按钮.mp3");
                                    activity.sendLike(id, user_id);
                                    mvpZans[finalI].setBackgroundResource(R.drawable.wx_pk_rank_favor);
                                    mvpZans[finalI].setEnabled(false);
                                }
                            });
                        }
                    }
                }
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playMvpAnimation();
            }
        }, 500);
    }

    /**
     * Plays the podium entrance once per visit. All six animators start together and are staggered
     * by start delays: centre background 0 to 800 ms, flag 300 to 900 ms, centre card and MVP text
     * from 700 ms, slots 1 and 2 from 1200 to 1700 ms, and slots 3 and 4 from 1700 to 2200 ms,
     * after which the me tag appears.
     */
    private void playMvpAnimation() {
        if (mvpAnimated) return;
        mvpAnimated = true;
        AnimatorSet set = new AnimatorSet();
        // The centre background starts half its own height above its place, at 80% height, and
        // drops in with an overshoot; a 400 px background starts 200 px up.
        mvpBgs[0].setTranslationY(-mvpBgs[0].getHeight()/2);
        mvpBgs[0].setScaleY(0.8f);
        mvpBgs[0].setVisibility(View.VISIBLE);
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
        ObjectAnimator flyTop = ObjectAnimator.ofPropertyValuesHolder(mvpBgs[0], holder, scaleY);
        flyTop.setInterpolator(new OvershootInterpolator());
        flyTop.setDuration(800);

        mvpFlag.setScaleY(0.4f);
        // With the pivot at the top-left corner, the flag grows downward from its top edge.
        mvpFlag.setPivotX(0f);
        mvpFlag.setPivotY(0f);
        PropertyValuesHolder flagScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
        ObjectAnimator flagScaleAnim = ObjectAnimator.ofPropertyValuesHolder(mvpFlag, flagScaleY);
        flagScaleAnim.setInterpolator(new OvershootInterpolator());
        flagScaleAnim.setStartDelay(300);
        flagScaleAnim.setDuration(600);
        flagScaleAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mvpFlag.setVisibility(View.VISIBLE);
            }
        });

        // Only the head has its own animator. The update listener copies its alpha to the title,
        // score, praise icon and count, so the whole centre card fades in together.
        mvpHeads[0].setAlpha(0f);
        mvpTitles[0].setAlpha(0f);
        mvpScores[0].setAlpha(0f);
        mvpZans[0].setAlpha(0f);
        mvpZanNums[0].setAlpha(0f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f);
        ObjectAnimator headAnim = ObjectAnimator.ofPropertyValuesHolder(mvpHeads[0], alpha);
        headAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mvpHeads[0].setVisibility(View.VISIBLE);
                mvpTitles[0].setVisibility(View.VISIBLE);
                mvpScores[0].setVisibility(View.VISIBLE);
                mvpZans[0].setVisibility(View.VISIBLE);
                mvpZanNums[0].setVisibility(View.VISIBLE);
            }
        });
        headAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                mvpTitles[0].setAlpha(alpha);
                mvpScores[0].setAlpha(alpha);
                mvpZans[0].setAlpha(alpha);
                mvpZanNums[0].setAlpha(alpha);
            }
        });
        headAnim.setStartDelay(700);
        headAnim.setDuration(400);

        // The MVP text starts at double size and shrinks to normal.
        scaleView(mvpText, 2f);
        PropertyValuesHolder sx = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
        PropertyValuesHolder sy = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
        ObjectAnimator textScale = ObjectAnimator.ofPropertyValuesHolder(mvpText, sx, sy);
        textScale.setStartDelay(700);
        textScale.setDuration(600);
        textScale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mvpText.setVisibility(View.VISIBLE);
            }
        });

        // Slots 1 and 2 start at 1.3 scale with transparent contents. One animator scales slot 1's
        // background, and its update listener copies the scale to slot 2 and derives the alpha for
        // both slots' contents.
        scaleView(mvpBgs[1], 1.3f);
        mvpHeads[1].setAlpha(0f);
        mvpTitles[1].setAlpha(0f);
        mvpScores[1].setAlpha(0f);
        mvpZans[1].setAlpha(0f);
        mvpZanNums[1].setAlpha(0f);
        scaleView(mvpBgs[2], 1.3f);
        mvpHeads[2].setAlpha(0f);
        mvpTitles[2].setAlpha(0f);
        mvpScores[2].setAlpha(0f);
        mvpZans[2].setAlpha(0f);
        mvpZanNums[2].setAlpha(0f);
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
        ObjectAnimator fadeAnim = ObjectAnimator.ofPropertyValuesHolder(mvpBgs[1], x, y);
        fadeAnim.setStartDelay(1200);
        fadeAnim.setDuration(500);
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mvpBgs[1].setVisibility(View.VISIBLE);
                mvpHeads[1].setVisibility(View.VISIBLE);
                mvpTitles[1].setVisibility(View.VISIBLE);
                mvpScores[1].setVisibility(View.VISIBLE);
                mvpZans[1].setVisibility(View.VISIBLE);
                mvpZanNums[1].setVisibility(View.VISIBLE);
                mvpBgs[2].setVisibility(View.VISIBLE);
                mvpHeads[2].setVisibility(View.VISIBLE);
                mvpTitles[2].setVisibility(View.VISIBLE);
                mvpScores[2].setVisibility(View.VISIBLE);
                mvpZans[2].setVisibility(View.VISIBLE);
                mvpZanNums[2].setVisibility(View.VISIBLE);
            }
        });
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // getAnimatedValue() with no property name returns the first holder's value, the x
                // scale, which runs from 1.3 to 1; at 1.15 the contents are half visible.
                float progress = (float) animation.getAnimatedValue();
                // maps scale 1.3 -> 1.0 onto alpha 0 -> 1
                float alpha = (progress-1.3f)/(1f-1.3f);
                mvpHeads[1].setAlpha(alpha);
                mvpTitles[1].setAlpha(alpha);
                mvpScores[1].setAlpha(alpha);
                mvpZans[1].setAlpha(alpha);
                mvpZanNums[1].setAlpha(alpha);
                scaleView(mvpBgs[2], progress);
                mvpHeads[2].setAlpha(alpha);
                mvpTitles[2].setAlpha(alpha);
                mvpScores[2].setAlpha(alpha);
                mvpZans[2].setAlpha(alpha);
                mvpZanNums[2].setAlpha(alpha);
            }
        });

        // Slots 3 and 4 repeat the same pattern, starting 500 ms later.
        scaleView(mvpBgs[3], 1.3f);
        mvpHeads[3].setAlpha(0f);
        mvpTitles[3].setAlpha(0f);
        mvpScores[3].setAlpha(0f);
        mvpZans[3].setAlpha(0f);
        mvpZanNums[3].setAlpha(0f);
        scaleView(mvpBgs[4], 1.3f);
        mvpHeads[4].setAlpha(0f);
        mvpTitles[4].setAlpha(0f);
        mvpScores[4].setAlpha(0f);
        mvpZans[4].setAlpha(0f);
        mvpZanNums[4].setAlpha(0f);
        x = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
        y = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
        ObjectAnimator fadeAnim2 = ObjectAnimator.ofPropertyValuesHolder(mvpBgs[3], x, y);
        fadeAnim2.setStartDelay(1700);
        fadeAnim2.setDuration(500);
        fadeAnim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mvpBgs[3].setVisibility(View.VISIBLE);
                mvpHeads[3].setVisibility(View.VISIBLE);
                mvpTitles[3].setVisibility(View.VISIBLE);
                mvpScores[3].setVisibility(View.VISIBLE);
                mvpZans[3].setVisibility(View.VISIBLE);
                mvpZanNums[3].setVisibility(View.VISIBLE);
                mvpBgs[4].setVisibility(View.VISIBLE);
                mvpHeads[4].setVisibility(View.VISIBLE);
                mvpTitles[4].setVisibility(View.VISIBLE);
                mvpScores[4].setVisibility(View.VISIBLE);
                mvpZans[4].setVisibility(View.VISIBLE);
                mvpZanNums[4].setVisibility(View.VISIBLE);
            }

            // The me tag shows only after the last pair has settled.
            @Override
            public void onAnimationEnd(Animator animation) {
                mvpMeTag.setAlpha(1f);
            }
        });
        fadeAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                float alpha = (progress-1.3f)/(1f-1.3f);
                mvpHeads[3].setAlpha(alpha);
                mvpTitles[3].setAlpha(alpha);
                mvpScores[3].setAlpha(alpha);
                mvpZans[3].setAlpha(alpha);
                mvpZanNums[3].setAlpha(alpha);
                scaleView(mvpBgs[4], progress);
                mvpHeads[4].setAlpha(alpha);
                mvpTitles[4].setAlpha(alpha);
                mvpScores[4].setAlpha(alpha);
                mvpZans[4].setAlpha(alpha);
                mvpZanNums[4].setAlpha(alpha);
            }
        });
        set.playTogether(flyTop, flagScaleAnim, headAnim, textScale, fadeAnim, fadeAnim2);
        set.start();
    }

    /**
     * Gives both axes the same scale.
     */
    private static void scaleView(View v, float scale) {
        v.setScaleX(scale);
        v.setScaleY(scale);
    }

    /**
     * Layouts inflated into contentFrame2 for steps 1, 2 and 6. Each is inflated again on every
     * visit, because setupCloseButton clears contentFrame2 first.
     */
    private ViewGroup pkResultContainer, pkListContainer, mvpContainer;
    ImageView pkTitle;
    View pkResult;
    ImageView pkResultImg0, pkResultImg1, pkResultImg2, pkResultImg3, pkResultImg4, pkResultImg5;
    ImageView groupBg1, groupBg2, groupHead1, groupHead2;
    LabelView groupTitle1, groupTitle2, groupScoreTitle1, groupScoreTitle2;
    LabelView groupScore1, groupScore2, groupInfo1, groupInfo2;
    LabelView pkResultText;
    protected View tabLayout2;
    /**
     * Binds the PK result layout for step 1, plays the win, lose or draw sound and loads the
     * matching artwork. It then fills both group cards and schedules playPkResultAnimation after
     * 500 ms. It returns early until PK data is loaded; loadPkInfo calls it again when the data
     * arrives.
     */
    private void showPkResult() {
        if (pkInfo == null || pkInfo.groups_results == null || pkInfo.groups_results.isEmpty()) {
            return;
        }
        pkTitle = pkResultContainer.findViewById(R.id.pk_title);
        pkResult = pkResultContainer.findViewById(R.id.pk_result);
        pkResultImg0 = pkResultContainer.findViewById(R.id.img0);
        pkResultImg1 = pkResultContainer.findViewById(R.id.img1);
        pkResultImg2 = pkResultContainer.findViewById(R.id.img2);
        pkResultImg3 = pkResultContainer.findViewById(R.id.img3);
        pkResultImg4 = pkResultContainer.findViewById(R.id.img4);
        pkResultImg5 = pkResultContainer.findViewById(R.id.img5);
        groupBg1 = pkResultContainer.findViewById(R.id.group_bg1);
        groupBg2 = pkResultContainer.findViewById(R.id.group_bg2);
        groupHead1 = pkResultContainer.findViewById(R.id.group_head1);
        groupHead2 = pkResultContainer.findViewById(R.id.group_head2);
        groupTitle1 = pkResultContainer.findViewById(R.id.group_title1);
        groupTitle2 = pkResultContainer.findViewById(R.id.group_title2);
        groupScoreTitle1 = pkResultContainer.findViewById(R.id.group_score_title1);
        groupScoreTitle2 = pkResultContainer.findViewById(R.id.group_score_title2);
        groupScore1 = pkResultContainer.findViewById(R.id.group_score1);
        groupScore2 = pkResultContainer.findViewById(R.id.group_score2);
        groupInfo1 = pkResultContainer.findViewById(R.id.group_info1);
        groupInfo2 = pkResultContainer.findViewById(R.id.group_info2);
        pkResultText = pkResultContainer.findViewById(R.id.pk_result_text);
        meTag = pkResultContainer.findViewById(R.id.me_tag);
        // Instructors see dashes instead of a personal score and rank, and the result panel stays
        // invisible during the animation as well.
        if (isInstructor) {
            pkResultText.setText("我的得分：--        组内排名：--");
            pkResult.setVisibility(View.INVISIBLE);
        } else {
            pkResultText.setText(FormatUtils.format("我的得分：%d        组内排名：第%d", pkInfo.my_score, pkInfo.my_rank_in_group));
        }

        // 根据结果更改
        int head1, head2, bg1, bg2, image0, image1, image2, image3, image4, image5;
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop();
        // The left card in this layout is the viewer's group. A higher own average is a win, a
        // lower one a loss, and an equal average a draw with both sides drawn as winners.
        if (myGroup.average_score > rivalGroup.average_score) {
            // 我们胜利
            callback.playSound("5.PK结果赢.mp3");
            head1 = R.drawable.wx_pk_result_head_success;
            head2 = R.drawable.wx_pk_result_head_fail;
            bg1 = R.drawable.wx_pk_result_left_success;
            bg2 = R.drawable.wx_pk_result_right_fail;
            image0 = R.drawable.wx_pk_result_success_img_0;
            image1 = R.drawable.wx_pk_result_success_img_1;
            image2 = R.drawable.wx_pk_result_success_img_2;
            image3 = R.drawable.wx_pk_result_success_img_3;
            image4 = R.drawable.wx_pk_result_success_img_4;
            image5 = R.drawable.wx_pk_result_success_img_5;
            Glide.with(callback).load(image0).apply(options).into(pkResultImg0);
            Glide.with(callback).load(image1).apply(options).into(pkResultImg1);
            Glide.with(callback).load(image2).apply(options).into(pkResultImg2);
            Glide.with(callback).load(image3).apply(options).into(pkResultImg3);
            Glide.with(callback).load(image4).apply(options).into(pkResultImg4);
            Glide.with(callback).load(image5).apply(options).into(pkResultImg5);
            Glide.with(callback).load(bg1).apply(options).into(groupBg1);
            Glide.with(callback).load(bg2).apply(options).into(groupBg2);
            groupHead1.setBackgroundResource(head1);
            groupHead2.setBackgroundResource(head2);
        } else if (myGroup.average_score < rivalGroup.average_score) {
            // 我们输了
            callback.playSound("5.PK结果输.mp3");
            head1 = R.drawable.wx_pk_result_head_fail;
            head2 = R.drawable.wx_pk_result_head_success;
            bg1 = R.drawable.wx_pk_result_left_fail;
            bg2 = R.drawable.wx_pk_result_right_success;
            image0 = R.drawable.wx_pk_result_lose_img_0;
            image1 = R.drawable.wx_pk_result_lose_img_1;
            image2 = R.drawable.wx_pk_result_lose_img_2;
            image3 = R.drawable.wx_pk_result_lose_img_3;
            image4 = R.drawable.wx_pk_result_lose_img_4;
            image5 = R.drawable.wx_pk_result_lose_img_5;
            Glide.with(callback).load(image0).apply(options).into(pkResultImg0);
            Glide.with(callback).load(image1).apply(options).into(pkResultImg1);
            Glide.with(callback).load(image2).apply(options).into(pkResultImg2);
            Glide.with(callback).load(image3).apply(options).into(pkResultImg3);
            Glide.with(callback).load(image4).apply(options).into(pkResultImg4);
            Glide.with(callback).load(image5).apply(options).into(pkResultImg5);
            Glide.with(callback).load(bg1).apply(options).into(groupBg1);
            Glide.with(callback).load(bg2).apply(options).into(groupBg2);
            groupHead1.setBackgroundResource(head1);
            groupHead2.setBackgroundResource(head2);
        } else {
            // 平局
            callback.playSound("5.PK结果平.mp3");
            head1 = R.drawable.wx_pk_result_head_success;
            head2 = R.drawable.wx_pk_result_head_success;
            bg1 = R.drawable.wx_pk_result_left_success;
            bg2 = R.drawable.wx_pk_result_right_success;
            image0 = R.drawable.wx_pk_result_draw_img_0;
            image1 = R.drawable.wx_pk_result_draw_img_1;
            image2 = R.drawable.wx_pk_result_draw_img_2;
            image3 = R.drawable.wx_pk_result_draw_img_3;
            image4 = R.drawable.wx_pk_result_draw_img_4;
            image5 = R.drawable.wx_pk_result_draw_img_5;
            Glide.with(callback).load(image0).apply(options).into(pkResultImg0);
            Glide.with(callback).load(image1).apply(options).into(pkResultImg1);
            Glide.with(callback).load(image2).apply(options).into(pkResultImg2);
            Glide.with(callback).load(image3).apply(options).into(pkResultImg3);
            Glide.with(callback).load(image4).apply(options).into(pkResultImg4);
            Glide.with(callback).load(image5).apply(options).into(pkResultImg5);
            Glide.with(callback).load(bg1).apply(options).into(groupBg1);
            Glide.with(callback).load(bg2).apply(options).into(groupBg2);
            groupHead1.setBackgroundResource(head1);
            groupHead2.setBackgroundResource(head2);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playPkResultAnimation();
            }
        }, 500);

        RequestOptions options2 = new RequestOptions()
                .placeholder(R.drawable.wx_default_icon)
                .error(R.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .circleCrop()
                .centerCrop();
        // The group logo is loaded into the head view, on top of the frame set as its background
        // above.
        Glide.with(this).load(myGroup.img).apply(options2).into(groupHead1);
        groupTitle1.setText(myGroup.name);
        groupScore1.setText(String.valueOf(myGroup.average_score));
        if (myGroup.rank != null && !myGroup.rank.isEmpty()) {
            // Each card names the first entry of that group's rank list.
            groupInfo1.setText(myGroup.rank.get(0).name + " 获得本组第一");
        }
        Glide.with(this).load(rivalGroup.img).apply(options2).into(groupHead2);
        groupTitle2.setText(rivalGroup.name);
        groupScore2.setText(String.valueOf(rivalGroup.average_score));
        if (rivalGroup.rank != null && !rivalGroup.rank.isEmpty()) {
            groupInfo2.setText(rivalGroup.rank.get(0).name + " 获得本组第一");
        }
    }

    /**
     * Me tag in the PK result layout; it slides in with the group cards.
     */
    View meTag;
    /**
     * Drops the title and result panel from above, straightens the four tilted images and lowers
     * the fifth, then squashes and stretches images 3 to 5. When the whole set ends,
     * showPkResultContent slides in the group cards.
     */
    private void playPkResultAnimation() {
        pkTitle.setVisibility(View.VISIBLE);
        pkResult.setVisibility(isInstructor ? View.INVISIBLE : View.VISIBLE);
        // Shifting each view up by its bottom coordinate puts its bottom edge at the parent's top,
        // so it starts just out of view and falls into place over 800 ms.
        pkResult.setTranslationY(-pkResult.getBottom());
        pkTitle.setTranslationY(-pkTitle.getBottom());
        pkResult.setScaleX(1.2f);
        pkResult.setScaleY(1.2f);
        AnimatorSet set = new AnimatorSet();
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f);
        ObjectAnimator titleTranslateY = ObjectAnimator.ofPropertyValuesHolder(pkTitle, holder);
        titleTranslateY.setDuration(800);
        holder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f);
        ObjectAnimator resultTranslateY = ObjectAnimator.ofPropertyValuesHolder(pkResult, holder);
        resultTranslateY.setDuration(800);
        // Images 1 and 3 start at +42 degrees and 2 and 4 at -42. One animator on image 1 turns
        // all four back to 0 from 800 ms, with the sign flipped for 2 and 4.
        pkResultImg1.setRotation(42f);
        pkResultImg2.setRotation(-42f);
        pkResultImg3.setRotation(42f);
        pkResultImg4.setRotation(-42f);
        // Image 5 starts raised by 180/1200 of its height (90 px for a 600 px image) and drops
        // back from 800 ms.
        pkResultImg5.setTranslationY(-pkResultImg5.getHeight()*180f/1200);
        PropertyValuesHolder r = PropertyValuesHolder.ofFloat(View.ROTATION, 42f, 0f);
        ObjectAnimator rank1Rotate = ObjectAnimator.ofPropertyValuesHolder(pkResultImg1, r);
        rank1Rotate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                pkResultImg1.setRotation(value);
                pkResultImg3.setRotation(value);
                pkResultImg2.setRotation(-value);
                pkResultImg4.setRotation(-value);
            }
        });
        rank1Rotate.setDuration(800);
        rank1Rotate.setStartDelay(800);
        holder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f);
        ObjectAnimator rank5TranslateY = ObjectAnimator.ofPropertyValuesHolder(pkResultImg5, holder);
        rank5TranslateY.setDuration(800);
        rank5TranslateY.setStartDelay(800);

        // Keyframes squash image 3 to 78% height, return it to full height, stretch it to 110% and
        // settle at 1, starting at 1500 ms. The listener gives images 4 and 5 the same y scale.
        PropertyValuesHolder sy = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.78f, 1f, 1.1f, 1f);
        ObjectAnimator rank3Scale = ObjectAnimator.ofPropertyValuesHolder(pkResultImg3, sy);
        rank3Scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                pkResultImg4.setScaleY(value);
                pkResultImg5.setScaleY(value);
            }
        });
        rank3Scale.setDuration(800);
        rank3Scale.setStartDelay(1500);
        set.playTogether(titleTranslateY, resultTranslateY, rank1Rotate,rank5TranslateY, rank3Scale);
        // The set ends at 2300 ms, when its last animator finishes; only then are the group cards
        // revealed.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showPkResultContent();
            }
        });
        set.start();
    }

    /**
     * Reveals the group cards with a 500 ms delayed transition on their parent: left-card views
     * slide in from the left, right-card views from the right, the personal result line from the
     * bottom and the me tag from the left. The result panel then shrinks from 1.2 to normal scale.
     */
    private void showPkResultContent() {
        TransitionSet transition = new TransitionSet();
        transition.addTransition(new Slide(Gravity.LEFT).addTarget(groupBg1));
        transition.addTransition(new Slide(Gravity.RIGHT).addTarget(groupBg2));
        transition.addTransition(new Slide(Gravity.LEFT).addTarget(groupHead1));
        transition.addTransition(new Slide(Gravity.RIGHT).addTarget(groupHead2));
        transition.addTransition(new Slide(Gravity.LEFT).addTarget(groupTitle1));
        transition.addTransition(new Slide(Gravity.RIGHT).addTarget(groupTitle2));
        transition.addTransition(new Slide(Gravity.LEFT).addTarget(groupScoreTitle1));
        transition.addTransition(new Slide(Gravity.RIGHT).addTarget(groupScoreTitle2));
        transition.addTransition(new Slide(Gravity.LEFT).addTarget(groupScore1));
        transition.addTransition(new Slide(Gravity.RIGHT).addTarget(groupScore2));
        transition.addTransition(new Slide(Gravity.LEFT).addTarget(groupInfo1));
        transition.addTransition(new Slide(Gravity.RIGHT).addTarget(groupInfo2));
        transition.addTransition(new Slide(Gravity.BOTTOM).addTarget(pkResultText));
        transition.addTransition(new Slide(Gravity.LEFT).addTarget(meTag));
        transition.setDuration(500);
        // Visibility changes made after beginDelayedTransition are captured and animated by the
        // transition, so they have to follow this call.
        TransitionManager.beginDelayedTransition((ViewGroup) groupBg1.getParent(), transition);
        groupBg1.setVisibility(View.VISIBLE);
        groupBg2.setVisibility(View.VISIBLE);
        groupHead1.setVisibility(View.VISIBLE);
        groupHead2.setVisibility(View.VISIBLE);
        groupTitle1.setVisibility(View.VISIBLE);
        groupTitle2.setVisibility(View.VISIBLE);
        groupScoreTitle1.setVisibility(View.VISIBLE);
        groupScoreTitle2.setVisibility(View.VISIBLE);
        groupScore1.setVisibility(View.VISIBLE);
        groupScore2.setVisibility(View.VISIBLE);
        groupInfo1.setVisibility(View.VISIBLE);
        groupInfo2.setVisibility(View.VISIBLE);
        meTag.setVisibility(View.VISIBLE);
        pkResultText.setVisibility(View.VISIBLE);
        PropertyValuesHolder sx = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
        PropertyValuesHolder sy = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(pkResult, sx, sy);
        scaleAnim.setDuration(500);
        scaleAnim.start();
    }

    /**
     * Linear scan of a group's rank list; returns true at the first entry with that user id.
     */
    private boolean containsUser(long user_id, PkResult pkResult) {
        for (PkResult.Rank rank: pkResult.rank) {
            if (rank.user_id == user_id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cached PK response; null until a non-empty response arrives.
     */
    private PkInfo pkInfo;
    /**
     * The viewer's group and the other group, taken from the first two groups_results entries.
     */
    private PkResult myGroup, rivalGroup;
    private RankAdapter myGroupAdapter, rivalGroupAdapter;
    /**
     * Fetches PK data only while pkInfo is null, then draws the step that asked for it (1, 2 or
     * 6). A second call before the first response starts another request, and onSubscribe disposes
     * the earlier one, so only the latest target is drawn. Errors and completion are ignored,
     * which leaves pkInfo null for the next PK step to request again.
     */
    private void loadPkInfo(final int target) {
        if (pkInfo == null) {
            String url = callback.getExtraParams().get("pk_info");
            service.getPkInfo(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<PkInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            if (pkDisposable != null && !pkDisposable.isDisposed()) {
                                pkDisposable.dispose();
                            }
                            pkDisposable = d;
                        }

                        @Override
                        public void onNext(PkInfo data) {
                            // An empty group list leaves pkInfo null, so the next PK step requests
                            // again.
                            if (data.groups_results.isEmpty()) {
                                return;
                            }
                            pkInfo = data;
                            long user_id = AppUtils.getUid(callback);
                            // The viewer's group is entry 1 when its rank list holds the viewer's
                            // uid, otherwise entry 0, so a viewer found in neither group sees
                            // entry 0 as the own group. get(1) needs at least two groups.
                            if (containsUser(user_id, pkInfo.groups_results.get(1))) {
                                myGroup = pkInfo.groups_results.get(1);
                                rivalGroup = pkInfo.groups_results.get(0);
                            } else {
                                myGroup = pkInfo.groups_results.get(0);
                                rivalGroup = pkInfo.groups_results.get(1);
                            }
                            // show data
                            if (target == 1) showPkResult();
                            else if (target == 2) showPkRankLists();
                            else if (target == 6) showMvpTab();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Fetches the exercise review while reviewData is null and redraws the current tab on
     * completion. Errors are logged and leave reviewData null, so the next visit to tab 0 requests
     * again.
     */
    private void loadExerciseReview() {
        if (reviewData == null) {
            String url = callback.getExtraParams().get("exercises_review");
            service.getExerciseReview(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ExerciseReview>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            reviewDisposable = d;
                        }

                        @Override
                        public void onNext(ExerciseReview data) {
                            reviewData = data;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger2.e("get exercises_review error:" + e);
                        }

                        @Override
                        public void onComplete() {
                            loadTabData(false);
                        }
                    });
        }
    }


    /**
     * Fetches the next-lesson data while nextLesson is null and redraws the current tab on
     * completion. Errors are not reported, and the page stays unfilled until a later visit to tab
     * 1 requests again.
     */
    private void loadNextLesson() {
        if (nextLesson == null) {
            String url = callback.getExtraParams().get("next_lesson");
            service.getNextLesson(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<NextLesson>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            nextLessonDisposable = d;
                        }

                        @Override
                        public void onNext(NextLesson nextLesson1) {
                            nextLesson = nextLesson1;
                        }

                        @Override
                        public void onComplete() {
                            loadTabData(false);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Fetches the homework while homework is null, logging the URL first, and redraws the current
     * tab on completion. Errors leave homework null, so a later visit to tab 2 requests again.
     */
    private void loadHomework() {
        if (homework == null) {
            String url = callback.getExtraParams().get("exercise");
            Logger2.d("zuoye url:"+url);
            service.getZuoye(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Zuoye>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            homeworkDisposable = d;
                        }

                        @Override
                        public void onNext(Zuoye zuoye) {
                            homework = zuoye;
                        }

                        @Override
                        public void onComplete() {
                            loadTabData(false);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Inflates the review page once, without the page sound the other tabs play. When reviewData
     * is loaded, it places the review child fragment in the page. An existing fragment with the
     * tag is reused, so setReviews runs only on a new one.
     */
    private void showReviewTab() {
        ViewGroup review_panel = tabPages[currentTab];
        if (review_panel == null) {
            review_panel = inflateIntoMain(R.layout.layout_wx_ke_hou_tab4);
            tabPages[currentTab] = review_panel;
        }
        if (reviewData != null) {
            // Looking the fragment up by tag keeps repeat draws from adding a second review
            // fragment.
            Fragment fragment1 = getChildFragmentManager().findFragmentByTag("exercise_review_fragment");
            if (fragment1 == null) {
                reviewFragment = new ExerciseReviewFragment();
                reviewFragment.setReviews(reviewData.exercises);
                fragment1 = reviewFragment;
            } else {
                reviewFragment = (ExerciseReviewFragment) fragment1;
            }
            getChildFragmentManager().beginTransaction().replace(R.id.exercise_fragment,
                    fragment1, "exercise_review_fragment").commitAllowingStateLoss();
        }
    }

    /**
     * Inflating with contentFrame as parent, but not attached, applies the layout's own params.
     * The page is then appended, so up to five pages collect in contentFrame and onTabChanged
     * decides which one is visible.
     */
    private ViewGroup inflateIntoMain(int layout) {
        ViewGroup viewGroup;
        viewGroup = (ViewGroup) LayoutInflater.from(contentFrame.getContext()).inflate(layout, contentFrame, false);
        contentFrame.addView(viewGroup);
        return viewGroup;
    }

    /**
     * Same as inflateIntoMain but for contentFrame2, which its callers clear first.
     */
    private ViewGroup inflateIntoFrame2(int layout) {
        ViewGroup viewGroup;
        viewGroup = (ViewGroup) LayoutInflater.from(contentFrame2.getContext())
                .inflate(layout, contentFrame2, false);
        contentFrame2.addView(viewGroup);
        return viewGroup;
    }

    /**
     * Fetches the class score while classScore is null. The response redraws the current tab, and
     * errors are logged.
     */
    private void loadClassScore() {
        if (classScore == null) {
            String url = callback.getExtraParams().get("class_score");
            service.getClassScore(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ClassScore>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            classScoreDisposable = d;
                        }

                        @Override
                        public void onNext(ClassScore data) {
                            classScore = data;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger2.e("getClassScore error: "+e);
                        }

                        @Override
                        public void onComplete() {
                            loadTabData(false);
                        }
                    });
        }
    }

    /**
     * Passes player status on to the review child fragment when one exists.
     */
    @Override
    public void onStatusChanged(boolean playWhenReady, int playbackState) {
        super.onStatusChanged(playWhenReady, playbackState);
        if (reviewFragment != null) {
            reviewFragment.onStatusChanged(playWhenReady, playbackState);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenModeChanged(ScreenChangedEvent event) {
    }

    /**
     * Row adapter for one PK group's rank list; leftSide picks the header artwork for the own
     * group (left) or the rival (right). Rows read praise data from the room at bind time, so
     * refreshFavor and the payload bind keep counts current without a full rebind.
     */
    private class RankAdapter extends RecyclerView.Adapter<RankViewHolder> {
        List<PkResult.Rank> ranks;
        boolean leftSide;

        RankAdapter(List<PkResult.Rank> ranks, boolean leftSide) {
            this.ranks = ranks;
            this.leftSide = leftSide;
        }

        /**
         * Rebinds only the first row with that user id and passes the room's user as payload, so
         * the partial bind below updates just the praise count. A user not in this list changes
         * nothing.
         */
        void refreshFavor(long user_id) {
            if (ranks == null || ranks.isEmpty()) return;
            for (int i=0; i<ranks.size(); i++) {
                PkResult.Rank rank = ranks.get(i);
                if (rank.user_id == user_id) {
                    Room.User user = callback.getRoom().getUser(rank.user_id);
                    notifyItemChanged(i, user);
                    break;
                }
            }
        }

        @NonNull
        @Override
        public RankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.layout_item_rank, parent, false);
            return new RankViewHolder(itemView);
        }

        /**
         * Full bind. The viewer's own row is highlighted, shows a fixed label instead of the name
         * and its own praise count, and has no praise button. Other rows show their praise count
         * when it is above 0, and a praise button that is shown pressed and disabled if the viewer
         * has already praised them. Then come the rank icon, avatar, answer counts and time.
         */
        @Override
        public void onBindViewHolder(@NonNull final RankViewHolder holder, final int position) {
            final PkResult.Rank rank = ranks.get(position);
            long user_id = AppUtils.getUid(callback);
            Room.User me = callback.getRoom().getUser(user_id);
            if (rank.user_id == user_id) {
                holder.rankIcon.setTextColor(0xff00b9ff);
                holder.nameLabel.setTextColor(0xff00b9ff);
                holder.rateLabel.setTextColor(0xff00b9ff);
                holder.scoreLabel.setTextColor(0xff00b9ff);
                holder.timeLabel.setTextColor(0xff00b9ff);
                holder.headerBg.setBackgroundResource(R.drawable.wx_pk_rank_header_me);
                holder.nameLabel.setText("我");
                holder.favorButton.setVisibility(View.GONE);
                holder.meTagView.setImageResource(R.drawable.wx_pk_rank_favor_me);
                holder.meTagView.setText(me == null ? null : String.valueOf(me.praise_count));
                holder.favorCount.setText(null);
                holder.favorCount.setImageResource(0);
            } else {
                holder.favorButton.setVisibility(View.VISIBLE);
                holder.meTagView.setText(null);
                holder.meTagView.setImageResource(0);
                Room.User user = callback.getRoom().getUser(rank.user_id);
                if (user != null) {
                    if (user.praise_count == 0) {
                        holder.favorCount.setText(null);
                        holder.favorCount.setImageResource(0);
                    } else {
                        holder.favorCount.setText(String.valueOf(user.praise_count));
                        holder.favorCount.setImageResource(R.drawable.wx_pk_rank_favor_num);
                    }
                } else {
                    holder.favorCount.setText(null);
                    holder.favorCount.setImageResource(0);
                }
                // holder.favored mirrors the button state, so a second tap before the next rebind
                // does not send another like.
                if (me != null && me.praise_list != null && me.praise_list.contains(rank.user_id)) {
                    holder.favored = true;
                    holder.favorButton.setBackgroundResource(R.drawable.wx_pk_rank_favor);
                    holder.favorButton.setEnabled(false);
                } else {
                    holder.favored = false;
                    // Built in code so the button shows the pressed artwork while touched and the
                    // unpressed artwork otherwise.
                    StateListDrawable drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.wx_pk_rank_favor_press));
                    drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.wx_pk_rank_favor_unpress));
                    holder.favorButton.setBackground(drawable);
                    holder.favorButton.setEnabled(true);
                }
                holder.favorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WangXiaoActivity activity = (WangXiaoActivity) callback;
                        if (!holder.favored) {
                            holder.favored = true;
                            activity.playSound("07-点击按钮.mp3");
                            activity.sendLike(rank.user_id, user_id);
                            holder.favorButton.setBackgroundResource(R.drawable.wx_pk_rank_favor);
                            holder.favorButton.setEnabled(false);
                        }
                    }
                });
                holder.rankIcon.setTextColor(0xffc66c24);
                holder.nameLabel.setTextColor(0xff904000);
                holder.rateLabel.setTextColor(0xffc66c24);
                holder.scoreLabel.setTextColor(0xffc66c24);
                holder.timeLabel.setTextColor(0xffc66c24);
                if (leftSide) holder.headerBg.setBackgroundResource(R.drawable.wx_pk_rank_header_left);
                else holder.headerBg.setBackgroundResource(R.drawable.wx_pk_rank_header_right);
                holder.nameLabel.setText(rank.name);
            }
            if (position == 0) {
                holder.rankIcon.setImageResource(R.drawable.wx_ke_hou_rank1);
                holder.rankIcon.setText(null);
            } else if (position == 1) {
                holder.rankIcon.setImageResource(R.drawable.wx_ke_hou_rank2);
                holder.rankIcon.setText(null);
            } else if (position == 2) {
                holder.rankIcon.setImageResource(R.drawable.wx_ke_hou_rank3);
                holder.rankIcon.setText(null);
            } else {
                holder.rankIcon.setImageResource(0);
                // Positions 3 to 8 are zero-padded to two digits (position 3 shows 04); from
                // position 9 the number is shown as is (10, 11, ...).
                if (position < 9) {
                    holder.rankIcon.setText(FormatUtils.format("%d%d", 0, position+1));
                } else {
                    holder.rankIcon.setText(String.valueOf(position+1));
                }
                holder.rankIcon.setImageResource(0);
            }

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.wx_default_icon)
                    .error(R.drawable.wx_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .centerCrop();
            Glide.with(callback).load(rank.head_img).apply(options).into(holder.headerImage);
            holder.scoreLabel.setText(""+rank.score);
            StringBuffer stringBuilder = new StringBuffer();
            // Correct, wrong and unfinished counts separated by slashes; a count below 10 is
            // padded with a space on each side, so 3, 12 and 0 give " 3 /12/ 0 ".
            stringBuilder.append(rank.correct_exercises<10?" "+rank.correct_exercises+" ":rank.correct_exercises).append("/");
            stringBuilder.append(rank.error_exercises<10?" "+rank.error_exercises+" ":rank.error_exercises).append("/");
            stringBuilder.append(rank.unfinish_exercises<10?" "+rank.unfinish_exercises+" ":rank.unfinish_exercises);
            holder.rateLabel.setText(stringBuilder.toString());
            // Times above 999 s are shown in minutes to one decimal, rounded half up: 1234 s is
            // 20.566... and shows 20.6m. Times of 999 s and below show in seconds, for example
            // 45s.
            if (rank.exercise_total_time > 999) {
                float time = new BigDecimal(rank.exercise_total_time / 60f).setScale(1, RoundingMode.HALF_UP).floatValue();
                holder.timeLabel.setText(FormatUtils.format("%s%s", String.valueOf(time), "m"));
            } else {
                holder.timeLabel.setText(FormatUtils.format("%d%s", rank.exercise_total_time, "s"));
            }
        }

        /**
         * Partial bind for refreshFavor's payload. It updates only the praise number: on the me
         * tag for the viewer's row, or on the favor count for other rows, hidden at 0. Without a
         * payload it falls back to the full bind.
         */
        @Override
        public void onBindViewHolder(@NonNull RankViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.size() > 0) {
                Room.User user = (Room.User) payloads.get(0);
                long user_id = AppUtils.getUid(callback);
                if (user.id == user_id) {
                    holder.meTagView.setText(String.valueOf(user.praise_count));
                } else {
                    if (user.praise_count != 0) {
                        holder.favorCount.setText(String.valueOf(user.praise_count));
                        holder.favorCount.setImageResource(R.drawable.wx_pk_rank_favor_num);
                    } else {
                        holder.favorCount.setText(null);
                        holder.favorCount.setImageResource(0);
                    }
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return ranks == null ? 0 : ranks.size();
        }
    }

    /**
     * Views of one rank row, looked up once when the holder is created.
     */
    private class RankViewHolder extends RecyclerView.ViewHolder {
        ImageTextView rankIcon;
        ImageView headerImage;
        LabelView nameLabel;
        LabelView rateLabel;
        LabelView scoreLabel;
        View itemFrame;
        View itemBg;
        LabelView timeLabel;
        ImageView headerBg;
        ImageView favorButton;
        ImageTextView favorCount;
        ImageTextView meTagView;
        /**
         * Whether the viewer has praised this row's member; set on each full bind and when the
         * button is tapped.
         */
        boolean favored;

        RankViewHolder(View itemView) {
            super(itemView);
            rankIcon = itemView.findViewById(R.id.itv_rank);
            headerImage = itemView.findViewById(R.id.wx_ke_hou_rank_item_header);
            nameLabel = itemView.findViewById(R.id.wx_ke_hou_rank_item_name);
            rateLabel = itemView.findViewById(R.id.wx_ke_hou_rank_item_rate);
            scoreLabel = itemView.findViewById(R.id.wx_ke_hou_rank_item_socre);
            itemFrame = itemView.findViewById(R.id.wx_rank_item_frame);
            itemBg = itemView.findViewById(R.id.wx_ke_hou_rank_item_bg);
            timeLabel = itemView.findViewById(R.id.wx_ke_hou_rank_item_time);
            headerBg = itemView.findViewById(R.id.wx_ke_hou_rank_item_header_bg);
            favorButton = itemView.findViewById(R.id.wx_ke_hou_item_favor);
            favorCount = itemView.findViewById(R.id.itv_favor);
            meTagView = itemView.findViewById(R.id.itv_me);
        }
    }
}
