/*
 * Drives the live-classroom screen, which has three layouts chosen by activity.getCurrentIndex():
 * 0 is portrait, 2 is full landscape, and any other index is simple landscape. EventBus
 * subscribers for screen, stage, room, group, user and flower events read activity.getRoom() and
 * redraw the lesson info, online counts, stage tags and the two-team PK views. A shared handler
 * runs a 3-second auto-hide of the control bars (MSG_AUTO_HIDE) and a one-second click lock
 * (MSG_ACTION_LOCK); most buttons check the shared actionLocked flag. A three-tab ViewPager and a
 * side MainImFragment host more chat inputs, and this class forwards hints, enabled state and back
 * presses to them. onViewCreated must bind views before the refresh methods that read them run.
 */
package com.jalrorix.wangxiao;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.jakewharton.rxbinding2.view.RxView;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.SpanBuilder;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.jalrorix.commonlib.view.emojicon.TimEmojiconMenu;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.detect.DetectionActivity;
import com.jalrorix.wangxiao.event.AsignGroupEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.ReceiveFlowerEvent;
import com.jalrorix.wangxiao.event.RoomEvent;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.event.SyncChatEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.jalrorix.wangxiao.util.guide.GuidePopup;
import com.jalrorix.wangxiao.view.HeaderViewContainer;
import com.jalrorix.wangxiao.view.WxChatInput;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main live classroom screen with a portrait layout, a full landscape layout
 * and a simple landscape layout.
 *
 * @see WxChatInput for input functions
 * @see InputFragment for input sending operation
 */
public class MainFragment extends InputFragment {
    private ImageView liveHead;
    private ImageView liveZhujiaoHead;
    private ImageView liveAizhujiaoHead;
    private TextView liveTitle;
    private TextView liveTag;
    private TextView liveInfo;
    private TextView liveZhujiaoTitle;
    private TextView liveZhujiaoFlower;
    private TextView liveAizhujiaoTitle;
    private TextView liveAizhujiaoFlower;

    /**
     * Portrait tool-bar title views. Some of these ids may be missing from a given layout, so the
     * methods that fill them check for null first.
     */
    private View wxToolBack;
    private TextView wxLiveLessonTitle;
    private TextView wxLiveLessonSubtitle;
    private TextView wxLiveLessonTitleSimple;

    /**
     * Portrait tool-bar summary of the two teams and the current user. refreshGroups fills the '1'
     * views with the user's own team and the '2' views with the other team. setHeaderVisible shows
     * or hides them as a block.
     */
    private ImageView wxToolGroupHeader1;
    private TextView wxToolGroupName1;
    private View wxToolGroupLead1;
    private TextView wxToolGroupScore1;
    private ImageView wxToolGroupHeader2;
    private TextView wxToolGroupName2;
    private View wxToolGroupLead2;
    private TextView wxToolGroupScore2;
    private ImageView wxToolSelfHeader;
    private TextView wxToolSelfGroup;
    private TextView wxToolSelfScore;
    private TextView wxToolLiveTag;
    private TextView wxToolLiveTagSimple;
    private TextView wxToolLiveTagSimpleLand;

    /**
     * Landscape controls. The full bar (controlBarLandFull) and the simple bar
     * (controlBarLandSimple) are never visible together; applyLandLayout and applyLandLayoutSimple
     * choose between them.
     */
    private View backSimpleLand;
    private View liveBack;
    private ImageView cutButtonPort;
    private ImageView fullscreenButtonPort;
    private ImageView lockLand;
    private View controlBarLandFull;
    private View controlBarLandSimple;
    private ImageView simpleDanmuButton;
    private ImageView emojiActionButton;
    private ImageView danmuButton;
    private View mainTopLayout, mainImLayout;

    /**
     * Views for the absent-student panel. The two buttons open it and are shown only to
     * instructors by updateInstructorControls.
     */
    private View zjBtnPort;
    private View zjBtnLand;
    private View zjLayout;
    private TextView zjInfo;
    private RecyclerView zjList;
    /**
     * Absent students shown in zjLayout. This list is handed to zjAdapter, and onStageChanged2 edits
     * it in place and then notifies.
     */
    private List<Room.User> zjUsers = new ArrayList<>();
    private RoomUserAdapter zjAdapter;

    /**
     * The pager and its adapter are created in setupViewPager. The getters near the end of the
     * class read the tab fragments through pagerAdapter.getFragmentAt.
     */
    private ViewPager tabViewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Side chat fragment for simple landscape, placed into main_im_layout by bindControls.
     * dispatchBack, setInputHints and setImEnabled forward to it.
     */
    private MainImFragment imFragment;
    private ImStateListener imStateListener;
    private LinearLayout fenzuRightLayout;
    private HeaderViewContainer fenzuGroupGrid;
    private TextView fenzuJoinNum;
    private ImageView fenzuBottomGroupHeader1;
    private ImageView fenzuBottomGroupHeader2;
    private TextView fenzuBottomGroupName1;
    private TextView fenzuBottomGroupName2;
    private TextView fenzuBottomGroupSlogan1;
    private TextView fenzuBottomGroupSlogan2;
    private ImageView fenzuPkResult1;
    private ImageView fenzuPkResult2;
    private ImageView tabPkFinish1;
    private ImageView tabPkFinish2;
    /**
     * The full-bar and PK header containers hold one slot per member. handleEvent sets their size
     * once from the student count, and refreshGroups resets them and fills them on each redraw.
     */
    private HeaderViewContainer fullHeaderContainer1;
    private HeaderViewContainer fullHeaderContainer2;
    private ImageView ivGroupVs;
    private ImageView ivGroupLeadLeft;
    private ImageView ivGroupLeadRight;
    private HeaderViewContainer groupHeaderContainer1;
    private HeaderViewContainer groupHeaderContainer2;
    private HeaderViewContainer unGroupHeaderContainer;
    /**
     * Becomes true on the first screen-mode event with mode 1 or 2, so onScreenModeChanged calls
     * refreshGroups only that first time. Later redraws come from the room, stage, group and user
     * events.
     */
    private boolean initialized;
    /**
     * Becomes true once handleEvent has sized the header grids from a nonzero student count. After
     * that the sizes stay fixed even if students join or leave.
     */
    private boolean sizeInitialized;
    private ConstraintLayout fenzuRightPkLayout;
    private SlidingTabLayout slidingTabs;
    /**
     * Created and wired on the first showMoreDialog call, then reused. Because of this its click
     * listeners are attached only once.
     */
    private AlertDialog moreActionDialog;
    private TimEmojiconMenu landEmojiconMenu;

    /**
     * Receives true when the chat tab (TAB_IM) becomes the selected page and false when any other
     * page is selected.
     */
    public static interface ImStateListener {
        void onVisibilityChanged(boolean visible);
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * Runs on the main thread after the superclass handling. updateLiveMode pauses or resumes
     * danmaku, and the layout for the current index is reapplied, animated only on tablets. Mode 1
     * also rebuilds the join grid and the online count. The first event with mode 1 or 2 draws the
     * groups once.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenModeChanged(ScreenChangedEvent event) {
        super.onScreenModeChanged(event);
        updateLiveMode();
        applyLayoutMode(FormatUtils.isTablet(activity));
        if (event.mode == 1 && activity.room != null) {
            buildOnlineCount(activity.room);
        }
        if (!initialized && (event.mode == 1 || event.mode == 2)) {
            initialized = true;
            refreshGroups();
        }
    }

    /**
     * Refreshes the absent-student panel only while zjLayout is actually on screen, so the list
     * work is skipped when the panel is closed. The stage tag text is updated on every call as
     * long as there is an activity.
     */
    @Override
    public void onStageChanged2(Schedule.Stage stage, int seconds) {
        if (activity == null) {
            return;
        }
        if (zjLayout != null && zjInfo != null && zjLayout.isShown()) {
            long elapsed = activity.getStageElapsed();
            // Elapsed is in milliseconds, and 0 means the stage clock has not started, so
            // placeholder text replaces the duration. For example, elapsed 125000 becomes
            // formatDuration(125). The two format strings differ only in whether a running-time
            // prefix comes before the duration.
            String time = elapsed == 0L ? "当前尚未开始上课" : FormatUtils.formatDuration((int) (elapsed / 1000L));
            String format = elapsed == 0L ? "%s\n未进入教室学员："
                    : "当前课程进行时间：%s\n未进入教室学员：";
            // Walks every student in the room. An absent student is added to zjUsers if not
            // already there; a present student is removed if listed. changed records whether the
            // shared list was edited. Non-students are neither counted nor listed.
            boolean changed = false;
            int absent = 0;
            int total = 0;
            if (activity.getRoom().users != null) {
                for (Room.User user : activity.getRoom().users) {
                    if (user.isStudent()) {
                        total++;
                        if (!user.living) {
                            if (!zjUsers.contains(user)) {
                                zjUsers.add(user);
                                changed = true;
                            }
                            absent++;
                            continue;
                        }
                        if (zjUsers.contains(user)) {
                            zjUsers.remove(user);
                            changed = true;
                        }
                    }
                }
            }
            // zjAdapter reads zjUsers directly, so it needs a notify only when this pass added or
            // removed someone. Otherwise the adapter is left alone.
            if (changed) {
                zjAdapter.notifyDataSetChanged();
            }
            // Produces the header text followed by absent/total, for example '…未进入教室学员：3/20'. Only
            // the absent count is tinted and enlarged to 1.5 times the text size.
            SpanBuilder text = new SpanBuilder(FormatUtils.format(format, time))
                    .append(String.valueOf(absent), new ForegroundColorSpan(0xFF00B9FF), new RelativeSizeSpan(1.5F))
                    .append("/")
                    .append(String.valueOf(total));
            zjInfo.setText(text);
        }
        updateStageText();
    }

    /**
     * Index 0 pauses danmaku and every other index resumes it. This is the only place the two
     * apply methods are chosen.
     */
    public void updateLiveMode() {
        if (activity.getCurrentIndex() == 0) {
            applyPortraitMode();
        } else {
            applyLandscapeMode();
        }
    }

    /**
     * Whether the controls should stay visible instead of auto-hiding.
     */
    private boolean isInteracting() {
        // && binds tighter than ||. A visible keyboard therefore keeps the bars in any mode, while
        // an open emoticon or flower panel or an activity popup keeps them only in full landscape
        // (index 2).
        return activity.isKeyboardVisible() ||
                activity.getCurrentIndex() == 2 &&
                        (currentInputMode == WxChatInput.InputMode.EMOTICON || currentInputMode == WxChatInput.InputMode.FLOWER
                        || activity.isPopupShowing());
    }

    // handler messages: auto-hide the controls, release the click lock
    private static final int MSG_AUTO_HIDE = 100;
    private static final int MSG_ACTION_LOCK = 123;

