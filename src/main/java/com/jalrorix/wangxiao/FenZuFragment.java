/*
 * Runs the group-assignment screen: the student picks one of two face-down cards and sees which of
 * the room's first two groups they belong to, then a two-column roster of both groups appears.
 * Setup does one of three things: it reveals an already known group at once, opens the roster for
 * an instructor, or flips and shuffles both cards while blocking taps. A card tap records the
 * chosen card and asks the activity to choose a group. The flip to the result face happens at once
 * if the user's group is known, or when an AsignGroupEvent for this user arrives. After the result
 * card settles, a delayed handler message, the detail button or a stage event opens the roster.
 * The roster is built once and refreshed on every assignment event, adding only members not yet
 * listed.
 */
package com.jalrorix.wangxiao;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.SpanBuilder;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.event.AsignGroupEvent;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.util.ViewAnimations;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.jalrorix.wangxiao.util.guide.GuidePopup;
import com.jalrorix.wangxiao.view.CountdownBuilder;
import com.jalrorix.wangxiao.view.HeaderViewContainer;
import com.jalrorix.wangxiao.view.LabelView;
import com.jalrorix.wangxiao.view.VerticalCenterImageSpan;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on the inherited activity, handler and disposable fields. Several animation and timer
 * callbacks check activity for null before using it.
 */
public class FenZuFragment extends BaseWXFragment {
    private ViewGroup rootView;
    private TextView timerText;
    private View groupTips;
    private View frontView1;
    private View frontView2;
    private View cardBg;
    private View cardFlash;
    private ViewGroup groupCard1;
    private ViewGroup groupCard2;
    private ImageView groupCard1Img;
    private LabelView groupCard1Text;
    private ImageView groupCard2Img;
    private LabelView groupCard2Text;
    private TextView groupDetailBtn;
    private ViewStub groupDetailStub;
    private View resultLayout;
    private TextView loadingText;
    private HeaderViewContainer headerContainer1;
    private HeaderViewContainer headerContainer2;
    private ScrollView scrollView1;
    private ScrollView scrollView2;
    private TextView groupInfo1;
    private TextView groupInfo2;
    private ImageView groupHeader1;
    private LabelView groupName1;
    private LabelView groupNum1;
    private LabelView groupSlogan1;
    private ImageView groupHeader2;
    private LabelView groupName2;
    private LabelView groupNum2;
    private LabelView groupSlogan2;
    private View resultView;

    /**
     * The face-down card the user tapped, frontView1 or frontView2. Once it is non-null, later
     * taps are ignored, and flipCard uses it to decide which slot shows the result.
     */
    private View selectedCard;
    /**
     * True from the start of the initial double flip until the shake animation ends. onCardClick
     * returns early while it is set.
     */
    private boolean shuffling;
    /**
     * Set by the end callbacks of the two initial flips. The shuffle starts only when both are
     * true, so it waits for whichever flip finishes last.
     */
    private boolean leftFlipDone;
    private boolean rightFlipDone;
    private boolean pendingAssign; // 已选卡牌，等待分组回调
    private boolean resultShown;  // 已经显示过结果

    /**
     * Users already added to the left and right roster columns. The left column always holds the
     * current user's own group, so these lists follow columns, not room.groups indices. They stop
     * repeated refreshes from adding a header or info line twice.
     */
    private List<Room.User> group1Users = new ArrayList<>();
    private List<Room.User> group2Users = new ArrayList<>();

    /**
     * Created only for an instructor's loading text and stopped in onDestroy; it stays null
     * otherwise.
     */
    private CountdownBuilder countdown;

