/*
 * Runs a grade-filtered card list under a sticky PagerHeaderView that holds a grade picker, a
 * search box and section navigation titles. Picking a grade saves it, clears the list and requests
 * data again, with the grade key in the request URL. Once content shows, the list's scroll
 * position and the selected navigation title are kept in step through navPosition. trackScroll is
 * turned off during programmatic jumps and turned back on after a post or a touch. A one-time
 * study guide tip is placed over the last CardListPage row when that row is visible as scrolling
 * stops, follows the scroll and is removed after three seconds.
 */
package com.valletix.jalrorix.nativepage;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.event.ActionData;
import com.valletix.jalrorix.event.UserTipEvent;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.nativepage.adapter.PsHeaderBinder;
import com.valletix.jalrorix.nativepage.model.CardListPage;
import com.valletix.jalrorix.nativepage.model.EmptyItem;
import com.valletix.jalrorix.ui.SysConfigTask;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.valletix.jalrorix.view.PagerHeaderView;
import com.valletix.jalrorix.web.WebJsBridgeActivity;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.Items;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PSchoolFragment extends PBaseFragment {
    /**
     * Sticky header built in initHeader; the other methods here use it without a null check.
     */
    private PagerHeaderView gradeView;
    /**
     * Set after the first dialog JSON is handed on, so later ones in this fragment's life are
     * dropped.
     */
    private boolean jsonSent;
    /**
     * Guards the once-only login tip and header tip in showContent.
     */
    private boolean initialized;
    /**
     * Index of the navigation title now selected. It is written by the navigation listener,
     * onFirstVisibleChanged and scrollToId, and compared before each change so the same position
     * is not applied twice.
     */
    private int navPosition;
    /**
     * Binder for the EmptyItem row, kept so setItemHeight can reach its header view.
     */
    private PsHeaderBinder sectionBinder;
    /**
     * Adapter position of the row the study guide points at, or -1 when there is none.
     */
    private int guideItemIndex = -1;
    /**
     * True while guideTipView is attached to the RecyclerView's parent; scroll following and
     * hiding both depend on it.
     */
    private boolean guideTipShowing;
    private TextView guideTipView;
    /**
     * Three-second timer that removes the tip; disposed when the tip is hidden early or the view
     * is destroyed.
     */
    private Disposable guideTimer;

    @Override
    protected String getRequestUrl() {
        // With no grade saved the grade parameter is left empty; with a saved key such as g3 the
        // URL becomes the base URL plus ?grade=g3.
        AppConfig.GradeOption option = PrefsUtil.getSelectedGrade(activity);
        String grades = option == null ? "" : option.key;
        return getBaseUrl() + "?grade=" + grades;
    }

    @Override
    protected void onDialogJson(JsonObject object) {
        // Only hands the dialog on when the host is a WebJsBridgeActivity.
        if (activity != null && activity instanceof WebJsBridgeActivity && !jsonSent) {
            jsonSent = true;
            WebJsBridgeActivity web = (WebJsBridgeActivity) activity;
            web.showJsonDialog(object);
        }
    }

    @Override
    protected void initHeader(ViewGroup layout) {
        if (layout != null) {
            setHeaderEnabled(true);
            gradeView = new PagerHeaderView(layout.getContext());
            gradeView.setAttachFragment(this);
            gradeView.bindRecyclerView(recyclerView);
            layout.addView(gradeView);
            // The new grade is stored before requestData runs, so getRequestUrl builds the request
            // with it. Clearing the items first keeps cards for the old grade off screen while the
            // new ones load.
            gradeView.setOnSelectGradeListener(new PagerHeaderView.GradeSelectListener() {
                @Override
                public void onGradeSelected(AppConfig.GradeOption option) {
                    PrefsUtil.setSelectedGrade(activity, option);
                    setItems(null);
                    requestData(true);
                    com.valletix.jalrorix.utils.AppUtils.reportGrade(activity, option.key);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setDarkStatusIcon(true);
    }

    @Override
    public void onDestroyView() {
        // Stops a pending timer so it cannot try to remove the tip from a view that is gone.
        if (guideTimer != null && !guideTimer.isDisposed()) {
            guideTimer.dispose();
        }
        guideTipShowing = false;
        super.onDestroyView();
    }

    @Override
    protected void onItemsLoaded(me.drakeet.multitype.Items items) {
        super.onItemsLoaded(items);
        if (activity == null) return;
        // The grade list comes from the cached system config when it has one, else from the
        // grade_list_data array in the bundled gradeListData.json asset. A read or parse failure
        // is printed and leaves the header's list unchanged.
        AppConfig config = SysConfigTask.getCachedConfig(activity);
        if (config != null && config.grade_list_data != null) {
            gradeView.setGradeList(config.grade_list_data);

        } else {
            try {
                JsonObject object = com.valletix.jalrorix.utils.AppUtils.readAssetJson(activity, "gradeListData.json");
                Type type = new TypeToken<List<AppConfig.GradeGroup>>() {
                }.getType();
                List<AppConfig.GradeGroup> list = new Gson().fromJson(object.get("grade_list_data"), type);
                gradeView.setGradeList(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showContent() {
        super.showContent();
        // Scroll tracking is off while the header is refilled and the list may jump, so those
        // moves are not taken as user scrolls.
        trackScroll = false;
        gradeView.setSearchInfo(getSearchJson());
        gradeView.setNavigationTitle(getNonEmptyNames());
        gradeView.setTitle(getDisplayName());
        gradeView.setNavigationPosition(new PagerHeaderView.NavigationPositionListener() {
            @Override
            public void onPositionChanged(int position) {
                if (navPosition != position) {
                    int index = indexPositions.get(position);
                    navPosition = position;
                    Logger2.d("moveToPosition: " + index);
                    restoreScrollPosition(index, false);
                }
            }
        });
        // Posted with no delay so it runs after the current work on the main thread: the header
        // translation is reset, the first title selected and scroll tracking turned back on.
        getContentView().postDelayed(new Runnable() {
            @Override
            public void run() {
                gradeView.resetTranslation();
                navPosition = 0;
                trackScroll = true;
            }
        }, 0);
        // Runs on the first showContent only: a signed-out user may get the notification tip, and
        // the header tip appears one second later.
        if (!initialized) {
            initialized = true;
            boolean loggedIn = AppUtils.isLogin(activity);
            if (!loggedIn) {
                onLessonNotificationDone();
            }
            gradeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gradeView.showGuideTip();
                }
            }, 1000);
        }
        loadData();
    }

    /**
     * Finds where the study guide should point, unless it has already been shown. The loop keeps
     * overwriting, so the last CardListPage in the list wins, and -1 remains when there is none.
     */
    private void loadData() {
        if (checkSignNotice())
         return;
        guideItemIndex = -1;
        if (getItems()==null)return;
        for (int i = 0; i < getItems().size(); i++) {
            Object object = getItems().get(i);
            if (object instanceof CardListPage) {
                guideItemIndex = i;
            }
        }
    }

    /**
     * True once showStudyGuide has stored its flag, which stops the guide from being offered
     * again.
     */
    private boolean checkSignNotice() {
        return PrefUtils.getBoolean(getContext(), "guide_study_document", false);
    }

    @Override
    protected void onScrollIdle() {
        super.onScrollIdle();

        if (checkSignNotice())return;
        if (guideItemIndex == -1) return;
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        if (guideItemIndex >= firstVisible && guideItemIndex <= lastVisible) {
            View view = layoutManager.findViewByPosition(guideItemIndex);
            showStudyGuide(view);
        }
    }

    @Override
    protected void onScrollPositionChanged(int dx, int dy) {
        super.onScrollPositionChanged(dx,dy);
        // Moves the tip by the negative scroll delta so it stays over the same row; for example,
        // scrolling down 40 px lowers its top margin by 40.
        if (guideTipShowing) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) guideTipView.getLayoutParams();
            param.topMargin -=dy;
            ViewGroup layout = (ViewGroup) recyclerView.getParent();
            layout.updateViewLayout(guideTipView, param);
        }
    }

    /**
     * Stores the shown flag before building the tip, so the guide is offered once. The tip is 65
     * dp tall and its top margin is the row top minus 65 dp plus 15 dp, so its lower 15 dp overlap
     * the row; with a row top of 400 px at density 2 this is 400 - 130 + 30 = 300 px. It is added
     * to the RecyclerView's parent, pulsed, and removed three seconds later on the main thread by
     * hideGuideTip.
     */
    public void showStudyGuide(View childAt) {
        if (childAt == null) return;
        PrefUtils.putBoolean(getContext(), "guide_study_document", true);
        int height = AppUtils.dp2px(activity, 65);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        params.topMargin = childAt.getTop() - height + AppUtils.dp2px(activity, 15);
        params.leftMargin = (int) activity.getResources().getDimension(R.dimen.native_page_margin);
        guideTipView = new TextView(getActivity());
        guideTipView.setText(R.string.guide_tip_study);
        guideTipView.setTextColor(Color.WHITE);
        guideTipView.setGravity(Gravity.CENTER);
        guideTipView.getPaint().setFakeBoldText(true);
        guideTipView.setBackgroundResource(R.drawable.guide_tip_study);
        ViewGroup layout = (ViewGroup) recyclerView.getParent();
        layout.addView(guideTipView,params);
        guideTipShowing = true;
        com.valletix.jalrorix.utils.AppUtils.pulseView(guideTipView);
        // hide the tip again after three seconds
        guideTimer = io.reactivex.Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long d) throws Exception {
                        hideGuideTip();
                    }
                });
    }

    /**
     * Removes the tip and cancels its timer; calling it again, or with no tip shown, does nothing.
     */
    public void hideGuideTip() {
        if (guideTipShowing) {
            guideTipShowing = false;
            ViewGroup layout = (ViewGroup) recyclerView.getParent();
            layout.removeView(guideTipView);
            if (guideTimer != null && !guideTimer.isDisposed()) {
                guideTimer.dispose();
            }
        }
    }

    @Override
    protected void initTouchListener() {
        super.initTouchListener();
        // Any touch turns scroll tracking back on; returning false leaves the event to the
        // RecyclerView.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                trackScroll = true;
                return false;
            }
        });
    }

    /**
     * Posts the tip event on up to three calls while the stored version value is below
     * SHOW_FISH_TIP_FROM. The count goes 0 to 1, 1 to 2 and 2 to 3 with a post each time, and the
     * fourth call stores SHOW_FISH_TIP_FROM instead. From then on each call resets the count to 0.
     */
    private void onLessonNotificationDone() {
        final int SHOW_FISH_TIP_FROM = 18174;
        int showNewVersion = PrefUtils.getInt(activity, "show_fish_tip_version", 0);
        if (showNewVersion < SHOW_FISH_TIP_FROM) {
            int showNum = PrefUtils.getInt(activity, "show_fish_tip_num", 0);
            if (showNum < 3) {
                showNum++;
                PrefUtils.putInt(activity, "show_fish_tip_num", showNum);
                EventBus.getDefault().post(new UserTipEvent("下载的课本，订购的课程都在这里"));
            } else {
                PrefUtils.putInt(activity, "show_fish_tip_version", SHOW_FISH_TIP_FROM);
            }
        } else {
            PrefUtils.putInt(activity, "show_fish_tip_num", 0);
        }
    }

    @Override
    protected void onFirstVisibleChanged(int firstVisible) {
        List<Integer> positions = getNonEmptyPositions();
        int postion = 0;
        for (int i = 1; i < positions.size(); i++) {
            if (firstVisible >= positions.get(i)) {
                postion++;
            }
        }
        if (navPosition != postion) {
            Logger2.d("setNavigationTitlePosition:" + postion);
            navPosition = postion;
            gradeView.setNavigationTitlePosition(postion);
        }
    }

    @Override
    protected void registerBinders() {
        super.registerBinders();
        // Kept in a field for setItemHeight; EmptyItem rows are drawn by this binder.
        sectionBinder = new PsHeaderBinder(this);
        this.getAdapter().register(EmptyItem.class, sectionBinder);
    }

    @Override
    protected void addCommonItems(me.drakeet.multitype.Items items) {
        items.add(new EmptyItem());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAction(ActionData event) {
        performAction(event.action);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, the grade popup is dismissed 50 ms later through the header
        // view.
        if (!isVisibleToUser && gradeView != null) {
            gradeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gradeView.dismissGradePopup();
                }
            }, 50);
        }
    }

    /**
     * Changes the height of the header binder's view and does nothing while the binder has no
     * view; registerBinders must have run first.
     */
    public void setItemHeight(int height) {
        View headerView = sectionBinder.getHeaderView();
        if (headerView != null) {
            headerView.getLayoutParams().height = height;
            headerView.requestLayout();
        }
    }

    @Override
    protected int getScrollOffset() {
        return gradeView.getCurrentTranslationY() == 0 ? gradeView.getCanTranslationHeight() : 0;
    }

    @Override
    protected void clearContent() {
        // Navigation titles are cleared along with the content.
        super.clearContent();
        gradeView.setNavigationTitle(null);
    }

    @Override
    public void scrollToId(String id) {
        // idPositions maps an id to a navigation position, and indexPositions maps that position
        // to an adapter index; an unknown id is logged and ignored. Tracking is off so the jump
        // does not move the title selection again.
        if (!idPositions.containsKey(id)) {
            Logger2.e("not found " + id);
            return;
        }
        trackScroll = false;
        int position = idPositions.get(id);
        gradeView.setNavigationTitlePosition(position);
        navPosition = position;
        restoreScrollPosition(indexPositions.get(position), false);
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        gradeView.setNavigationClickable(isVisibleToUser);
    }

    @Override
    protected PagerHeaderView getStickyHeader() {
        return gradeView;
    }

}