    /**
     * Removing any pending message first restarts the 3000 ms countdown. Repeated calls therefore
     * push the hide back instead of queuing several hides.
     */
    private void postAutoHide() {
        handler.removeMessages(MSG_AUTO_HIDE);
        handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 3000);
    }

    // blocks repeated clicks for a second
    private boolean actionLocked;

    /**
     * When the auto-hide fires during interaction, it re-arms itself instead of hiding, so the
     * bars stay up until the user stops. Otherwise onInputShown hides the bars. The lock message
     * clears actionLocked one second after a click set it. Any other message goes to the
     * superclass.
     */
    @Override
    public boolean handleMessage(Message message) {
        if (message.what == MSG_AUTO_HIDE) {
            if (isInteracting()) {
                postAutoHide();
            } else {
                onInputShown();
            }
            return true;
        } else if (message.what == MSG_ACTION_LOCK) {
            actionLocked = false;
            return true;
        } else {
            return super.handleMessage(message);
        }
    }

    /**
     * Full-landscape screen lock; while it is true the landscape control layer is invisible.
     * toggleLock flips it, and onStageChanged forces it off when the 抢红包准备 stage is current.
     */
    public boolean lockScreen;

    private ViewGroup portLayout;
    private ViewGroup landLayout;

    private ViewGroup controlLayoutPort;
    private View controlBarPort;
    private View wxToolControlBarPort;

    private ViewGroup controlLayoutLand;
    private View wxToolBarLand;
    private View controlBarLand;

    /**
     * On each stage change: unlocks the screen if the new stage is 抢红包准备, turns danmaku off for
     * 视频授课 or 课间休息 unless the user chose to keep it, then redraws the stage layout, tint and tag
     * text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        if (lockScreen && activity.isCurrentStage("抢红包准备")) {
            toggleLock();
        }
        disableDanmuIfNeeded();
        refreshStageLayout();
    }

    /**
     * A group assignment changes both the user's own team line and the two team panels, so both
     * are refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAssignGroup(AsignGroupEvent event) {
        refreshSelfGroup();
        refreshGroups();
    }

    /**
     * danmuOverridden is true only after the user turned danmaku on during one of these stages.
     * That keeps a later automatic stage change from switching it off again.
     */
    public void disableDanmuIfNeeded() {
        if ((activity.isCurrentStage("视频授课") || activity.isCurrentStage("课间休息")) && !danmuOverridden) {
            disableDanmu();
        }
    }

    /**
     * On the first room event with a nonzero student count, sizes the grids once. The count is
     * clamped to 10..18 and each team container gets half, rounded up. For example, 7 students
     * give 10 and 5 slots, 13 give 13 and 7, and 25 give 18 and 9. The full room view is refreshed
     * on every event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(RoomEvent event) {
        if (!sizeInitialized && fenzuGroupGrid != null) {
            int count = activity.countStudents();
            if (count != 0) {
                if (count < 10) {
                    count = 10;
                }
                if (count > 18) {
                    count = 18;
                }
                sizeInitialized = true;
                fenzuGroupGrid.setSize(count);
                unGroupHeaderContainer.setSize(count);
                int pkCount = (count + 1) / 2;
                groupHeaderContainer1.setSize(pkCount);
                groupHeaderContainer2.setSize(pkCount);
                fullHeaderContainer1.setSize(pkCount);
                fullHeaderContainer2.setSize(pkCount);
            }
        }
        refreshRoom();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("MainFragment", "onCreate: ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Log.i("MainFragment", "onDestroy: ");
        super.onDestroy();
        // Drops a pending auto-hide so it cannot run after the fragment is destroyed.
        handler.removeMessages(MSG_AUTO_HIDE);
    }

    /**
     * After detaching, clears the support Fragment's private mChildFragmentManager field through
     * reflection. If the field is missing or cannot be set, the checked exception is wrapped in a
     * RuntimeException and rethrown.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // clear the child fragment manager through reflection
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("MainFragment", "onCreateView: ");
        return inflater.inflate(R.layout.fragment_wx_main, container, false);
    }

    /**
     * Order matters. animateFlowerFrom fills chatInput and the flower views before setupInput and
     * initFlowerLayout run. bindControls looks up tabViewPager and slidingTabs, which
     * setupViewPager then uses. The refreshes and updateLiveMode run on bound views, and
     * onMentionInserted last shows the bars for the current mode and starts the auto-hide timer.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.i("MainFragment", "onViewCreated: ");
        super.onViewCreated(view, savedInstanceState);
        portLayout = view.findViewById(R.id.main_layout_port);
        landLayout = view.findViewById(R.id.main_layout_land);
        animateFlowerFrom(view);
        setupInput();
        initFlowerLayout();
        bindControls(view);
        setupViewPager();
        applyLayoutMode(false);
        refreshRoom();
        disableDanmuIfNeeded();
        updateLiveMode();
        onMentionInserted();
    }

    /**
     * Looks up the chat input and the flower-panel views into the inherited fields and attaches
     * the landscape emoji menu to the input. The input starts with both the emoticon and flower
     * panels hidden.
     */
    public void animateFlowerFrom(View view) {
        chatInput = view.findViewById(R.id.chatInput);
        inputLayout = view.findViewById(R.id.flowerLayout);
        teacherView = view.findViewById(R.id.sendToTeacher);
        instructorView = view.findViewById(R.id.sendToAssistant);
        aiInstructorView = view.findViewById(R.id.sendToAI);
        teacherHeadView = view.findViewById(R.id.role1);
        instructorHeadView = view.findViewById(R.id.role2);
        aiInstructorHeadView = view.findViewById(R.id.role3);
        teacherNameView = view.findViewById(R.id.roleTip1);
        instructorNameView = view.findViewById(R.id.roleTip2);
        aiInstructorNameView = view.findViewById(R.id.roleTip3);
        flowerCountView = view.findViewById(R.id.flowerNum);
        landEmojiconMenu = view.findViewById(R.id.landEmoj);
        chatInput.setEmojiconMenu(landEmojiconMenu);
        // default state
        chatInput.setEmotionVisibility(View.GONE);
        chatInput.setFlowerVisibility(View.GONE);
    }

    /**
     * The flower panel starts closed; the flower key opens it.
     */
    private void initFlowerLayout() {
        inputLayout.setVisibility(View.GONE);
    }