    public static FenZuFragment newInstance() {
        return new FenZuFragment();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 101 is posted by flipToResult three seconds after the result card settles.
        // showResult ignores it if the roster is already open.
        if (msg.what == 101) {
            showResult(false);
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive events
        // over the whole fragment life, not only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Drops a pending delayed showResult so it cannot run after the fragment is destroyed.
        handler.removeMessages(101);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (countdown != null) countdown.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        // Stage names are matched as exact strings through the activity. The result stage forces a
        // pick so a group is requested for this student; the publication stage opens the roster.
        if (activity.isCurrentStage("学员翻牌结果")) {
            // 翻牌阶段结束时仍未选卡，自动选第一张
            if (selectedCard == null && !resultShown) {
                // Takes the same path as a tap on the first card: it is ignored while shuffling,
                // and it only sets pendingAssign if the group is not yet known.
                onCardClick(frontView1);
            }
        } else if (activity.isCurrentStage("分组结果公示")) {
            showResult(false);
        }
    }

    @Override
    public void onStageChanged2(Schedule.Stage stage, int remain) {
        // The activity can report stage ticks before the view is inflated.
        if (timerText == null) return;
        // Only these three stage names change the text; any other stage leaves the previous text
        // in place.
        if (stage.name.equals("学员翻牌中")) {
            // The literal ICON text carries the countdown image span, followed by the remaining
            // time in bold.
            SpanBuilder spanBuilder = new SpanBuilder("ICON", new VerticalCenterImageSpan(activity, R.drawable.wx_countdown_icon))
                    .append(FormatUtils.formatDuration(remain), new StyleSpan(Typeface.BOLD));
            timerText.setText(spanBuilder);
        } else if (stage.name.equals("学员翻牌结果")) {
            timerText.setText("等待其他学员翻牌");
        } else if (stage.name.equals("分组结果公示")) {
            SpanBuilder spanBuilder = new SpanBuilder("ICON", new VerticalCenterImageSpan(activity, R.drawable.wx_countdown_icon))
                    .append(FormatUtils.formatDuration(remain), new StyleSpan(Typeface.BOLD))
                    .append(" 后上课");
            timerText.setText(spanBuilder);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetGroupInfo(AsignGroupEvent event) {
        Logger2.debug("分组：groupId = " + event.getGroup_id() + ", userId = " + event.getUser_id());
        activity.playSound("02分组-学员进入战队.mp3");
        // Runs for every user's assignment, so an open roster grows as others join. Before the
        // roster is inflated, this call returns at once.
        refreshResultMembers();
        // Only this user's own assignment can complete a pending flip. The flag is cleared before
        // flipping, so a repeated event for the same user does not flip twice.
        if (AppUtils.getUid(activity) == event.getUser_id()) {
            if (pendingAssign && selectedCard != null) {
                pendingAssign = false;
                // findMyGroup reads the room again, so the card shows whatever group the room now
                // lists for this user.
                flipCard(findMyGroup());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_fen_zu, parent, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept as a ViewGroup because showResult uses it as the scene root for the roster's slide
        // transition.
        rootView = (ViewGroup) view;

        ImageView bgView = view.findViewById(R.id.bg);
        // Decodes the background at screen width by three quarters of that width, for example 1080
        // by 810 pixels, with no disk caching.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(activity.screenWidth, activity.screenWidth * 3 / 4)
                .dontAnimate();
        Glide.with(activity)
                .load(Integer.valueOf(R.drawable.wx_interupt_bg))
                .apply(options)
                .into(bgView);

        initViews(view);
        // Views must be looked up before setupInitialState binds and animates them.
        setupInitialState();
    }

    private void initViews(View view) {
        timerText = view.findViewById(R.id.timer_text);
        groupTips = view.findViewById(R.id.group_tips);
        frontView1 = view.findViewById(R.id.front1);
        frontView2 = view.findViewById(R.id.front2);
        cardBg = view.findViewById(R.id.card_bg);
        cardFlash = view.findViewById(R.id.card_flash);
        groupCard1 = view.findViewById(R.id.group_card1);
        groupCard1Img = view.findViewById(R.id.group_card1_img);
        groupCard1Text = view.findViewById(R.id.group_card1_text);
        groupCard2 = view.findViewById(R.id.group_card2);
        groupCard2Img = view.findViewById(R.id.group_card2_img);
        groupCard2Text = view.findViewById(R.id.group_card2_text);
        groupDetailBtn = view.findViewById(R.id.group_detail_btn);
        groupDetailStub = view.findViewById(R.id.group_detail_stub);

        // Both card listeners pass the tapped view to onCardClick, and that view becomes
        // selectedCard.
        frontView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardClick(v);
            }
        });
        frontView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardClick(v);
            }
        });
        groupDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResult(false);
            }
        });

        // A tap on the root that no child consumes leaves the page through the activity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onPageExit();
            }
        });
    }

    private void setupInitialState() {
        Room room = activity.getRoom();
        // Both card faces start bound to groups 0 and 1 of the room, so room.groups must hold at
        // least two entries here.
        if (room != null) {
            bindGroup1(room.groups.get(0));
            bindGroup2(room.groups.get(1));
            // An instructor skips the cards and goes straight to the roster with the waiting text.
            // resultShown then turns every later showResult call into a no-op.
            Room.User instructor = room.getUser(AppUtils.getUserId(activity));
            if (instructor != null && instructor.isInstructor()) {
                showResult(true);
                return;
            }
        }
        // Without a room, findMyGroup returns null and the unassigned shuffle path runs.
        Room.Group myGroup = findMyGroup();
        if (myGroup != null) {
            // 已分组：直接翻开所在分组的卡牌
            revealGroupCard(myGroup);
        } else {
            // 未分组：两张卡牌翻出后洗牌
            shuffling = true;
            // Both flips run in parallel, each lasting 500 ms with no delay. They pass true here,
            // while the result reveals pass false.
            ViewAnimations.flipCard(frontView1, groupCard1, 500L, 0L, true, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    leftFlipDone = true;
                    checkFlipsDone();
                }
            });
            ViewAnimations.flipCard(frontView2, groupCard2, 500L, 0L, true, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rightFlipDone = true;
                    checkFlipsDone();
                }
            });
        }
    }

    private void checkFlipsDone() {
        // Called from each flip's end callback; only the second call gets past this check.
        if (leftFlipDone && rightFlipDone) {
            // If the activity is gone when the animation ends, no shuffle runs and shuffling stays
            // true.
            if (activity == null) return;
            activity.playSound("02分组-洗牌.mp3", 3);
            // 洗牌动画
            ViewAnimations.shakeTranslate(frontView1, frontView2, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    shuffling = false;
                }
            });
        }
    }

    /**
     * Loads the group image cropped to a circle, shows the default icon while loading or on
     * failure, and puts the group name on the first card's face. bindGroup2 does the same for the
     * second card.
     */
    private void bindGroup1(Room.Group group) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.wx_default_icon)
                .error(R.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .circleCrop().dontAnimate();
        Glide.with(activity)
                .load(group.img)
                .apply(options)
                .into(groupCard1Img);
        groupCard1Text.setText(group.name);
    }

    private void bindGroup2(Room.Group group) {
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.wx_default_icon)
                .error(R.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .circleCrop().dontAnimate();
        Glide.with(activity)
                .load(group.img)
                .apply(options)
                .into(groupCard2Img);
        groupCard2Text.setText(group.name);
    }

    /**
     * Opens the roster at most once. The message, the button, the instructor setup and the stage
     * event can all call it, but only the first call made while an activity is present takes
     * effect.
     */
    private void showResult(boolean instructor) {
        if (activity == null) {
            return;
        }
        if (resultShown) {
            return;
        }
        resultShown = true;
        activity.playSound("07-点击按钮.mp3");
        // Hides every card-stage element before the roster slides in.
        groupTips.setVisibility(View.GONE);
        groupDetailBtn.setVisibility(View.GONE);
        cardFlash.setVisibility(View.GONE);
        groupCard1.setVisibility(View.GONE);
        groupCard2.setVisibility(View.GONE);

        // The stub is inflated only on the first pass. A non-null resultLayout marks the roster
        // views as already looked up.
        if (groupDetailStub != null) {
            if (resultLayout == null) {
                resultLayout = groupDetailStub.inflate();
                resultView = resultLayout.findViewById(R.id.wx_fenzu_rl_result);
                loadingText = resultLayout.findViewById(R.id.fenzu_loading);
                headerContainer1 = resultLayout.findViewById(R.id.group_users1);
                scrollView1 = resultLayout.findViewById(R.id.group_scroll1);
                groupInfo1 = resultLayout.findViewById(R.id.group_info1);
                groupHeader1 = resultLayout.findViewById(R.id.group_header1);
                groupName1 = resultLayout.findViewById(R.id.group_name1);
                groupSlogan1 = resultLayout.findViewById(R.id.group_slogan1);
                groupNum1 = resultLayout.findViewById(R.id.group_num1);
                headerContainer2 = resultLayout.findViewById(R.id.group_users2);
                scrollView2 = resultLayout.findViewById(R.id.group_scroll2);
                groupInfo2 = resultLayout.findViewById(R.id.group_info2);
                groupHeader2 = resultLayout.findViewById(R.id.group_header2);
                groupName2 = resultLayout.findViewById(R.id.group_name2);
                groupSlogan2 = resultLayout.findViewById(R.id.group_slogan2);
                groupNum2 = resultLayout.findViewById(R.id.group_num2);
                // Each callback passes its column index, 0 for left and 1 for right. onHeaderClick
                // maps that index back to a room.groups index.
                headerContainer1.setHeaderClickCallback(new HeaderViewContainer.HeaderClickCallback() {
                    @Override
                    public void onClick(Room.User user) {
                        onHeaderClick(user, 0);
                    }
                });
                headerContainer2.setHeaderClickCallback(new HeaderViewContainer.HeaderClickCallback() {
                    @Override
                    public void onClick(Room.User user) {
                        onHeaderClick(user, 1);
                    }
                });
                if (instructor) {
                    loadingText.setText("学员正在分组中，请等待...");
                    // Only the instructor view animates the loading text with a countdown.
                    countdown = CountdownBuilder.with(loadingText).range(11, 14).repeat(true).duration(1000).build();
                    loadingText.setVisibility(View.VISIBLE);
                } else {
                    loadingText.setVisibility(View.GONE);
                }
            }
            // Starting the delayed transition before the visibility change makes the roster slide
            // in from the top.
            TransitionSet set = new TransitionSet();
            set.addTransition(new Slide(Gravity.TOP).addTarget(resultLayout));
            TransitionManager.beginDelayedTransition(rootView, set);
            resultLayout.setVisibility(View.VISIBLE);
            // Fills both columns at once with the members already assigned.
            refreshResultMembers();
        }
        GuidePopup.dismissGuide();// 新手引导
        // Cancels an earlier guide timer before scheduling a new one, so at most one is pending.
        if (disposable != null) {
            disposable.dispose();
        }
        // After 2000 ms on the main thread, anchors the group-result guide to the first header of
        // the left column. Any exception, such as from a missing header, is printed and ignored.
        disposable = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        try {
                            int position = 0;
                            GuidePopup.showGuideForView(activity, headerContainer1.getChildAt(position), GuideInfo.GROUP_RESULT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The left column always shows the current user's own group: when the user belongs to
     * room.groups[1], the two groups are swapped before filling.
     */
    private void refreshResultMembers() {
        if (resultLayout == null) {
            return;
        }
        Room room = activity.getRoom();
        // room.groups must hold at least two entries here; groups beyond the second are not shown.
        if (room != null && room.groups != null && !room.groups.isEmpty()) {
            Room.Group group0 = room.groups.get(0);
            Room.Group group1 = room.groups.get(1);
            Room.User user = room.getUser(AppUtils.getUserId(activity));
            if (user != null && user.group == group1.id) {
                group0 = room.groups.get(1);
                group1 = room.groups.get(0);
            }
            // Each member id is resolved to a user, and index i is its header slot, so slots
            // follow the order of user_id_list. Users already listed are skipped. For example, a
            // list growing from [a, b] to [a, b, c] adds only c, at slot 2.
            for (int i = 0; i < group0.user_id_list.size(); i++) {
                Room.User groupUser = room.getUser(group0.user_id_list.get(i));
                int position = i;
                if (!group1Users.contains(groupUser)) {
                    group1Users.add(groupUser);
                    headerContainer1.setHeaderUser(position, groupUser);
                    // Appends one info block per new member, then scrolls that column to its end.
                    groupInfo1.append(buildUserInfo(groupUser));
                    scrollToBottom(scrollView1);
                }
            }
            Glide.with(activity)
                    .load(group0.img)
                    .into(groupHeader1);
            groupName1.setText(group0.name);
            groupSlogan1.setText(group0.slogan);
            // Shows joined members over the container's getSize value. For example, 3 ids and a
            // size of 6 give 3/6已加入队伍.
            groupNum1.setText(FormatUtils.format("%d/%d已加入队伍", group0.user_id_list.size(), headerContainer1.getSize()));

            for (int i = 0; i < group1.user_id_list.size(); i++) {
                Room.User groupUser = room.getUser(group1.user_id_list.get(i));
                int position = i;
                if (!group2Users.contains(groupUser)) {
                    group2Users.add(groupUser);
                    headerContainer2.setHeaderUser(position, groupUser);
                    groupInfo2.append(buildUserInfo(groupUser));
                    scrollToBottom(scrollView2);
                }
            }
            Glide.with(activity)
                    .load(group1.img)
                    .into(groupHeader2);
            groupName2.setText(group1.name);
            groupSlogan2.setText(group1.slogan);
            groupNum2.setText(FormatUtils.format("%d/%d已加入队伍", group1.user_id_list.size(), headerContainer2.getSize()));
        }
    }

    /**
     * Waits 100 ms so the appended text is laid out before scrolling to the end.
     */
    private void scrollToBottom(final ScrollView scrollView) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 100L);
    }

    private Spanned buildUserInfo(Room.User user) {
        // The rate is truncated, not rounded: 0.857 gives 85.7, then 85. %% prints a literal
        // percent sign, so the line reads 正确率：85%.
        int percent = (int) (user.correct_rate * 100.0f);
        return new SpanBuilder(user.name,
                new StyleSpan(Typeface.BOLD),
                new RelativeSizeSpan(1.1f))
                .append(FormatUtils.format(" 加入战队\n正确率：%d%% 学分：%d分\n", percent, user.current_score));
    }

    /**
     * idx is the column that was tapped, 0 for left and 1 for right.
     */
    private void onHeaderClick(Room.User user, int idx) {
        activity.playSound("07-点击按钮.mp3");
        Room room = activity.getRoom();
        if (room == null) {
            return;
        }
        Room.User me = room.getUser(AppUtils.getUserId(activity));
        // Columns are swapped in refreshResultMembers when the current user is in the second group.
        if (me != null && me.group == room.groups.get(1).id) {
            // Undoes the column swap from refreshResultMembers: when the user is in
            // room.groups[1], left maps to index 1 and right maps to index 0.
            idx = 1 - idx;
        }
        // The detail opens only if the tapped user is listed in the mapped group.
        if (room.groups.get(idx).user_id_list.contains(user.id))
            activity.showUserDetail(user);
    }

    private void onCardClick(View view) {
        Logger2.debug("clickCard");
        // The sound plays even when the tap is then ignored.
        activity.playSound("02分组-点击卡牌.mp3");
        if (shuffling) return;
        if (selectedCard == null) {
            // Only the first accepted tap counts. The card is remembered even when the flip must
            // wait for the assignment event.
            selectedCard = view;
            // 根据分组数据翻到结果面
            Room.Group myGroup = findMyGroup();
            if (myGroup != null) {
                flipCard(myGroup);
            } else {
                pendingAssign = true;
            }
            // The activity is asked to choose a group after every accepted pick, whether or not
            // the group was already known.
            notifyCardPicked();
        }
    }

    /**
     * A user already assigned on entry always sees the result in the first card slot, rebound to
     * their group, and the second card is hidden after the flip.
     */
    private void revealGroupCard(Room.Group group) {
        bindGroup1(group);
        ViewAnimations.flipCard(frontView1, groupCard1, 500L, 0L, false, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flipToResult(groupCard1, frontView1);
                groupCard2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebinds the tapped slot to the user's group, so the picked card shows the real assignment
     * whichever card was chosen. The other card is hidden once the flip ends.
     */
    private void flipCard(Room.Group group) {
        if (selectedCard == frontView1) {
            bindGroup1(group);
            ViewAnimations.flipCard(frontView1, groupCard1, 500L, 0L, false, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    flipToResult(groupCard1, frontView1);
                    groupCard2.setVisibility(View.GONE);
                }
            });
        } else {
            bindGroup2(group);
            ViewAnimations.flipCard(frontView2, groupCard2, 500L, 0L, false, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    flipToResult(groupCard2, frontView2);
                    groupCard1.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * beginDelayedTransition must come before the layout change so ChangeBounds animates the card
     * moving to sit between h_guideline1 and h_guideline2. cardBg appears in the same frame.
     */
    private void flipToResult(ViewGroup groupCard, final View frontView) {
        if (activity == null) return;
        activity.playSound("02分组-翻牌结果.mp3");
        TransitionSet set = new TransitionSet()
                .addTransition(new com.transitionseverywhere.ChangeBounds())
                .addListener(new Transition.TransitionListenerAdapter() {
                    @Override
                    public void onTransitionEnd(Transition transition) {
                        // The flash, the detail button and the hidden face-down card appear only
                        // after the card has finished moving.
                        cardFlash.setVisibility(View.VISIBLE);
                        groupDetailBtn.setVisibility(View.VISIBLE);
                        groupTips.setVisibility(View.GONE);
                        frontView.setVisibility(View.INVISIBLE);
                        // Opens the roster automatically three seconds after the card settles,
                        // unless the detail button or a stage event has already opened it.
                        handler.sendEmptyMessageDelayed(101, 3000L);
                    }
                });
        TransitionManager.beginDelayedTransition(groupCard, set);
        cardBg.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) groupCard.getLayoutParams();
        lp.topToTop = R.id.h_guideline1;
        lp.bottomToBottom = R.id.h_guideline2;
        groupCard.setLayoutParams(lp);
    }

    /**
     * Returns null when there is no room or the current user is not in it; otherwise it returns
     * whatever room.getGroup gives for the user's group value.
     */
    private Room.Group findMyGroup() {
        Room room = activity.getRoom();
        if (room != null) {
            Room.User user = room.getUser(AppUtils.getUserId(activity));
            if (user != null) {
                return room.getGroup(user.group);
            }
        }
        return null;
    }

    /**
     * Skipped when the activity is gone, so no group request is made then.
     */
    private void notifyCardPicked() {
        if (activity != null) {
            activity.chooseGroup();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenModeChanged(ScreenChangedEvent event) {
    }
}