    /**
     * A limit of 3 offscreen pages keeps all three tabs alive once created, so getFragmentAt keeps
     * returning them while the user switches pages.
     */
    public void setupViewPager() {
        tabViewPager.setOffscreenPageLimit(3);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        tabViewPager.setAdapter(pagerAdapter);
        slidingTabs.setViewPager(tabViewPager);
        tabViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fetched on every selection; it is null until the pager has created the chat tab,
                // which is why most uses below check it first.
                TabImFragment fragment = (TabImFragment) pagerAdapter.getFragmentAt(TAB_IM);
                if (position == TAB_IM) {
                    if (imStateListener != null) {
                        imStateListener.onVisibilityChanged(true);
                    }
                    if (fragment != null) {
                        fragment.refreshView();
                    }
                } else {
                    if (imStateListener != null) {
                        imStateListener.onVisibilityChanged(false);
                    }
                }

                // Any open input panel on the chat tab is closed on every page change, including
                // when the chat tab itself is selected.
                if (fragment != null) {
                    fragment.closeInputPanel();
                }
                activity.setTabPosition(position);

                // Guides are shown only for a real lesson (id other than -1) inside
                // WangXiaoActivity: the send-flower guide on the chat tab and the teacher-info
                // guide on the lesson tab. Any exception from showing a guide is printed and
                // swallowed, so the page switch and setTabPosition still take effect.
                try {
                    if (activity.getLessonId() != -1L && activity instanceof WangXiaoActivity) {
                        if (position == TAB_IM) {
                            GuidePopup.showGuideForView(activity, fragment.chatInput, GuideInfo.SEND_FLOWER);
                        } else if (position == TAB_LESSON) {
                            GuidePopup.showGuideForView(activity, getTabLessonView(), GuideInfo.WATCH_TEACHER_INFO);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A tab click moves the pager to that page, which in turn fires onPageSelected above.
        // Reselecting the current tab does nothing.
        slidingTabs.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                tabViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * The lock button shows only when asked for, in full landscape (index 2), and during 视频授课,
     * 课间休息 or 布置作业. In every other case it is GONE, so callers can always pass true and let the
     * stage decide.
     */
    private void updateLockVisibility(boolean need) {
        if (need && (activity.isCurrentStage("视频授课") || activity.isCurrentStage("课间休息") ||
                activity.isCurrentStage("布置作业")) && activity.getCurrentIndex() == 2) {
            lockLand.setVisibility(View.VISIBLE);
        } else {
            lockLand.setVisibility(View.GONE);
        }
    }

    /**
     * Locking closes any open input panel, hides the landscape control layer and arms the
     * auto-hide. Unlocking shows the layer again and brings the bars back through
     * onMentionInserted. The lock icon always matches the new state.
     */
    private void toggleLock() {
        lockScreen = !lockScreen;
        lockLand.setImageResource(lockScreen ? R.drawable.wx_lock_screen : R.drawable.wx_unlock_screen);
        if (lockScreen) {
            closeInputPanel();
            controlLayoutLand.setVisibility(View.INVISIBLE);
            postAutoHide();
        } else {
            controlLayoutLand.setVisibility(View.VISIBLE);
            onMentionInserted();
        }
    }

    /**
     * Current danmaku state, mirrored by the icons of both danmu buttons and by
     * activity.setDanmakuVisible.
     */
    private boolean danmuEnabled = true;
    private boolean danmuOverridden = false;

    /**
     * Looks up every control and wires its click. Most handlers drop a click while actionLocked is
     * set and take the lock after acting; the back and flower buttons use a one-second RxView
     * throttle instead. It also adds MainImFragment and builds the adapter over zjUsers, so it
     * must run before setupViewPager and the refreshes.
     */
    private void bindControls(View view) {

        // 锁屏
        lockLand = view.findViewById(R.id.lock_land);
        // Here the lock is taken before the toggle runs, so a second tap within a second cannot
        // undo the lock.
        lockLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
                toggleLock();
            }
        });

        // 返回按钮
        liveBack = view.findViewById(R.id.live_back);
        // 头像
        liveHead = view.findViewById(R.id.live_head);

        controlLayoutPort = view.findViewById(R.id.control_layout_port);
        controlBarPort = view.findViewById(R.id.control_bar_port);
        wxToolControlBarPort = view.findViewById(R.id.tool_bar_port);

        controlLayoutLand = view.findViewById(R.id.control_layout_land);
        // The inherited flower-animation fields are pointed at the landscape control layer and its
        // send-flower icon.
        fabView = controlLayoutLand.findViewById(R.id.iv_send_flower);
        petalContainer = controlLayoutLand;
        controlBarLand = view.findViewById(R.id.control_bar_land);
        controlBarLandFull = view.findViewById(R.id.control_bar_land_full);
        controlBarLandSimple = view.findViewById(R.id.control_bar_land_simple);
        wxToolBarLand = view.findViewById(R.id.tool_bar_land);
        mainTopLayout = view.findViewById(R.id.main_top_layout);
        mainImLayout = view.findViewById(R.id.main_im_layout);

        final ImageView videoFullscreenLand = controlBarLandSimple.findViewById(R.id.video_fullscreen);
        final ImageView fullscreenButtonLand = controlBarLandFull.findViewById(R.id.video_fullscreen);
        fullscreenButtonPort = controlBarPort.findViewById(R.id.video_fullscreen);
        // On tablets the portrait and full-landscape fullscreen buttons show the landscape icon.
        // The simple-landscape button keeps the icon from its layout.
        if (FormatUtils.isTablet(activity)) {
            fullscreenButtonPort.setImageResource(R.drawable.wx_video_land);
            fullscreenButtonLand.setImageResource(R.drawable.wx_video_land);
        }
        // All three fullscreen buttons call onFullscreenClick, which checks and takes the shared
        // click lock itself.
        fullscreenButtonLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFullscreenClick();
            }
        });
        videoFullscreenLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFullscreenClick();
            }
        });
        fullscreenButtonPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFullscreenClick();
            }
        });

        /** 送花 */
        RxView.clicks(controlBarLandFull.findViewById(R.id.flower_action)).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    // The flower toggle is throttled to one click per second by RxView and does
                    // not take actionLocked, so it does not block other buttons.
                    @Override
                    public void accept(Object o) {
                        chatInput.toggleFlower();
                    }
                });

        /** 表情 */
        emojiActionButton = controlBarLandFull.findViewById(R.id.emoji_action);
        // The emoji button starts disabled when the activity reports an IM ban. setInputEnabled
        // later keeps it in step with the input.
        if (activity.imBanned()) {
            emojiActionButton.setEnabled(false);
        } else {
            emojiActionButton.setEnabled(true);
        }
        emojiActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatInput.toggleEmoticon();
            }
        });

        /** 截图 */
        controlBarLandFull.findViewById(R.id.video_cut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCutClick();
            }
        });
        /** 扫码 */
        controlBarLandFull.findViewById(R.id.video_pc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScanDialog();
            }
        });
        /** 弹幕 */
        danmuButton = controlBarLandFull.findViewById(R.id.video_danmu);

        fullHeaderContainer1 = controlBarLandFull.findViewById(R.id.full_header_container1);
        fullHeaderContainer2 = controlBarLandFull.findViewById(R.id.full_header_container2);
        ivGroupLeadLeft = controlBarLandFull.findViewById(R.id.ivGroupLeadLeft);
        ivGroupLeadRight = controlBarLandFull.findViewById(R.id.ivGroupLeadRight);

        // 不分组
        unGroupHeaderContainer = controlBarLandFull.findViewById(R.id.unGroupHeaderContainer);

        ivGroupVs = controlBarLandFull.findViewById(R.id.iv_group_vs);
        cutButtonPort = controlBarPort.findViewById(R.id.video_cut);
        cutButtonPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screenshot click: a click during the lock is dropped; otherwise the screenshot
                // runs and then the lock is held for 1000 ms until MSG_ACTION_LOCK clears it.
                if (actionLocked) {
                    return;
                }
                onCutClick();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });
        // 直播控制条-扫一扫
        controlBarPort.findViewById(R.id.video_pc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                showScanDialog();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });


        // The portrait control bar never shows a danmu button; it is hidden here and given no
        // click handler.
        ImageView video_danmu = controlBarPort.findViewById(R.id.video_danmu);
        video_danmu.setVisibility(View.GONE);
        // 直播控制条-横屏-简洁直播-扫一扫
        controlBarLandSimple.findViewById(R.id.video_pc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                showScanDialog();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });
        // 直播控制条-横屏-简洁直播-截屏
        controlBarLandSimple.findViewById(R.id.video_cut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                onCutClick();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });
        // 直播控制条-横屏-简洁直播-弹幕
        simpleDanmuButton = controlBarLandSimple.findViewById(R.id.video_danmu);
        simpleDanmuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                onDanmuToggle();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });
        // 直播控制条-弹幕
        danmuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                onDanmuToggle();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });

        // 支持跑马灯效果
        liveTitle = view.findViewById(R.id.live_title);
        liveTitle.setSelected(true);
        liveTag = view.findViewById(R.id.live_tag);
        liveInfo = view.findViewById(R.id.live_info);
        liveZhujiaoHead = view.findViewById(R.id.live_zhujiao_head);
        liveZhujiaoTitle = view.findViewById(R.id.live_zhujiao_title);
        liveZhujiaoFlower = view.findViewById(R.id.live_zhujiao_flower);
        liveAizhujiaoHead = view.findViewById(R.id.live_aizhujiao_head);
        liveAizhujiaoTitle = view.findViewById(R.id.live_aizhujiao_title);
        liveAizhujiaoFlower = view.findViewById(R.id.live_aizhujiao_flower);

        // 直播信息-扫码
        view.findViewById(R.id.live_action_pc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                showScanDialog();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });
        // 直播信息-扫码文字
        view.findViewById(R.id.live_action_pc_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                showScanDialog();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });
        // 直播信息-更多
        view.findViewById(R.id.live_action_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                showMoreDialog();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });
        // 直播信息-更多文字
        view.findViewById(R.id.live_action_more_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                showMoreDialog();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });

        fenzuRightLayout = view.findViewById(R.id.wx_fenzu_right_layout);
        // 参与人数
        fenzuJoinNum = view.findViewById(R.id.wx_fenzu_join_num);
        // The join grid is filled by buildOnlineCount; its click callback is set in refreshRoom.
        fenzuGroupGrid = view.findViewById(R.id.wx_fenzu_group_grid);

        fenzuRightPkLayout = view.findViewById(R.id.wx_fenzu_right_pk_layout);
        // 分组1-头像
        fenzuBottomGroupHeader1 = view.findViewById(R.id.wx_fenzu_bottom_group_header1);
        // 分组1-图标
        fenzuPkResult1 = view.findViewById(R.id.wx_fenzu_iv_pk_result1);
        // 分组1-分组名称
        fenzuBottomGroupName1 = view.findViewById(R.id.wx_fenzu_bottom_group_name1);
        // 分组1-分组标语
        fenzuBottomGroupSlogan1 = view.findViewById(R.id.wx_fenzu_bottom_group_slogan1);
        fenzuBottomGroupSlogan1.setSelected(true);
        tabPkFinish1 = view.findViewById(R.id.wx_tab_pk_finish1);

        // 分组2-头像
        fenzuBottomGroupHeader2 = view.findViewById(R.id.wx_fenzu_bottom_group_header2);
        // 分组2-图标
        fenzuPkResult2 = view.findViewById(R.id.wx_fenzu_iv_pk_result2);
        // 分组2-分组名称
        fenzuBottomGroupName2 = view.findViewById(R.id.wx_fenzu_bottom_group_name2);
        // 分组2-分组标语
        fenzuBottomGroupSlogan2 = view.findViewById(R.id.wx_fenzu_bottom_group_slogan2);
        fenzuBottomGroupSlogan2.setSelected(true);
        tabPkFinish2 = view.findViewById(R.id.wx_tab_pk_finish2);
        groupHeaderContainer1 = view.findViewById(R.id.group_header_container1);
        groupHeaderContainer2 = view.findViewById(R.id.group_header_container2);
        // Tapping a member avatar in either PK container opens that user's details through
        // onHeaderClick.
        groupHeaderContainer1.setHeaderClickCallback(new HeaderViewContainer.HeaderClickCallback() {
            @Override
            public void onClick(Room.User user) {
                onHeaderClick(user);
            }
        });
        groupHeaderContainer2.setHeaderClickCallback(new HeaderViewContainer.HeaderClickCallback() {
            @Override
            public void onClick(Room.User user) {
                onHeaderClick(user);
            }
        });

        wxToolBack = view.findViewById(R.id.wx_tool_back);
        wxLiveLessonTitle = view.findViewById(R.id.wx_live_lesson_title);
        wxLiveLessonSubtitle = view.findViewById(R.id.wx_live_lesson_subtitle);
        // 竖屏信息条-分组1-头像
        wxToolGroupHeader1 = view.findViewById(R.id.wx_tool_group_header1);
        // 竖屏信息条-分组1-名称
        wxToolGroupName1 = view.findViewById(R.id.wx_tool_group_name1);
        wxToolGroupLead1 = view.findViewById(R.id.wx_tool_group_lead1);
        // 竖屏信息条-分组1-平均得分
        wxToolGroupScore1 = view.findViewById(R.id.wx_tool_group_score1);
        // 竖屏信息条-分组2-头像
        wxToolGroupHeader2 = view.findViewById(R.id.wx_tool_group_header2);
        // 竖屏信息条-分组2-名称
        wxToolGroupName2 = view.findViewById(R.id.wx_tool_group_name2);
        wxToolGroupLead2 = view.findViewById(R.id.wx_tool_group_lead2);
        // 竖屏信息条-分组2-平均得分
        wxToolGroupScore2 = view.findViewById(R.id.wx_tool_group_score2);
        // 竖屏信息条-本人-头像
        wxToolSelfHeader = view.findViewById(R.id.wx_tool_self_header);
        // 竖屏信息条-本人-所属战队
        wxToolSelfGroup = view.findViewById(R.id.wx_tool_self_group);
        // 竖屏信息条-本人-答题得分
        wxToolSelfScore = view.findViewById(R.id.wx_tool_self_score);
        wxToolLiveTag = view.findViewById(R.id.wx_tool_live_tag);
        // Back buttons may be absent from a layout, so each is wired only if found. Each calls
        // goBack at most once per second.
        if (wxToolBack != null) {
            RxView.clicks(wxToolBack)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            goBack();
                        }
                    });
        }
        View wxToolBackSimple = portLayout.findViewById(R.id.wx_tool_back_simple);
        TextView liveLessonTitleSimple = portLayout.findViewById(R.id.wx_live_lesson_title_simple);
        // The portrait simple title stays invisible; only the landscape simple title receives the
        // lesson name in refreshRoom.
        liveLessonTitleSimple.setVisibility(View.INVISIBLE);
        wxToolLiveTagSimple = portLayout.findViewById(R.id.wx_tool_live_tag_simple);
        if (wxToolBackSimple != null) {
            RxView.clicks(wxToolBackSimple)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            goBack();
                        }
                    });
        }
        backSimpleLand = landLayout.findViewById(R.id.wx_tool_back_simple);
        wxLiveLessonTitleSimple = landLayout.findViewById(R.id.wx_live_lesson_title_simple);
        wxToolLiveTagSimpleLand = landLayout.findViewById(R.id.wx_tool_live_tag_simple);
        if (backSimpleLand != null) {
            RxView.clicks(backSimpleLand)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            goBack();
                        }
                    });
        }

        slidingTabs = view.findViewById(R.id.tabs);
        tabViewPager = view.findViewById(R.id.tab_vp);

        imFragment = MainImFragment.newInstance();
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of losing it on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.main_im_layout, imFragment).commitAllowingStateLoss();

        RxView.clicks(liveBack).throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goBack();
                    }
                });

        // 助教状态
        zjBtnLand = view.findViewById(R.id.zj_btn_land);
        zjBtnPort = view.findViewById(R.id.zj_btn_port);
        zjLayout = view.findViewById(R.id.main_layout_zj);
        zjBtnLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                showZj();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });
        zjBtnPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                showZj();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });
        // The panel's list and info text live inside zjLayout. The adapter is handed the zjUsers
        // list itself, so onStageChanged2 can edit that list and notify.
        zjInfo = zjLayout.findViewById(R.id.zj_info);
        zjList = zjLayout.findViewById(R.id.zj_list);
        zjList.setLayoutManager(new LinearLayoutManager(activity));
        zjAdapter = new RoomUserAdapter(activity, zjUsers);
        zjList.setAdapter(zjAdapter);
        zjLayout.findViewById(R.id.zj_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionLocked) {
                    return;
                }
                hideZj();
                actionLocked = true;
                handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
            }
        });

    }

    /**
     * Both absent-student buttons show only when the current user, found by uid in the room, is an
     * instructor. A missing room or user hides them.
     */
    public void updateInstructorControls() {
        long uid = AppUtils.getUid(activity);
        Room.User self = activity.getRoom() != null ? activity.getRoom().getUser(uid) : null;
        boolean isInstructor = self != null && self.isInstructor();
        zjBtnLand.setVisibility(isInstructor ? View.VISIBLE : View.GONE);
        zjBtnPort.setVisibility(isInstructor ? View.VISIBLE : View.GONE);
    }

    private void showZj() {
        zjLayout.setVisibility(View.VISIBLE);
    }

    private void hideZj() {
        zjLayout.setVisibility(View.GONE);
    }

    public ImageView getPortFullscreenButton() {
        return fullscreenButtonPort;
    }

    public View getSimpleBackView() {
        return backSimpleLand;
    }

    public View getLiveBackView() {
        return wxToolBack;
    }

    /**
     * A click during the lock is dropped; otherwise the lock is taken and the rest is handed to
     * activity.onPageEnter.
     */
    private void onFullscreenClick() {
        if (actionLocked) {
            return;
        }
        actionLocked = true;
        handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
        activity.onPageEnter();
    }

    private void onCutClick() {
        if (activity != null) {
            activity.takeScreenshot();
        }
    }

    /**
     * Restarts the auto-hide, then flips the danmaku state. During 视频授课 or 课间休息 it first records
     * whether the user is turning danmaku on: starting enabled gives override false, starting
     * disabled gives true. disableDanmuIfNeeded respects that flag.
     */
    private void onDanmuToggle() {
        if (activity == null) {
            return;
        }
        postAutoHide();
        if (activity.isCurrentStage("视频授课") || activity.isCurrentStage("课间休息")) {
            danmuOverridden = !danmuEnabled;
        }
        if (danmuEnabled) {
            disableDanmu();
        } else {
            enableDanmu();
        }
    }

    /**
     * Sets the flag, the activity's danmaku visibility and both button icons together so they
     * never disagree. disableDanmu mirrors this.
     */
    private void enableDanmu() {
        danmuEnabled = true;
        activity.setDanmakuVisible(true);
        simpleDanmuButton.setImageResource(R.drawable.wx_video_danmu_on);
        danmuButton.setImageResource(R.drawable.wx_video_danmu_on);
    }

    private void disableDanmu() {
        danmuEnabled = false;
        activity.setDanmakuVisible(false);
        simpleDanmuButton.setImageResource(R.drawable.wx_video_danmu_off);
        danmuButton.setImageResource(R.drawable.wx_video_danmu_off);
    }

    private void applyPortraitMode() {
        activity.setDanmakuPaused(true);
    }

    private void applyLandscapeMode() {
        activity.setDanmakuPaused(false);
    }

    // whether the control bars are currently shown
    private boolean landVisible;
    /**
     * Shows the control bars for the current mode with slide transitions, sets landVisible and
     * arms the auto-hide. Portrait animates its top and bottom bars. Simple landscape (1) animates
     * only the bottom landscape bar and keeps the landscape tool bar GONE. Full landscape also
     * slides in the lock button, whose stage rules live in updateLockVisibility.
     */
    @Override
    public void onMentionInserted() {
        if (activity.getCurrentIndex() == 0) {

            landVisible = true;
            TransitionSet set = new TransitionSet();
            set.addTransition(new Slide(Gravity.TOP).addTarget(wxToolControlBarPort));
            set.addTransition(new Slide(Gravity.BOTTOM).addTarget(controlBarPort));

            // beginDelayedTransition must come before the visibility changes so the Slide
            // transitions capture and animate them.
            TransitionManager.beginDelayedTransition(controlLayoutPort, set);

            wxToolControlBarPort.setVisibility(View.VISIBLE);
            controlBarPort.setVisibility(View.VISIBLE);

            wxToolBarLand.setVisibility(View.VISIBLE);
            controlBarLand.setVisibility(View.VISIBLE);

            postAutoHide();
        } else if (activity.getCurrentIndex() == 1) {
            landVisible = true;
            TransitionSet set = new TransitionSet();

            set.addTransition(new Slide(Gravity.BOTTOM).addTarget(controlBarLand));

            TransitionManager.beginDelayedTransition(controlLayoutLand, set);

            wxToolControlBarPort.setVisibility(View.VISIBLE);
            controlBarPort.setVisibility(View.VISIBLE);

            wxToolBarLand.setVisibility(View.GONE);
            controlBarLand.setVisibility(View.VISIBLE);

            postAutoHide();
        } else {
            landVisible = true;
            TransitionSet set = new TransitionSet();
            set.addTransition(new Slide(Gravity.TOP).addTarget(wxToolBarLand));
            set.addTransition(new Slide(Gravity.BOTTOM).addTarget(controlBarLand));

            TransitionManager.beginDelayedTransition(controlLayoutLand, set);

            wxToolControlBarPort.setVisibility(View.VISIBLE);
            controlBarPort.setVisibility(View.VISIBLE);

            wxToolBarLand.setVisibility(View.VISIBLE);
            controlBarLand.setVisibility(View.VISIBLE);

            TransitionSet anim = new TransitionSet().addTransition(new Slide(Gravity.LEFT).addTarget(lockLand));

            TransitionManager.beginDelayedTransition(landLayout, anim);
            updateLockVisibility(true);

            postAutoHide();
        }
    }

    /**
     * Hides the control bars: slides out the bars of the current mode, sets all four bars GONE and
     * hides the lock button. The auto-hide message calls this when the user is not interacting,
     * and toggleLandLayout calls it to hide.
     */
    @Override
    public void onInputShown() {
        landVisible = false;
        TransitionSet set = new TransitionSet();

        if (activity.getCurrentIndex() == 0) {
            set.addTransition(new Slide(Gravity.TOP).addTarget(wxToolControlBarPort));
            set.addTransition(new Slide(Gravity.BOTTOM).addTarget(controlBarPort));
            TransitionManager.beginDelayedTransition(controlLayoutPort, set);
        } else if (activity.getCurrentIndex() == 1) {
            set.addTransition(new Slide(Gravity.BOTTOM).addTarget(controlBarLand));
            TransitionManager.beginDelayedTransition(controlLayoutLand, set);
        } else {
            set.addTransition(new Slide(Gravity.TOP).addTarget(wxToolBarLand));
            set.addTransition(new Slide(Gravity.BOTTOM).addTarget(controlBarLand));
            TransitionManager.beginDelayedTransition(controlLayoutLand, set);
        }

        wxToolControlBarPort.setVisibility(View.GONE);
        controlBarPort.setVisibility(View.GONE);

        wxToolBarLand.setVisibility(View.GONE);
        controlBarLand.setVisibility(View.GONE);

        TransitionSet anim = new TransitionSet().addTransition(new Slide(Gravity.LEFT).addTarget(lockLand));

        TransitionManager.beginDelayedTransition(landLayout, anim);
        updateLockVisibility(false);
    }

    /**
     * Flips the bars according to landVisible. Hiding also closes this fragment's open input panel
     * first.
     */
    public void toggleLandLayout() {
        if (landVisible) {
            closeInputPanel();
            onInputShown();
        } else {
            onMentionInserted();
        }
    }

    /**
     * Sending is allowed only while the control bars are shown.
     */
    @Override
    public boolean isSendEnabled() {
        return landVisible;
    }

    /**
     * Does nothing while the fragment is not visible. With a room and lesson, fills the teacher,
     * instructor and AI-instructor headers, titles and flower counts, then the user's team line.
     * Lesson info, groups and the stage layout are refreshed even without a room; each of those
     * does its own checks.
     */
    private void refreshRoom() {
        if (!isVisible()) {
            return;
        }
        Room room = activity.getRoom();

        if (room != null) {
            // 载入默认头像
            RequestOptions options1 = new RequestOptions()
                    .placeholder(R.drawable.wx_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .circleCrop();
            if (room.lesson != null) {
                // 直播信息头像
                Glide.with(this).load(room.lesson.teacher_head_img).apply(options1).into(liveHead);
                liveTitle.setText(FormatUtils.format("%s（%s）", room.cls.class_name, room.lesson.lesson_name));
                int zhujiaoFlower;
                int AIFlower;
                // If the instructor is not among the room users, the header hides with INVISIBLE,
                // keeping its space. The AI-instructor block is filled only when that user is
                // present and is otherwise left as it was.
                Room.User user = room.getUser(room.lesson.instructor_id);
                if (user != null) {
                    liveZhujiaoHead.setVisibility(View.VISIBLE);
                    Glide.with(this).load(room.lesson.instructor_head_img).apply(options1).into(liveZhujiaoHead);
                    liveZhujiaoTitle.setText(FormatUtils.format("%s", room.lesson.instructor_name));
                    zhujiaoFlower = user != null ? user.flower_count : 0;
                    liveZhujiaoFlower.setText("鲜花：" + AppUtils.formatCount(activity, zhujiaoFlower) + "朵");
                } else {
                    liveZhujiaoHead.setVisibility(View.INVISIBLE);
                }
                user = room.getUser(room.lesson.AI_instructor_id);
                if (user != null) {
                    Glide.with(this).load(room.lesson.AI_instructor_head_img).apply(options1).into(liveAizhujiaoHead);
                    liveAizhujiaoTitle.setText(FormatUtils.format("%s", room.lesson.AI_instructor_name));
                    AIFlower = user != null ? user.flower_count : 0;
                    liveAizhujiaoFlower.setText("鲜花：" + AppUtils.formatCount(activity, AIFlower) + "朵");
                }
                // These title views may be absent from the layout. setSelected(true) starts their
                // marquee scrolling.
                if (wxLiveLessonTitle != null) {
                    wxLiveLessonTitle.setText(room.cls.class_name);
                    wxLiveLessonSubtitle.setText(room.lesson.lesson_name);
                    wxLiveLessonTitle.setSelected(true);
                    wxLiveLessonSubtitle.setSelected(true);
                }
                if (wxLiveLessonTitleSimple != null) {
                    wxLiveLessonTitleSimple.setText(room.lesson.lesson_name);
                }
            }
            refreshSelfGroup();
        }
        fenzuGroupGrid.setHeaderClickCallback(new HeaderViewContainer.HeaderClickCallback() {
            @Override
            public void onClick(Room.User user) {
                onHeaderClick(user);
            }
        });

        refreshLessonInfo();
        refreshGroups();
        refreshStageLayout();
    }

    /**
     * Shows or hides the user's own score line and both team summaries in the portrait tool bar.
     * Hiding uses INVISIBLE so the layout keeps its shape. Does nothing when that bar was not
     * found.
     */
    private void setHeaderVisible(boolean visible) {
        if (wxToolSelfScore == null) {
            return;
        }
        if (visible) {
            wxToolSelfScore.setVisibility(View.VISIBLE);
            wxToolSelfGroup.setVisibility(View.VISIBLE);
            wxToolSelfHeader.setVisibility(View.VISIBLE);

            wxToolGroupHeader1.setVisibility(View.VISIBLE);
            wxToolGroupName1.setVisibility(View.VISIBLE);
            wxToolGroupScore1.setVisibility(View.VISIBLE);
            wxToolGroupHeader2.setVisibility(View.VISIBLE);
            wxToolGroupName2.setVisibility(View.VISIBLE);
            wxToolGroupScore2.setVisibility(View.VISIBLE);
        } else {
            wxToolSelfScore.setVisibility(View.INVISIBLE);
            wxToolSelfGroup.setVisibility(View.INVISIBLE);
            wxToolSelfHeader.setVisibility(View.INVISIBLE);

            wxToolGroupHeader1.setVisibility(View.INVISIBLE);
            wxToolGroupName1.setVisibility(View.INVISIBLE);
            wxToolGroupScore1.setVisibility(View.INVISIBLE);
            wxToolGroupHeader2.setVisibility(View.INVISIBLE);
            wxToolGroupName2.setVisibility(View.INVISIBLE);
            wxToolGroupScore2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the portrait self line. Instructors get placeholders. Students get their score and
     * 1-based rank, or '--' when rank_in_group is -1; for example rank 0 and score 85 give
     * '答题得分：85分  ' and '组内排名：1'. Text is written only once room.groups exists.
     */
    private void refreshSelfGroup() {
        if (wxToolSelfScore != null) {

            Room room = activity.getRoom();

            long uid = AppUtils.getUid(getActivity());
            Room.User user = room.getUser(uid);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.wx_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate()
                    .circleCrop();
            if (user != null) {

                if (user.isInstructor()) {
                    if (room.groups != null) {
                        wxToolSelfScore.setText("答题得分：--  组内排名：--");
                        Glide.with(this).load(user.head_img).apply(options).into(wxToolSelfHeader);
                        wxToolSelfGroup.setText("所属战队：--");
                    }
                } else {
                    String one = "答题得分：" + (user.rank_in_group == -1 ? "--  " : user.current_score + "分  ");
                    String two = "组内排名：" + (user.rank_in_group == -1 ? "--" : "" + (user.rank_in_group + 1));
                    String three = "";
                    // If user.group matches no group, each group's user_id_list is searched; the
                    // first list that contains the uid names the team, and '--' is used otherwise.
                    Room.Group group = room.getGroup(user.group);
                    if (group == null) {
                        if (room.groups != null) {
                            boolean inTuanzhang = false;
                            for (Room.Group g : room.groups) {
                                if (g.user_id_list != null && g.user_id_list.contains(uid)) {
                                    three = "所属战队：" + g.name;
                                    inTuanzhang = true;
                                    break;
                                }
                            }
                            three = inTuanzhang ? three : "所属战队：--";
                        } else {
                            three = "所属战队：--";
                        }
                    } else {
                        three = "所属战队：" + group.name;
                    }
                    if (room.groups != null) {
                        wxToolSelfScore.setText(one + "  " + two);
                        Glide.with(this).load(user.head_img).apply(options).into(wxToolSelfHeader);
                        wxToolSelfGroup.setText(three);
                    }
                }
            }
        }
    }

    /**
     * Updates only the flower counts of the instructor and AI instructor. The teacher's count in
     * the info line is redrawn by refreshLessonInfo.
     */
    private void refreshFlowers() {
        Room room = activity.getRoom();
        if (room == null || room.lesson == null) {
            return;
        }
        Room.User user = room.getUser(room.lesson.instructor_id);
        int zhujiaoFlower;
        int AIFlower;

        if (user != null) {
            zhujiaoFlower = user.flower_count;
            liveZhujiaoFlower.setText("鲜花：" + AppUtils.formatCount(activity, zhujiaoFlower) + "朵");
        }

        user = room.getUser(room.lesson.AI_instructor_id);
        if (user != null) {
            AIFlower = user.flower_count;
            liveAizhujiaoFlower.setText("鲜花：" + AppUtils.formatCount(activity, AIFlower) + "朵");
        }
    }

    private void onUserJoinedGroup(Room.User user) {
        // only grouped students change the group views
        if (user.isStudent() && user.group != 0L) {
            refreshGroups();
        }
    }

    /**
     * Draws the two-team PK views. It needs bound views, a room with exactly two groups and the
     * current user in the room, and otherwise does nothing. After the swap below, group2 fills the
     * '1' (left) views and group1 fills the '2' views. If the user is in neither group, the order
     * is simply swapped.
     */
    private void refreshGroups() {
        if (activity == null) {
            return;
        }
        if (fenzuRightPkLayout == null) {
            return;
        }
        Room room = activity.getRoom();
        if (room == null || room.groups == null || room.groups.size() != 2) {
            return;
        }
        Room.User self = room.getUser(AppUtils.getUserId(activity));
        if (self == null) {
            return;
        }
        Room.Group group1 = room.groups.get(0);
        Room.Group group2 = room.groups.get(1);
        // group2 is always the current user's group
        if (self.group != group2.id) {
            Room.Group s = group1;
            group1 = group2;
            group2 = s;
        }

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .dontAnimate()
                .circleCrop();

        List<Long> groupIdList = group2.user_id_list;
        // A team's score counts only when its member list is non-empty; otherwise it is 0. score1
        // belongs to the user's team and score2 to the other team, which decides every lead and
        // finish marker below.
        long score1 = 0;
        if (groupIdList != null && group2.user_id_list.size() != 0) {
            score1 = group2.score;
        }
        long score2 = 0;
        List<Long> groupIdList2 = group1.user_id_list;
        if (groupIdList2 != null && group1.user_id_list.size() != 0) {
            score2 = group1.score;
        }
        // Outside 课前预习, the lead arrows mark the higher score (none on a tie), and both member
        // rows are cleared and rebuilt.
        if (!activity.isCurrentStage("课前预习")) {
            if (score1 != score2) {
                if (score1 > score2) {
                    ivGroupLeadLeft.setVisibility(View.VISIBLE);
                    ivGroupLeadRight.setVisibility(View.GONE);
                } else {
                    ivGroupLeadRight.setVisibility(View.VISIBLE);
                    ivGroupLeadLeft.setVisibility(View.GONE);
                }
            } else {
                ivGroupLeadLeft.setVisibility(View.GONE);
                ivGroupLeadRight.setVisibility(View.GONE);
            }
            groupHeaderContainer1.reset();
            groupHeaderContainer2.reset();
            fullHeaderContainer1.reset();
            fullHeaderContainer2.reset();
            // Slots follow sortGroupMembers order, and the living flag goes to setMaskVisible.
            // Ranked members in the first three slots get the first, second or third badge. The
            // current user gets the 'me' badge and stroke animation only when unranked in those
            // slots, or in any slot from the fourth on.
            Room.User[] users1 = sortGroupMembers(group2);
            for (int i = 0; i < users1.length; i++) {
                Room.User user = users1[i];
                if (user != null) {
                    groupHeaderContainer1.setMaskVisible(i, user.living);
                    fullHeaderContainer1.setMaskVisible(i, user.living);
                    if (i == 0) {
                        groupHeaderContainer1.setHeaderUser(0, user);
                        fullHeaderContainer1.setHeaderUrl(0, user.head_img);
                        if (user.rank_in_group != -1) {
                            groupHeaderContainer1.setBadgeRes(0, R.drawable.wx_rank_first);
                            fullHeaderContainer1.setBadgeRes(0, R.drawable.wx_rank_first);
                        } else if (user.id ==self.id) {
                            groupHeaderContainer1.setBadgeRes(0, R.drawable.wx_rank_me);
                            fullHeaderContainer1.setBadgeRes(0, R.drawable.wx_rank_me);
                            groupHeaderContainer1.startStrokeAnim(0);
                            fullHeaderContainer1.startStrokeAnim(0);
                        }
                    } else if (i == 1) {
                        groupHeaderContainer1.setHeaderUser(1, user);
                        fullHeaderContainer1.setHeaderUrl(1, user.head_img);
                        if (user.rank_in_group != -1) {
                            groupHeaderContainer1.setBadgeRes(1, R.drawable.wx_rank_second);
                            fullHeaderContainer1.setBadgeRes(1, R.drawable.wx_rank_second);
                        } else if (user.id ==self.id) {
                            groupHeaderContainer1.setBadgeRes(1, R.drawable.wx_rank_me);
                            fullHeaderContainer1.setBadgeRes(1, R.drawable.wx_rank_me);
                            groupHeaderContainer1.startStrokeAnim(1);
                            fullHeaderContainer1.startStrokeAnim(1);
                        }
                    } else if (i == 2) {
                        groupHeaderContainer1.setHeaderUser(2, user);
                        fullHeaderContainer1.setHeaderUrl(2, user.head_img);
                        if (user.rank_in_group != -1) {
                            groupHeaderContainer1.setBadgeRes(2, R.drawable.wx_rank_third);
                            fullHeaderContainer1.setBadgeRes(2, R.drawable.wx_rank_third);
                        } else if (user.id ==self.id) {
                            groupHeaderContainer1.setBadgeRes(2, R.drawable.wx_rank_me);
                            fullHeaderContainer1.setBadgeRes(2, R.drawable.wx_rank_me);
                            groupHeaderContainer1.startStrokeAnim(2);
                            fullHeaderContainer1.startStrokeAnim(2);
                        }
                    } else {
                        groupHeaderContainer1.setHeaderUser(i, user);
                        fullHeaderContainer1.setHeaderUrl(i, user.head_img);
                        if (user.id ==self.id) {
                            groupHeaderContainer1.setBadgeRes(i, R.drawable.wx_rank_me);
                            fullHeaderContainer1.setBadgeRes(i, R.drawable.wx_rank_me);
                            groupHeaderContainer1.startStrokeAnim(i);
                            fullHeaderContainer1.startStrokeAnim(i);
                        }
                    }
                }
            }
            // The same placement for the other team, into the '2' containers.
            Room.User[] users2 = sortGroupMembers(group1);
            for (int i = 0; i < users2.length; i++) {
                Room.User user = users2[i];
                if (user != null) {
                    groupHeaderContainer2.setMaskVisible(i, user.living);
                    fullHeaderContainer2.setMaskVisible(i, user.living);
                    if (i == 0) {
                        groupHeaderContainer2.setHeaderUser(0, user);
                        fullHeaderContainer2.setHeaderUrl(0, user.head_img);
                        if (user.rank_in_group != -1) {
                            groupHeaderContainer2.setBadgeRes(0, R.drawable.wx_rank_first);
                            fullHeaderContainer2.setBadgeRes(0, R.drawable.wx_rank_first);
                        } else if (user.id ==self.id) {
                            groupHeaderContainer2.setBadgeRes(0, R.drawable.wx_rank_me);
                            fullHeaderContainer2.setBadgeRes(0, R.drawable.wx_rank_me);
                            groupHeaderContainer2.startStrokeAnim(0);
                            fullHeaderContainer2.startStrokeAnim(0);
                        }
                    } else if (i == 1) {
                        groupHeaderContainer2.setHeaderUser(1, user);
                        fullHeaderContainer2.setHeaderUrl(1, user.head_img);
                        if (user.rank_in_group != -1) {
                            groupHeaderContainer2.setBadgeRes(1, R.drawable.wx_rank_second);
                            fullHeaderContainer2.setBadgeRes(1, R.drawable.wx_rank_second);
                        } else if (user.id ==self.id) {
                            groupHeaderContainer2.setBadgeRes(1, R.drawable.wx_rank_me);
                            fullHeaderContainer2.setBadgeRes(1, R.drawable.wx_rank_me);
                            groupHeaderContainer2.startStrokeAnim(1);
                            fullHeaderContainer2.startStrokeAnim(1);
                        }
                    } else if (i == 2) {
                        groupHeaderContainer2.setHeaderUser(2, user);
                        fullHeaderContainer2.setHeaderUrl(2, user.head_img);
                        if (user.rank_in_group != -1) {
                            groupHeaderContainer2.setBadgeRes(2, R.drawable.wx_rank_third);
                            fullHeaderContainer2.setBadgeRes(2, R.drawable.wx_rank_third);
                        } else if (user.id ==self.id) {
                            groupHeaderContainer2.setBadgeRes(2, R.drawable.wx_rank_me);
                            fullHeaderContainer2.setBadgeRes(2, R.drawable.wx_rank_me);
                            groupHeaderContainer2.startStrokeAnim(2);
                            fullHeaderContainer2.startStrokeAnim(2);
                        }
                    } else {
                        groupHeaderContainer2.setHeaderUser(i, user);
                        fullHeaderContainer2.setHeaderUrl(i, user.head_img);
                        if (user.id ==self.id) {
                            groupHeaderContainer2.setBadgeRes(i, R.drawable.wx_rank_me);
                            fullHeaderContainer2.setBadgeRes(i, R.drawable.wx_rank_me);
                            groupHeaderContainer2.startStrokeAnim(i);
                            fullHeaderContainer2.startStrokeAnim(i);
                        }
                    }
                }
            }
        }

        // Bottom PK bar: the user's team reads 'score name' on the left and the other team 'name
        // score' on the right. For example, a score of 120 and the name A give '120分 A'.
        Glide.with(activity).load(group2.img).apply(options).into(fenzuBottomGroupHeader1);
        fenzuBottomGroupName1.setText(FormatUtils.format("%d分 %s", score1, group2.name));
        fenzuBottomGroupSlogan1.setText(group2.slogan);

        Glide.with(activity).load(group1.img).apply(options).into(fenzuBottomGroupHeader2);
        fenzuBottomGroupName2.setText(FormatUtils.format("%s %d分", group1.name, score2));
        fenzuBottomGroupSlogan2.setText(group1.slogan);

        if (wxToolGroupHeader1 != null) {
            Glide.with(activity).load(group2.img).apply(options).into(wxToolGroupHeader1);
            wxToolGroupName1.setText(group2.name);
            wxToolGroupScore1.setText(FormatUtils.format("平均得分：%d分", score1));

            Glide.with(activity).load(group1.img).apply(options).into(wxToolGroupHeader2);
            wxToolGroupName2.setText(group1.name);
            wxToolGroupScore2.setText(FormatUtils.format("平均得分：%d分", score2));
        }

        // 回放制作中、抢红包准备、抢红包中、抢红包结果、数据保存中
        if (activity.isCurrentStage("回放制作中") || activity.isCurrentStage("抢红包准备")
                || activity.isCurrentStage("抢红包中") || activity.isCurrentStage("抢红包结果")
                || activity.isCurrentStage("数据保存中")) {
            // In these end-of-class stages the live lead markers hide, and the finish badge goes
            // to the higher-scoring team; a tie shows neither.
            fenzuPkResult1.setVisibility(View.INVISIBLE);
            fenzuPkResult2.setVisibility(View.INVISIBLE);
            if (wxToolGroupLead1 != null) {
                wxToolGroupLead1.setVisibility(View.INVISIBLE);
                wxToolGroupLead2.setVisibility(View.INVISIBLE);
            }
            if (score1 > score2) {
                tabPkFinish1.setVisibility(View.VISIBLE);
                tabPkFinish2.setVisibility(View.INVISIBLE);
            } else if (score1 < score2) {
                tabPkFinish1.setVisibility(View.INVISIBLE);
                tabPkFinish2.setVisibility(View.VISIBLE);
            } else {
                tabPkFinish1.setVisibility(View.INVISIBLE);
                tabPkFinish2.setVisibility(View.INVISIBLE);
            }
        } else {
            // In every other stage the live lead markers follow the scores instead, and the finish
            // badges are left unchanged.
            if (score1 > score2) {
                fenzuPkResult1.setVisibility(View.VISIBLE);
                fenzuPkResult2.setVisibility(View.INVISIBLE);
                if (wxToolGroupLead1 != null) {
                    wxToolGroupLead1.setVisibility(View.VISIBLE);
                    wxToolGroupLead2.setVisibility(View.INVISIBLE);
                }
            } else if (score1 < score2) {
                fenzuPkResult1.setVisibility(View.INVISIBLE);
                fenzuPkResult2.setVisibility(View.VISIBLE);
                if (wxToolGroupLead1 != null) {
                    wxToolGroupLead1.setVisibility(View.INVISIBLE);
                    wxToolGroupLead2.setVisibility(View.VISIBLE);
                }
            } else {
                fenzuPkResult1.setVisibility(View.INVISIBLE);
                fenzuPkResult2.setVisibility(View.INVISIBLE);
                if (wxToolGroupLead1 != null) {
                    wxToolGroupLead1.setVisibility(View.INVISIBLE);
                    wxToolGroupLead2.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Runs only during 课前预习 with a stage and room users. Lists living students in room order in
     * the ungrouped container, skipping duplicates by equals, and marks the current user. The slot
     * is the position in userList, so absent students leave no gaps.
     */
    private void refreshPreClassUsers() {
        if (unGroupHeaderContainer == null) {
            return;
        }
        if (activity.stage == null) {
            return;
        }
        if (!activity.isCurrentStage("课前预习")) {
            return;
        }
        WangXiaoActivity wxActivity = (WangXiaoActivity) getActivity();

        Room room = wxActivity.getRoom();

        if (room == null || room.users == null) {
            return;
        }

        unGroupHeaderContainer.reset();

        long self = AppUtils.getUid(wxActivity);
        List<Room.User> userList = new ArrayList<>();
        for (int i = 0; i < room.users.size(); i++) {
            Room.User user = room.users.get(i);
            if (!user.isStudent()) {
                continue;
            }
            if (user.living && !userList.contains(user)) {
                userList.add(user);
                unGroupHeaderContainer.setHeaderUrl(userList.indexOf(user), user.head_img);
                if (user.id == self) {
                    unGroupHeaderContainer.setBadgeRes(userList.indexOf(user), R.drawable.wx_rank_me);
                    unGroupHeaderContainer.startStrokeAnim(userList.indexOf(user));
                }
            }
        }
    }

    /**
     * Orders the group members by their rank in the group; members without a rank
     * follow in list order.
     */
    private Room.User[] sortGroupMembers(Room.Group group) {
        if (group != null && group.user_id_list != null) {
            Logger2.d("MainFragment", "GroupName = " + group.name
                    + ", user_id_list = " + group.user_id_list);
        }

        List<Room.User> withoutRanks = new ArrayList<>();
        Room.User[] users = new Room.User[group.user_id_list.size()];
        int withRanks = 0;
        // The builder only collects a debug log line describing each member; it does not affect
        // the returned array.
        StringBuilder builder = new StringBuilder();
        builder.append("GroupName = " + group.name).append(", users = {");
        for (int i = 0; i < group.user_id_list.size(); i++) {
            long uid = group.user_id_list.get(i);
            Room.User user = activity.getRoom().getUser(uid);
            builder.append("[").append(user == null ? null : user.toString()).append("]");
            if (i != group.user_id_list.size() - 1) {
                builder.append(", ");
            } else {
                builder.append("}");
            }
            if (user == null) {
                continue;
            }
            if (user.rank_in_group == -1) {
                withoutRanks.add(user);
            } else {
                users[user.rank_in_group] = user;
                withRanks++;
            }
        }
        for (int i = 0; i < withoutRanks.size(); i++) {
            users[withRanks + i] = withoutRanks.get(i);
        }
        Logger2.d("MainFragment", "MainFragment " + builder.toString());
        return users;
    }

    /**
     * 课前预习 shows the join grid and the ungrouped headers and hides the user's team line. The flip
     * and announcement stages show the PK layout without redrawing groups. Every other stage shows
     * the PK layout and redraws the groups. Tag tint and stage text are updated in all cases.
     */
    private void refreshStageLayout() {
        if (activity.isCurrentStage("课前预习")) {
            if (fenzuRightLayout != null && fenzuRightPkLayout != null) {
                fenzuRightLayout.setVisibility(View.VISIBLE);
                fenzuRightPkLayout.setVisibility(View.GONE);
                ivGroupVs.setVisibility(View.GONE);
                ivGroupLeadLeft.setVisibility(View.GONE);
                ivGroupLeadRight.setVisibility(View.GONE);
                fullHeaderContainer1.setVisibility(View.GONE);
                fullHeaderContainer2.setVisibility(View.GONE);
                unGroupHeaderContainer.setVisibility(View.VISIBLE);
                refreshPreClassUsers();
                setHeaderVisible(false);
            }
        } else if (!activity.isCurrentStage("学员翻牌中") && !activity.isCurrentStage("学员翻牌结果")
                && !activity.isCurrentStage("分组结果公示")) {
            if (fenzuRightLayout != null && fenzuRightPkLayout != null) {
                fenzuRightLayout.setVisibility(View.GONE);
                fenzuRightPkLayout.setVisibility(View.VISIBLE);
                ivGroupVs.setVisibility(View.VISIBLE);
                fullHeaderContainer1.setVisibility(View.VISIBLE);
                fullHeaderContainer2.setVisibility(View.VISIBLE);
                unGroupHeaderContainer.setVisibility(View.GONE);
                refreshGroups();
                setHeaderVisible(true);
            }
        } else if (fenzuRightLayout != null && fenzuRightPkLayout != null) {
            fenzuRightLayout.setVisibility(View.GONE);
            fenzuRightPkLayout.setVisibility(View.VISIBLE);
            ivGroupVs.setVisibility(View.VISIBLE);
            fullHeaderContainer1.setVisibility(View.VISIBLE);
            fullHeaderContainer2.setVisibility(View.VISIBLE);
            unGroupHeaderContainer.setVisibility(View.GONE);
            setHeaderVisible(true);
        }

        updateTintList();
        updateStageText();
    }

    /**
     * Picks one tag tint per stage: one for 课前预习, one shared by 视频授课 and 抢红包中, separate ones for
     * 布置作业 and 回放制作中, and a default for the rest. It is applied to each of the four tag views that
     * exists.
     */
    private void updateTintList() {
        ColorStateList tintList;
        if (activity.isCurrentStage("课前预习")) {
            tintList = ColorStateList.valueOf(0xFF00B9FF);
        } else if (!activity.isCurrentStage("视频授课") && !activity.isCurrentStage("抢红包中")) {
            if (activity.isCurrentStage("布置作业")) {
                tintList = ColorStateList.valueOf(0xFF00D1A4);
            } else if (activity.isCurrentStage("回放制作中")) {
                tintList = ColorStateList.valueOf(0xFFCCCCCC);
            } else {
                tintList = ColorStateList.valueOf(0xFFFEAF5F);
            }
        } else {
            tintList = ColorStateList.valueOf(0xFFFE555C);
        }
        if (liveTag != null) {
            ViewCompat.setBackgroundTintList(liveTag, tintList);
        }
        if (wxToolLiveTag != null) {
            ViewCompat.setBackgroundTintList(wxToolLiveTag, tintList);
        }
        if (wxToolLiveTagSimple != null) {
            ViewCompat.setBackgroundTintList(wxToolLiveTagSimple, tintList);
        }
        if (wxToolLiveTagSimpleLand != null) {
            ViewCompat.setBackgroundTintList(wxToolLiveTagSimpleLand, tintList);
        }
    }

    /**
     * The tag text is the stage display name. During 视频授课, with the clock running, it adds the
     * elapsed duration and a remaining estimate: on a new line for the tool-bar tags and after a
     * space for liveTag. Under 60 s the estimate is in seconds, otherwise in whole minutes: 59
     * gives '59秒' and 150 gives '2分'.
     */
    private void updateStageText() {
        Schedule.Stage stage = activity.getStage();
        if (stage != null) {
            StringBuilder builder1 = new StringBuilder();
            StringBuilder builder2 = new StringBuilder();
            builder1.append(stage.display_name);
            builder2.append(stage.display_name);
            long time = activity.getStageElapsed();
            if (time != 0 && activity.isCurrentStage("视频授课")) {
                String duration = FormatUtils.formatDuration((int) (time / 1000));
                builder1.append(duration);
                builder2.append(duration);
                builder1.append('\n');
                builder2.append(' ');
                long plan = activity.getVideoRemaining() / 1000;
                String planStr;
                if (plan < 60) {
                    planStr = FormatUtils.format("预计剩余：%d秒", plan);
                } else {
                    planStr = FormatUtils.format("预计剩余：%d分", plan / 60);
                }
                builder1.append(planStr);
                builder2.append(planStr);
            }
            if (liveTag != null) {
                liveTag.setText(builder2);
            }
            if (wxToolLiveTag != null) {
                wxToolLiveTag.setText(builder1);
            }
            if (wxToolLiveTagSimple != null) {
                wxToolLiveTagSimple.setText(builder1);
            }
            if (wxToolLiveTagSimpleLand != null) {
                wxToolLiveTagSimpleLand.setText(builder1);
            }
        }
    }

    /**
     * Index 0 is portrait, 2 is full landscape and anything else is simple landscape. animate only
     * adds the bounds transition in the landscape variants.
     */
    private void applyLayoutMode(boolean animate) {
        if (activity != null) {
            if (activity.getCurrentIndex() == 0) {
                applyPortLayout();
            } else if (activity.getCurrentIndex() == 2) {
                applyLandLayout(animate);
            } else {
                applyLandLayoutSimple(animate);
            }
        }
    }

    private void applyPortLayout() {
        updateLockVisibility(false);
        portLayout.setVisibility(View.VISIBLE);
        landLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Full landscape fills the parent with the video layer, hides the top info and the chat pane
     * and shows the full control bar. The lock button and tool bar come back only if the bars were
     * visible. The auto-hide is armed at the end.
     */
    private void applyLandLayout(boolean animate) {
        portLayout.setVisibility(View.INVISIBLE);
        landLayout.setVisibility(View.VISIBLE);
        if (landVisible) {
            updateLockVisibility(true);
            wxToolBarLand.setVisibility(View.VISIBLE);
        }
        controlBarLandFull.setVisibility(View.VISIBLE);
        controlBarLandSimple.setVisibility(View.GONE);
        if (animate) {
            TransitionSet set = new TransitionSet();
            set.addTransition(new com.transitionseverywhere.ChangeBounds().addTarget(controlLayoutLand));
            TransitionManager.beginDelayedTransition(landLayout, set);
        }
        mainTopLayout.setVisibility(View.INVISIBLE);
        mainImLayout.setVisibility(View.INVISIBLE);

        // fill the parent
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) controlLayoutLand.getLayoutParams();
        // Clearing the ratio and pinning top, bottom and right to the parent undo the 16:9
        // constraints that applyLandLayoutSimple sets.
        params.dimensionRatio = null;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        controlLayoutLand.setLayoutParams(params);

        postAutoHide();
    }

    /**
     * Simple landscape hides the lock and the tool bar, keeps the top info and chat pane visible,
     * and shrinks the video layer to 16:9 between guidelines. Unlike full landscape, it does not
     * arm the auto-hide.
     */
    private void applyLandLayoutSimple(boolean animate) {
        updateLockVisibility(false);
        portLayout.setVisibility(View.INVISIBLE);
        landLayout.setVisibility(View.VISIBLE);
        wxToolBarLand.setVisibility(View.GONE);
        controlBarLandFull.setVisibility(View.GONE);
        controlBarLandSimple.setVisibility(View.VISIBLE);
        if (animate) {
            TransitionSet set = new TransitionSet();
            set.addTransition(new com.transitionseverywhere.ChangeBounds().addTarget(controlLayoutLand));
            TransitionManager.beginDelayedTransition(landLayout, set);
        }
        mainTopLayout.setVisibility(View.VISIBLE);
        mainImLayout.setVisibility(View.VISIBLE);


        // 16:9 video area bounded by the guidelines
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) controlLayoutLand.getLayoutParams();
        params.dimensionRatio = "16:9";
        params.topToTop = R.id.h_guideline1;
        // With bottom UNSET, the ratio sets the height from the top guideline, bounded on the
        // right by the vertical guideline.
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        params.rightToRight = R.id.v_guideline1;
        controlLayoutLand.setLayoutParams(params);
    }

    private void goBack() {
        activity.onBackPressed();
    }

    private void showScanDialog() {
        showScanDialogImpl();
    }

    /**
     * Shows a 300-wide dialog with login instructions. Confirm dismisses it and opens the
     * activity's scanner; a non-empty result goes to activity.reportClassEnd and an empty one is
     * ignored. The close button only dismisses.
     */
    private void showScanDialogImpl() {
        JalrorixNiceDialog.newInstance()
                .setLayoutId(R.layout.layout_wx_scan_dialog)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        TextView content = (TextView) holder.getView(R.id.content);
                        content.setText(new SpanBuilder("打开")
                                .append("谷歌chrome浏览器", new ForegroundColorSpan(0xFF00B9FF))
                                .append("输入以下网址扫码登录\n")
                                .append("https://login.example", new ForegroundColorSpan(0xFFFE555C)));
                        holder.getView(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismissAllowingStateLoss();
                                activity.onStartScanner(new com.jalrorix.commonlib.activity.BaseActivity.ScannerCallback() {
                                    @Override
                                    public void onScannerResult(String result, String type) {
                                        if (!TextUtils.isEmpty(result)) {
                                            activity.reportClassEnd(result);
                                        }
                                    }
                                });
                            }
                        });
                        holder.getView(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                    }
                })
                .setOutCancel(true)
                .setWidth(300)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(getChildFragmentManager());
    }

    /**
     * Builds the dialog on first use and only shows it afterwards. Detect stops the camera before
     * starting DetectionActivity. Switching lines is allowed only during 视频授课 or 课间休息; otherwise a
     * toast explains why. Cancel is the one action that skips the click lock.
     */
    private void showMoreDialog() {
        if (moreActionDialog == null) {
            View moreLayout = getLayoutInflater().inflate(R.layout.wx_more_action_alert, (FrameLayout) activity.getWindow().
                    getDecorView(), false);
            moreActionDialog = new AlertDialog.Builder(activity, R.style.common_corner_dialog).create();
            moreActionDialog.setView(moreLayout);
            moreActionDialog.setCancelable(true);
            moreActionDialog.show();
            moreLayout.findViewById(R.id.wx_alert_cancel).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    moreActionDialog.dismiss();
                }
            });
            moreLayout.findViewById(R.id.wx_alert_detect).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (actionLocked) {
                        return;
                    }
                    if (activity == null) {
                        return;
                    }
                    activity.stopCamera();
                    Intent newInstance = new Intent(activity, DetectionActivity.class);
                    startActivity(newInstance);
                    moreActionDialog.dismiss();
                    actionLocked = true;
                    handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
                }
            });
            moreLayout.findViewById(R.id.wx_alert_kefu).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (actionLocked) {
                        return;
                    }
                    activity.contactCustomerService();
                    moreActionDialog.dismiss();
                    actionLocked = true;
                    handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
                }
            });
            moreLayout.findViewById(R.id.wx_alert_change).setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (actionLocked) {
                        return;
                    }
                    if (activity.isCurrentStage("视频授课") || activity.isCurrentStage("课间休息")) {
                        activity.switchLine();
                    } else {
                        activity.toast("仅在课程直播中可切换线路");
                    }
                    moreActionDialog.dismiss();
                    actionLocked = true;
                    handler.sendEmptyMessageDelayed(MSG_ACTION_LOCK, 1000);
                }
            });
        } else {
            moreActionDialog.show();
        }
    }

    /**
     * A joining user changes the online count and the pre-class headers, and, if a grouped
     * student, the PK views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserJoin(NewEnterEvent event) {
        refreshLessonInfo();
        refreshPreClassUsers();
        onUserJoinedGroup(event.user);
    }

    /**
     * A leaving user may belong to either team, so the groups are redrawn unconditionally.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLeave(UserLeaveEvent event) {
        refreshLessonInfo();
        refreshPreClassUsers();
        refreshGroups();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReciveFlower(ReceiveFlowerEvent event) {
        refreshFlowers();
        refreshLessonInfo();
    }

    /**
     * Builds the info line: teacher name or '--', the teacher's flower count (0 if not in the
     * room), the online count and the lesson id. buildOnlineCount also redraws the join grid as a
     * side effect. Without a lesson every field except the count is a placeholder.
     */
    private void refreshLessonInfo() {
        if (fenzuJoinNum == null) {
            return;
        }
        Room room = activity.getRoom();
        if (room == null) {
            return;
        }
        String onlineCount = buildOnlineCount(room);

        StringBuffer sb = new StringBuffer();
        if (room.lesson != null) {
            int zhujiaoFlower;
            Room.User user = room.getUser(room.lesson.teacher_id);
            zhujiaoFlower = user != null ? user.flower_count : 0;

            sb.append("授课老师：").append(room.lesson.teacher_name == null ? "--" : room.lesson.teacher_name).append("  ");
            sb.append("鲜花：" + AppUtils.formatCount(activity, zhujiaoFlower) + "朵").append("  ");
            if (onlineCount != null) {
                sb.append(onlineCount).append("  ");
            } else {
                sb.append("上课人数：").append("0").append("  ");
            }
            sb.append("课堂ID：" + room.lesson.id);

        } else {
            sb.append("授课老师：").append("--").append("  ");
            sb.append("鲜花：").append("0朵").append("  ");
            if (onlineCount != null) {
                sb.append(onlineCount).append("  ");
            } else {
                sb.append("上课人数：").append("0").append("  ");
            }
            sb.append("课堂ID：").append("--");
        }
        liveInfo.setText(sb.toString());
    }

    /**
     * Rebuilds the join grid from living students and returns '上课人数：N', or null when room.users is
     * null. The total counts every student, living or not, so the label reads living over total,
     * for example '12/20人已进入教室'.
     */
    @Nullable
    private String buildOnlineCount(Room room) {
        String onlineCount = null;
        if (room.users != null) {

            int students = 0;

            List<Room.User> userList = new ArrayList<>();

            fenzuGroupGrid.reset();
            long self = AppUtils.getUid(activity);
            for (int i =0; i < room.users.size(); i++) {
                Room.User user = room.users.get(i);
                if (!user.isStudent()) {
                    continue;
                }
                if (user.living) {
                    userList.add(user);
                    fenzuGroupGrid.setHeaderUser(userList.size() - 1, user);
                    if (user.id == self) {
                        fenzuGroupGrid.setBadgeRes(userList.size() - 1, R.drawable.wx_rank_me);
                        fenzuGroupGrid.startStrokeAnim(userList.size() - 1);
                    }
                }
                students++;
            }
            onlineCount = "上课人数：" + String.valueOf(userList.size());

            SimplifySpanBuild span = new SimplifySpanBuild(activity, fenzuJoinNum);
            span.append(String.valueOf(userList.size()))
                    .append(new SpecialTextUnit("/" + students + "人已进入教室").setTextColor(0xFF999999));
            fenzuJoinNum.setText(span.build());
        }
        return onlineCount;
    }

    /**
     * On state 2, broadcasts the current chat text tagged 2 so the other chat inputs can mirror
     * it. syncText here ignores its own tag.
     */
    @Override
    protected void onScreenStateChanged(int state) {
        if (state == 2) {
            EventBus.getDefault().post(new SyncChatEvent(2, chatInput.getText()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void syncText(SyncChatEvent event) {
        // ignore the text this fragment posted itself
        if (event.tag != 2) {
            // Moves the cursor to the end of the copied text so typing continues after it.
            chatInput.setText(event.charSequence);
            chatInput.getEditText().setSelection(event.charSequence.length());
        }
    }

    /**
     * User details open from here only in full landscape.
     */
    @Override
    public void onUserSelected(Room.User user) {
        if (activity.getCurrentIndex() == 2) {
            activity.showUserDetail(user);
        }
    }

    /**
     * Last mode reported by the chat input; NONE means no panel is open. isInteracting and
     * closeInputPanel read it.
     */
    private WxChatInput.InputMode currentInputMode = WxChatInput.InputMode.NONE;
    /**
     * A reset closes this fragment's input panel only in full landscape.
     */
    @Override
    public void onInputReset() {
        if (activity.getCurrentIndex() == 2) {
            hideInputPanel();
        }
    }

    /**
     * Each mode change restarts the auto-hide, and isInteracting reads the stored mode to keep the
     * bars up while a panel is open.
     */
    @Override
    public void onInputModeChanged(WxChatInput.InputMode mode) {
        currentInputMode = mode;
        postAutoHide();
    }

    /**
     * Back closes the input panel that belongs to the current mode: this fragment's own in full
     * landscape, the side chat fragment in simple landscape and the chat tab in portrait. Returns
     * true only when a panel was closed, so the caller knows whether to go on with back.
     */
    public boolean dispatchBack() {
        if (activity.getCurrentIndex() == 2) {
            return closeInputPanel();
        } else if (activity.getCurrentIndex() == 1 && imFragment != null) {
            return imFragment.closeInputPanel();
        } else if (activity.getCurrentIndex() == 0) {
            TabImFragment fragment = (TabImFragment) pagerAdapter.getFragmentAt(TAB_IM);
            if (fragment != null) {
                return fragment.closeInputPanel();
            }
        }
        return false;
    }

    /**
     * Gives the same hint to this input, the side chat fragment and the chat tab, skipping any not
     * yet created.
     */
    public void setInputHints(String hint) {
        setInputHint(hint);
        if (imFragment != null) {
            imFragment.setInputHint(hint);
        }

        TabImFragment fragment = (TabImFragment) pagerAdapter.getFragmentAt(TAB_IM);
        if (fragment != null) {
            fragment.setInputHint(hint);
        }
    }

    /**
     * Enables or disables the same three inputs as setInputHints.
     */
    public void setImEnabled(boolean enabled) {
        setInputEnabled(enabled);
        if (imFragment != null) {
            imFragment.setInputEnabled(enabled);
        }

        TabImFragment fragment = (TabImFragment) pagerAdapter.getFragmentAt(TAB_IM);
        if (fragment != null) {
            fragment.setInputEnabled(enabled);
        }
    }

    /**
     * Applies only to this fragment's own input, and only in full landscape with a panel open.
     * Returns whether it closed one.
     */
    @Override
    public boolean closeInputPanel() {
        if (activity.getCurrentIndex() == 2 &&
                currentInputMode != WxChatInput.InputMode.NONE) {
            chatInput.hideInputPanel();
            return true;
        }
        return false;
    }

    /**
     * Plays the click sound before opening the details; the details open only when a room exists.
     */
    private void onHeaderClick(Room.User user) {
        activity.playSound("07-点击按钮.mp3");
        if (activity.getRoom() != null) {
            activity.showUserDetail(user);
        }
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        super.setInputEnabled(enabled);
        // The landscape emoji button is switched together with the input.
        emojiActionButton.setEnabled(enabled);
    }

    public View getTabPointControlView() {
        ((TabPointFragment) pagerAdapter.getFragmentAt(TAB_POINT)).scrollToTop();
        // Scrolls the score tab to the top before returning its view, so the returned view is on
        // screen. The tab must already have been created by the pager.
        return ((TabPointFragment) pagerAdapter.getFragmentAt(TAB_POINT)).getGridSecondChild();
    }

    public View getTabPointOtherView() {
        ((TabPointFragment) pagerAdapter.getFragmentAt(TAB_POINT)).scrollToTop();
        return ((TabPointFragment) pagerAdapter.getFragmentAt(TAB_POINT)).getScoreTitleView();
    }

    /**
     * 获取课程显示的控件，为了开始位置显示引导图占位用
     * @return
     */
    public View getTabLessonView() {
        ((TabPointFragment) pagerAdapter.getFragmentAt(TAB_POINT)).scrollToTop();
        // Scrolls the score tab to the top, then returns the lesson tab's header view.
        return ((TabLessonFragment) pagerAdapter.getFragmentAt(TAB_LESSON)).getLiveHead();
    }

    /**
     * Returns null until bindControls has found the full bar.
     */
    public View getLandCutButton() {
        if (controlBarLandFull != null) {
            return controlBarLandFull.findViewById(R.id.video_cut);
        } else {
            return null;
        }
    }

    public View getLandDanmuButton() {
        if (controlBarLandFull != null) {
            return controlBarLandFull.findViewById(R.id.video_danmu);
        } else {
            return null;
        }
    }

    public View getLandFullscreenButton() {
        if (controlBarLandSimple != null) {
            return controlBarLandSimple.findViewById(R.id.video_fullscreen);
        } else {
            return null;
        }
    }

    public View getLandControlLayout() {
        return controlLayoutLand;
    }

    public View getPortCutButton() {
        return controlLayoutPort.findViewById(R.id.video_cut);
    }

    /**
     * Page indices shared by the adapter, the page listener and the tab getters; titles are in the
     * same order.
     */
    private static final int TAB_POINT = 0;
    private static final int TAB_LESSON = 1;
    private static final int TAB_IM = 2;
    /**
     * Creates each of the three tabs through getItem and records every instance in
     * instantiateItem, so getFragmentAt returns null for a page not yet instantiated. Recording in
     * instantiateItem also captures fragments that the manager hands back without calling getItem.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private BaseFragment[] fragments = new BaseFragment[3];
        private String[] titles = { "比分", "课程","讨论区" };
        FragmentManager fragmentManager;
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }
        public BaseFragment getFragmentAt(int index) {
            return fragments[index];
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            fragments[position] = (BaseFragment) super.instantiateItem(container,position);
            return fragments[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case TAB_POINT:
                    return TabPointFragment.newInstance();
                case TAB_LESSON:
                    return TabLessonFragment.newInstance();
                case TAB_IM:
                    return TabImFragment.newInstance();
                default:
                    throw new IllegalArgumentException("invalid position: " + position);
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
