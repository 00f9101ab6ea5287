/*
 * Builds a collapsible page header above a bound RecyclerView and moves it in step with the list's
 * scrolling. The header has an expanded part and a compact title bar, with tabs, search, a grade
 * picker popup, a slide-up action panel, and a QR scan entry. Scroll events turn into a vertical
 * translation from 0 (expanded) to minus translationRange (collapsed). That translation drives the
 * alpha, visibility and clickability of the two sets of controls. translationRange and the
 * RecyclerView's top padding are measured again on the next pre-draw after any layout-changing
 * setter, so bindRecyclerView must run before that frame.
 */
package com.valletix.jalrorix.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.book.SearchActivity;
import com.valletix.jalrorix.event.DismissEvent;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.nativepage.PSchoolFragment;
import com.valletix.jalrorix.nativepage.model.IconTitleItem;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.ui.MainActivity;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.jalrorix.commonlib.ImageLoader;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.commonlib.view.recyclerview.BaseRecyclerAdapter;
import com.jalrorix.commonlib.view.recyclerview.BaseViewHolder;
import com.jalrorix.commonlib.view.recyclerview.CRecyclerView;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.StringUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for its own buttons; onClick routes each one by view id, so paired
 * expanded and compact controls share one handler.
 */
public class PagerHeaderView extends RelativeLayout implements View.OnClickListener {
    private ImageView scanCodeButton;
    private TextView searchText;
    private CTabLayout tabLayout;
    private LinearLayout searchLayout;
    private TabChangeListener tabChangeListener;
    private PopupWindow gradePopup;
    private View selectedGradeView;
    private TextView gradeText;
    private TextView gradeSideText;
    /**
     * Vertical screen distance between the expanded and compact grade labels; measured once, on
     * the first pre-draw where it is still zero.
     */
    private int gradeOffsetTop;
    private List<IconTitleItem> writeSomethingList;

    /**
     * Animates tab labels between the unselected style (15sp, dark gray) and the selected style
     * (18sp, bold, blue), and reports the selected position to navigationPositionListener.
     */
    private class TabChangeListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (navigationPositionListener != null) {
                navigationPositionListener.onPositionChanged(tab.getPosition());
            }
            // Posted so the style change runs after the tab layout has finished handling the
            // selection, not inside the callback.
            post(new Runnable() {
                @Override
                public void run() {
                    TextView textView = (TextView) tab.getCustomView();
                    textView.getPaint().setFakeBoldText(true);
                    animateTabText(textView, 15, 18, 0xFF333333, 0xFF00B9FF);
                }
            });
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            post(new Runnable() {
                @Override
                public void run() {
                    TextView textView = (TextView) tab.getCustomView();
                    textView.getPaint().setFakeBoldText(false);
                    animateTabText(textView, 18, 15, 0xFF00B9FF, 0xFF333333);
                }
            });
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }
    private TextView titleText;
    private LinearLayout contentLayout;
    private ImageView searchIcon;
    private ImageView addButton;
    private ImageView downloadButton;
    private LinearLayout translateLayout;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Current header offset, kept between minus translationRange (collapsed) and 0 (expanded).
     */
    private int translationY;
    /**
     * Offset at the previous animation frame; its difference from translationY is how far the list
     * is scrolled so it stays aligned with the header.
     */
    private int lastTranslationY;
    /**
     * Scroll distance, counted from the collapsed position, that drives the header while the user
     * drags; it is capped at translationRange.
     */
    private int scrollOffset;
    /**
     * How far the header can move up: its height minus the title bar, status bar and tab strip. It
     * stays zero until the first pre-draw, and setViewsAlpha does nothing while it is zero.
     */
    private int translationRange;
    private ValueAnimator translateAnimator;
    private View statusBarLayout;
    private List<AppConfig.GradeGroup> gradeList;
    private NavigationPositionListener navigationPositionListener;
    private ConstraintLayout titleLayout;
    private ConstraintLayout titleLayoutSide;
    private View dividerView;
    private View divider2View;
    private String searchUrl;
    private LinearLayout writeSomethingContent;
    private View writeSomethingView;
    private View paddingTopView;
    private TextView leftTitleText;
    private BaseRecyclerAdapter writeSomethingAdapter;
    private ImageView addSideButton;
    private ImageView downloadSideButton;
    /**
     * Picks the layout variant: type 2 shows the grade picker and type 1 shows the add and
     * download buttons. It also chooses which list position the scroll logic watches.
     */
    private int pagerType = 2;
    private WriteSomethingListener writeSomethingListener;
    private WatchCacheListener watchCacheListener;

    private TextView guideTipView;
    private Disposable guideTimerDisposable;
    private boolean guideTipShowing;
    private GradeSelectListener gradeSelectListener;
    private int writeSomethingOffsetTop;
    private Fragment attachFragment;

    public PagerHeaderView(Context context) {
        this(context, null);
    }

    public PagerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.native_pager_layout_ps_header, this, true);
        scanCodeButton = (ImageView) findViewById(R.id.iv_scan_code);
        scanCodeButton.setOnClickListener(this);
        searchText = (TextView) findViewById(R.id.tv_search);
        searchText.setOnClickListener(this);

        tabLayout = (CTabLayout) findViewById(R.id.tl_index);
        tabLayout.setTabGravity(Gravity.BOTTOM);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);

        leftTitleText = (TextView) findViewById(R.id.tv_ps_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        gradeText = (TextView) findViewById(R.id.tv_select_gradle);
        gradeText.setOnClickListener(this);
        gradeSideText = (TextView) findViewById(R.id.tv_select_gradle_side);
        gradeSideText.setOnClickListener(this);
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        searchIcon.setOnClickListener(this);

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        addButton = (ImageView) findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
        addSideButton = (ImageView) findViewById(R.id.iv_add_side);
        addSideButton.setOnClickListener(this);

        downloadButton = (ImageView) findViewById(R.id.iv_download);
        downloadButton.setOnClickListener(this);
        downloadSideButton = (ImageView) findViewById(R.id.iv_download_side);
        downloadSideButton.setOnClickListener(this);

        translateLayout = (LinearLayout) findViewById(R.id.ll_translate);

        titleLayoutSide = (ConstraintLayout) findViewById(R.id.rl_title_side);
        titleLayout = (ConstraintLayout) findViewById(R.id.rl_title);
        rootView = findViewById(R.id.rl_root);
        statusBarLayout = findViewById(R.id.status_bar_layout);
        paddingTopView = findViewById(R.id.tv_padding_top);
        divider2View = findViewById(R.id.divider2);
        dividerView = findViewById(R.id.divider);
        // Sizes the status bar spacer to the real status bar height so the title bar sits below
        // it.
        statusBarLayout.getLayoutParams().height = CommonUtils.getStatusBarHeight(getActivity());
        statusBarLayout.requestLayout();

        initGradeText();
    }

    /**
     * Shows a one-time hint under the compact grade label. A preference flag records that it has
     * been shown, so later calls only post DismissEvent and return.
     */
    public void showGuideTip() {
        boolean guideGradeSelect = PrefUtils.getBoolean(getContext(), "guide_grade_select", false);
        if (guideGradeSelect) {
            EventBus.getDefault().post(new DismissEvent());
            return;
        } else {
            PrefUtils.putBoolean(getContext(), "guide_grade_select", true);
        }
        int[] location2 = new int[2];
        gradeSideText.getLocationOnScreen(location2);
        int height = gradeSideText.getHeight();
        // Places the tip just below the grade label's bottom edge on screen, aligned to the
        // parent's right side.
        int y2 = location2[1] + height;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtils.dpToPx(getActivity(), 65));
        params.topMargin = y2;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        guideTipView = new TextView(getActivity());
        guideTipView.setText(R.string.guide_tip_grade_select);
        guideTipView.setTextColor(Color.WHITE);
        guideTipView.getPaint().setFakeBoldText(true);
        guideTipView.setGravity(Gravity.CENTER);
        guideTipView.setBackgroundResource(R.drawable.guide_tip_tool_edit);
        ((RelativeLayout)getParent()).addView(guideTipView, params);
        guideTipShowing = true;
        AppUtils.pulseView(guideTipView);
        // The tip removes itself after 3 seconds on the main thread; hideGuideTip disposes this
        // timer when the user dismisses it sooner.
        guideTimerDisposable = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                hideGuideTip();
            }
        });
    }

    public void hideGuideTip() {
        // The guideTipShowing flag makes repeat calls harmless, so both the timer and a grade
        // click can call this.
        if (guideTipShowing) {
            ((RelativeLayout)getParent()).removeView(guideTipView);
            guideTipShowing = false;
            EventBus.getDefault().post(new DismissEvent());
            if (guideTimerDisposable != null && !guideTimerDisposable.isDisposed()) {
                guideTimerDisposable.dispose();
            }
        }
    }

    /**
     * Puts the saved grade name on both grade labels and creates the tab listener.
     * setNavigationTitle needs that listener, so this runs from the constructor.
     */
    public void initGradeText() {
        AppConfig.GradeOption selectedGrade = PrefsUtil.getSelectedGrade(getContext());
        if (selectedGrade != null) {
            gradeText.setText(selectedGrade.itemname);
            gradeSideText.setText(selectedGrade.itemname);
        }
        tabChangeListener = new TabChangeListener();
    }


    /**
     * Stores the grade groups and builds the popup on the first call with a non-empty list. Later
     * calls only replace the list the adapters read from.
     */
    public void setGradeList(List<AppConfig.GradeGroup> gradeList) {
        this.gradeList = gradeList;
        if (this.gradeList == null || this.gradeList.size() == 0) {
            return;
        }
        // Drops every group whose display value is neither 0 nor 2. The iterator removes them from
        // the caller's own list object, because the field holds that same reference.
        Iterator<AppConfig.GradeGroup> iterator = this.gradeList.iterator();
        while (iterator.hasNext()) {
            AppConfig.GradeGroup gradeGroup = iterator.next();
            if (gradeGroup.display != 0 && gradeGroup.display != 2) {
                iterator.remove();
            }
        }
        if (gradePopup == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_pw_select_grade, null, false);
            CRecyclerView rv = (CRecyclerView) view.findViewById(R.id.rv);
            // Keeps one inner adapter per inner RecyclerView instance, keyed by its hash code, so
            // a recycled row reuses its adapter and does not create a new one on every bind.
            final SparseArray<BaseRecyclerAdapter> innerAdapters = new SparseArray<>();
            BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getContext(), R.layout.native_pager_rv_select_grade) {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    final AppConfig.GradeGroup gradeGroup = gradeList.get(position);
                    TextView tvName = (TextView) holder.findView(R.id.tv_name);
                    tvName.setText(gradeGroup.sectionname);
                    // Only the last group row gets side margins plus 10dp top and bottom margins.
                    if (position == gradeList.size() - 1) {
                        int paddingTopBottom = CommonUtils.dpToPx(getContext(), 10);
                        int nativePageMargin = (int) getResources().getDimension(R.dimen.native_page_margin);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.getItemView().getLayoutParams();
                        layoutParams.setMargins(nativePageMargin, paddingTopBottom, nativePageMargin, paddingTopBottom);
                    }
                    final CRecyclerView rvIn = (CRecyclerView) holder.findView(R.id.rv_in);
                    BaseRecyclerAdapter gradeSectionAdapter = innerAdapters.get(rvIn.hashCode());
                    if (gradeSectionAdapter == null) {
                        gradeSectionAdapter = new BaseRecyclerAdapter(getContext(), R.layout.native_pager_pw_item) {
                            @Override
                            protected void bindItem(BaseViewHolder holder, int position) {
                                // The inner adapter reads its group from the RecyclerView's tag,
                                // which bindItem resets on every bind. A recycled row therefore
                                // shows the group it is bound to now, not the one its adapter was
                                // created for.
                                final AppConfig.GradeSection gradeSection = ((AppConfig.GradeGroup) rvIn.getTag()).section.get(position);
                                AppConfig.GradeOption selectedGrade = PrefsUtil.getSelectedGrade(getContext());
                                if (gradeSection != null) {
                                    TextView tvLeft = (TextView) holder.findView(R.id.tv_left);
                                    // Each section row shows at most two grades: index 0 on the
                                    // left and index 1 on the right. A missing slot is hidden.
                                    if (gradeSection.grade.size() > 0) {
                                        tvLeft.setVisibility(VISIBLE);
                                        tvLeft.setText(gradeSection.grade.get(0).itemname);
                                        tvLeft.setOnClickListener(new GradeItemClickListener(gradeSection.grade.get(0)));
                                        // Matching is done by key against the saved grade. The
                                        // match becomes selectedGradeView, which
                                        // GradeItemClickListener uses to deselect it later, and
                                        // both header labels are refreshed.
                                        if (selectedGrade != null && TextUtils.equals(gradeSection.grade.get(0).key, selectedGrade.key)) {
                                            selectedGradeView = tvLeft;
                                            gradeText.setText(gradeSection.grade.get(0).itemname);
                                            gradeSideText.setText(gradeSection.grade.get(0).itemname);
                                            tvLeft.setSelected(true);
                                        } else {
                                            tvLeft.setSelected(false);
                                        }
                                    } else {
                                        tvLeft.setVisibility(GONE);
                                    }
                                    TextView tvRight = (TextView) holder.findView(R.id.tv_right);
                                    if (gradeSection.grade.size() > 1) {
                                        tvRight.setVisibility(VISIBLE);
                                        tvRight.setText(gradeSection.grade.get(1).itemname);
                                        tvRight.setOnClickListener(new GradeItemClickListener(gradeSection.grade.get(1)));
                                        if (selectedGrade != null && TextUtils.equals(gradeSection.grade.get(1).key, selectedGrade.key)) {
                                            selectedGradeView = tvRight;
                                            gradeText.setText(gradeSection.grade.get(1).itemname);
                                            gradeSideText.setText(gradeSection.grade.get(1).itemname);
                                            tvRight.setSelected(true);
                                        } else {
                                            tvRight.setSelected(false);
                                        }
                                    } else {
                                        tvRight.setVisibility(GONE);
                                    }
                                }
                            }
                        };
                        innerAdapters.put(rvIn.hashCode(), gradeSectionAdapter);
                    }
                    rvIn.setTag(gradeGroup);
                    rvIn.setAdapter(innerAdapters.get(rvIn.hashCode()));
                    innerAdapters.get(rvIn.hashCode()).setDataCount(gradeGroup.section.size());
                }
            };
            rv.setAdapter(adapter);
            adapter.setDataCount(gradeList.size());
            // Focusable and outside-touchable with a transparent background, so a touch outside
            // the popup dismisses it.
            gradePopup = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            gradePopup.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            gradePopup.setOutsideTouchable(true);
            gradePopup.setFocusable(true);
            // Puts the down arrow back on both labels however the popup closes, undoing the up
            // arrow set in showGradePopup.
            gradePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.native_pager_ic_arrow_down);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    gradeText.setCompoundDrawables(null, null, drawable, null);
                    gradeSideText.setCompoundDrawables(null, null, drawable, null);
                }
            });
        }
    }

    /**
     * Needs the popup that setGradeList built, so grades must be set first; with no grades it
     * returns. The arrow flips to up when opening and to down if the popup is already open.
     */
    private void showGradePopup(TextView textView) {
        if (gradeList == null || gradeList.size() == 0) {
            return;
        }
        Drawable drawable;
        if (gradePopup != null && gradePopup.isShowing()) {
            drawable = getContext().getResources().getDrawable(R.drawable.native_pager_ic_arrow_down);
        } else {
            drawable = getContext().getResources().getDrawable(R.drawable.native_pager_ic_arrow_up);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
        textView.setFocusable(true);
        // The negative y offset equal to the label's bottom padding pulls the popup up over that
        // padding.
        gradePopup.showAsDropDown(textView, 0, -textView.getPaddingBottom());
    }

    public void setNavigationTitle(List<String> titles) {
        // The listener is removed before tabs are rebuilt, so selecting tab 0 below does not start
        // its animation. Tab 0 is styled directly and the listener is added back afterwards.
        tabLayout.removeAllTabs();
        tabLayout.removeOnTabSelectedListener(tabChangeListener);
        Paint paint = new Paint();
        paint.setTextSize(CommonUtils.spToPx(getContext(), 18));
        if (titles != null && titles.size() > 0) {
            tabLayout.setVisibility(VISIBLE);
            for (int i = 0; i < titles.size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                TextView tabView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.native_pager_layout_ps_tab, null);
                tabView.setText(titles.get(i));
                tab.setCustomView(tabView);
                // Each tab is measured at the 18sp selected size plus horizontal padding, so its
                // fixed width still fits the text when it grows. For example, text measuring 60px
                // with 12px padding on each side gives 84px.
                int width = (int) paint.measureText(titles.get(i)) + tabView.getPaddingLeft() + tabView.getPaddingRight();
                tabView.getLayoutParams().width = width;
                tabView.requestLayout();
                tabLayout.addTab(tab);
            }
            tabLayout.getTabAt(0).select();
            TextView tab0 = (TextView) tabLayout.getTabAt(0).getCustomView();
            tab0.setTextColor(0xFF00B9FF);
            tab0.setTextSize(18);
            tab0.getPaint().setFakeBoldText(true);
            addPreDrawListeners();
            tabLayout.addOnTabSelectedListener(tabChangeListener);
        } else {
            tabLayout.setVisibility(GONE);
        }
    }

    /**
     * Runs the size and color changes together over 100ms. Color goes through a custom evaluator
     * that blends alpha, red, green and blue separately.
     */
    private void animateTabText(final TextView textView, float start, float end, int startColor, int endColor) {
        ObjectAnimator textSizeAnimator = ObjectAnimator.ofFloat(textView, "textSize", start, end);
        ObjectAnimator textColorAnimator = ObjectAnimator.ofObject(textView, "textColor", new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                int startInt = (Integer) startValue;
                int startA = (startInt >> 24) & 0xff;
                int startR = (startInt >> 16) & 0xff;
                int startG = (startInt >> 8) & 0xff;
                int startB = startInt & 0xff;

                int endInt = (Integer) endValue;
                int endA = (endInt >> 24) & 0xff;
                int endR = (endInt >> 16) & 0xff;
                int endG = (endInt >> 8) & 0xff;
                int endB = endInt & 0xff;

                // Each channel moves linearly and the result is truncated. At fraction 0.5, red
                // from 0x33 (51) to 0x00 gives 51 + (int)(-25.5) = 26, while alpha stays 0xFF for
                // these opaque colors.
                return (startA + (int) (fraction * (endA - startA))) << 24 |
                        (startR + (int) (fraction * (endR - startR))) << 16 |
                        (startG + (int) (fraction * (endG - startG))) << 8 |
                        (startB + (int) (fraction * (endB - startB)));
            }
        }, startColor, endColor);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100);
        animatorSet.playTogether(textSizeAnimator, textColorAnimator);
        animatorSet.start();
    }

    /**
     * Sets a random hot word as the search hint and builds searchUrl from the searchurl field,
     * adding that word as a hotwords query parameter.
     */
    public void setSearchInfo(JsonObject data) {
        List<String> searchWords = null;
        try {
            String hotWord = null;
            if (data.has("hotwords")) {
                JsonArray hotwords = data.getAsJsonArray("hotwords");
                searchWords = new Gson().fromJson(hotwords, new TypeToken<List<String>>(){}.getType());
                if (searchWords == null || searchWords.size() == 0) {
                    searchText.setHint("");
                } else {
                    hotWord = searchWords.get(new Random().nextInt(searchWords.size()));
                    searchText.setHint(hotWord);
                }
            }
            if (data.has("searchurl")) {
                String shareUrl = data.get("searchurl").getAsString();
                // The parameter joins with & when the URL already has a query and with ? when it
                // does not. For example, a?x=1 becomes a?x=1&hotwords=<word>, and with no hot word
                // the parameter is left empty.
                String encodedWord = hotWord == null ? "" : Uri.encode(hotWord);
                if (shareUrl.contains("?")) {
                    searchUrl = shareUrl + "&hotwords=" + encodedWord;
                } else {
                    searchUrl = shareUrl + "?hotwords=" + encodedWord;
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        addPreDrawListeners();
    }

    /**
     * Builds the action panel's item list from JSON. An empty or null array hides both add buttons
     * and leaves the list empty, and showWriteSomethingPanel then does nothing.
     */
    public void setWriteSomethings(JsonArray writeSomethings) {
        writeSomethingList = new ArrayList<>();
        if (writeSomethings == null || writeSomethings.size() == 0) {
            addButton.setVisibility(GONE);
            addSideButton.setVisibility(GONE);
            return;
        }
        addSideButton.setVisibility(VISIBLE);
        try {
            for (JsonElement element : writeSomethings) {
                IconTitleItem item = new Gson().fromJson(element, IconTitleItem.class);
                writeSomethingList.add(item);
            }
            // writeSomethingAdapter is created in getWriteSomethingView, so that method must run
            // before this one for the items to show.
            writeSomethingAdapter.setDataCount(writeSomethingList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the expanded controls out 1.2 times faster than the compact ones fade in. At alpha 0.5
     * the search bar is at 0.4 and the title at 0.5, and from about alpha 0.83 upward the search
     * bar is fully transparent.
     */
    public void setViewsAlpha(float alpha) {
        if (translationRange == 0) {
            return;
        }
        searchLayout.setAlpha(1 - alpha * 1.2f);
        leftTitleText.setAlpha(1- alpha * 1.2f);
        searchIcon.setAlpha(alpha);
        titleText.setAlpha(alpha);
        statusBarLayout.setAlpha(alpha);
        // Only the divider under the compact area that is actually visible is faded: the one below
        // the tabs when tabs are shown, otherwise the plain divider.
        if (tabLayout.getVisibility() == VISIBLE) {
            divider2View.setAlpha(alpha);
        } else {
            dividerView.setAlpha(alpha);
        }
    }

    public void setNavigationTitlePosition(int position) {
        // Positions outside the tab count, or a hidden tab strip, are ignored.
        if (tabLayout.getVisibility() == VISIBLE && position < tabLayout.getTabCount()) {
            tabLayout.getTabAt(position).select();
        }
    }

    /**
     * After a size change the range is measured again and the header snaps back to expanded, but
     * only once a list is bound.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (recyclerView != null) {
            addPreDrawListeners();
            resetTranslation();
        }
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        this.recyclerView = recyclerView;
        // With clip-to-padding off, rows can scroll up through the top padding that reserves space
        // for the header, so they stay visible behind it.
        this.recyclerView.setClipToPadding(false);
        addPreDrawListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops halfway, the header snaps to the nearer end. With a range
                // of 300, an offset of -120 is above the -150 midpoint and animates to 0, while
                // -200 animates to -300.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (Math.abs(translationY) < translationRange) {
                        lastTranslationY = translationY;
                        if (translationY > -translationRange / 2) {
                            animateTranslation(translationY, 0);
                        } else {
                            animateTranslation(translationY, -translationRange);
                        }
                    }
                } else {
                    // Any new drag or fling ends a running snap animation so the two motions do
                    // not compete.
                    cancelTranslation();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                rootView.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // While fully collapsed and scrolling toward the top, the header stays put until
                // the watched row is laid out and its top has come down to the compact bar's
                // bottom edge.
                if (dy < 0 && translationY == -translationRange ) {
                    if (layoutManager.findViewByPosition(pagerType == 2 ? 1 : 0) == null) {
                        return;
                    } else {
                        View view = layoutManager.findViewByPosition(pagerType == 2 ? 1 : 0);
                        if (view != null && layoutManager.findViewByPosition(pagerType == 2 ? 1 : 0).getTop() < getHeight() - translationRange) {
                            return;
                        }
                    }
                }
                // Being at either end resets scrollOffset, so motion always counts from that end:
                // range when expanded, 0 when collapsed.
                if (translationY == 0) {
                    scrollOffset = translationRange;
                } else if (translationY == -translationRange) {
                    scrollOffset = 0;
                }
                scrollOffset -= dy;
                if (scrollOffset >= translationRange) {
                    scrollOffset = translationRange;
                }
                // For example, with a range of 300 from expanded: scrollOffset starts at 300, dy
                // 50 gives 250 and target -50; a further dy 400 gives -150, which is clamped to
                // -300.
                int translationTarget = Math.max(scrollOffset - translationRange, -translationRange);
                if (translationY != translationTarget) {
                    updateTranslation(translationTarget);
                }
            }

        });
    }

    /**
     * Measures on the next frame, once layout sizes are known. Each listener removes itself so it
     * runs once per call.
     */
    private void addPreDrawListeners() {
        titleLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                titleLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                // For example, a 500px header with a 56px title bar, 24px status bar and 40px tabs
                // gives a range of 380.
                translationRange = getHeight() - titleLayout.getHeight() - CommonUtils.getStatusBarHeight(getActivity()) - tabLayout.getHeight();
                // Type 2 pads the list by the header's collapsed height and other types by its
                // full height, so the first rows start below the header.
                recyclerView.setPadding(recyclerView.getPaddingLeft(), pagerType == 2 ? getHeight() - translationRange : getHeight(),
                        recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
                if (attachFragment instanceof PSchoolFragment) {
                    ((PSchoolFragment) attachFragment).setItemHeight(translationRange);
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Moves the list back to its first item with zero offset and stacks from the end
                // after each measurement.
                layoutManager.scrollToPositionWithOffset(0, 0);
                layoutManager.setStackFromEnd(true);
                int[] location = new int[2];
                int[] location2 = new int[2];
                gradeText.getLocationOnScreen(location);
                gradeSideText.getLocationOnScreen(location2);
                if (gradeOffsetTop == 0) {
                    gradeOffsetTop = location2[1] - location[1];
                }
                addButton.getLocationOnScreen(location);
                addSideButton.getLocationOnScreen(location2);
                if (writeSomethingOffsetTop == 0) {
                    writeSomethingOffsetTop = location2[1] - location[1];
                }
                return true;
            }
        });
    }

    /**
     * Inflates a new panel every call and replaces writeSomethingAdapter, so the caller must add
     * the returned view to the screen and use only the newest one.
     */
    public View getWriteSomethingView() {
        writeSomethingView = LayoutInflater.from(getContext()).inflate(R.layout.native_pager_pw_write_something, null, false);
        CRecyclerView recyclerView = (CRecyclerView) writeSomethingView.findViewById(R.id.rv);
        writeSomethingAdapter = new BaseRecyclerAdapter(getContext(), R.layout.native_page_rv_add) {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                final IconTitleItem item = writeSomethingList.get(position);
                setImage((ImageView) holder.findView(R.id.iv), item.icon);
                ((TextView)holder.findView(R.id.tv)).setText(item.title);
                holder.getItemView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing an item hides the panel at once, with no exit animation, before
                        // passing the item's action to the listener.
                        writeSomethingView.setVisibility(GONE);
                        writeSomethingContent.setVisibility(GONE);
                        if (writeSomethingListener != null) {
                            writeSomethingListener.onWriteSomethingClick(item.action);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(writeSomethingAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        writeSomethingContent = (LinearLayout) writeSomethingView.findViewById(R.id.ll_content);
        // Tapping outside the content plays the slide-out animation and hides the panel only when
        // it ends.
        writeSomethingView.findViewById(R.id.ll_other).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.native_pager_translate_bottom_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        writeSomethingView.setVisibility(GONE);
                        writeSomethingContent.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                writeSomethingContent.clearAnimation();
                writeSomethingContent.startAnimation(animation);
            }
        });
        return writeSomethingView;
    }

    /**
     * Duration scales with distance over the full range: with a range of 300, moving from -100 to
     * 0 takes 100/300 × 1000 ≈ 333ms.
     */
    private void animateTranslation(int start, int end) {
        cancelTranslation();
        translateAnimator = ValueAnimator.ofInt(start, end);
        int duration = (int) ((float)Math.abs(end - start) / (float)translationRange * 1000);
        translateAnimator.setDuration(duration);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                translationY = (Integer) animation.getAnimatedValue();
                updateTranslation(translationY);
                // Scrolls the list by the header's change each frame so content stays attached.
                // Moving from -100 to -90 gives a delta of -10, which scrolls the list 10px back
                // down.
                int deltaY = lastTranslationY - translationY;
                recyclerView.scrollBy(0, deltaY);
                lastTranslationY = translationY;
            }
        });
        translateAnimator.start();
    }

    private void cancelTranslation() {
        if (translateAnimator != null && translateAnimator.isRunning()) {
            // end() jumps to the final value and fires a last update, so the header and list
            // finish aligned and do not freeze mid-way.
            translateAnimator.end();
        }
    }

    public void resetTranslation() {
        updateTranslation(0);
    }

    private void updateTranslation(int y) {
        // Past the measured offset, the compact label takes over from the expanded one: type 2
        // swaps the grade labels, and type 1 swaps the download buttons and, when there are
        // actions, the add buttons.
        if (pagerType == 2) {
            if (Math.abs(y) >= Math.abs(gradeOffsetTop)) {
                gradeSideText.setVisibility(INVISIBLE);
                gradeText.setVisibility(VISIBLE);
            } else {
                gradeSideText.setVisibility(VISIBLE);
                gradeText.setVisibility(INVISIBLE);
            }
        } else if (pagerType == 1) {
            if (Math.abs(y) >= Math.abs(writeSomethingOffsetTop)) {
                downloadSideButton.setVisibility(INVISIBLE);
                downloadButton.setVisibility(VISIBLE);
                if (writeSomethingList != null && !writeSomethingList.isEmpty()) {
                    addSideButton.setVisibility(INVISIBLE);
                    addButton.setVisibility(VISIBLE);
                }
            } else {
                downloadSideButton.setVisibility(VISIBLE);
                downloadButton.setVisibility(INVISIBLE);
                if (writeSomethingList != null && !writeSomethingList.isEmpty()) {
                    addSideButton.setVisibility(VISIBLE);
                    addButton.setVisibility(INVISIBLE);
                }
            }
        }
        translationY = y;
        translateLayout.setTranslationY(y);
        // Only the set of controls that can be seen gets touches: the expanded parts accept clicks
        // unless the header is fully collapsed, and the compact bar's controls only when it is.
        searchLayout.setClickable(y != -translationRange);
        titleLayoutSide.setClickable(y != -translationRange);
        paddingTopView.setClickable(y != -translationRange);

        titleLayout.setClickable(y == -translationRange);
        searchIcon.setClickable(y == -translationRange);
        gradeText.setClickable(y == -translationRange);
        downloadButton.setClickable(y == -translationRange);
        addButton.setClickable(y == -translationRange);
        // Passes the collapsed fraction, for example 150 of 300 gives 0.5.
        setViewsAlpha(Math.abs((float)y / (float)translationRange));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_download:
            case R.id.iv_download_side:
                onDownloadClick();
                break;
            case R.id.iv_add:
            case R.id.iv_add_side:
                showWriteSomethingPanel();
                break;
            case R.id.iv_scan_code:
                // The scan and search-bar taps act only while contentLayout has no translation;
                // the compact search icon always opens search.
                if (contentLayout.getTranslationY() == 0) {
                    startScanner(view);
                }
                break;
            case R.id.iv_search:
                IntentUtil.openUrl(searchUrl);
                break;
            case R.id.tv_search:
                if (contentLayout.getTranslationY() == 0) {
                    IntentUtil.openUrl(searchUrl);
                }
                break;
            case R.id.tv_select_gradle_side:
            case R.id.tv_select_gradle:
                hideGuideTip();
                // Looks the view up again by the clicked id, which gives the clicked label itself,
                // so the popup is anchored under whichever grade label was tapped.
                showGradePopup((TextView) findViewById(view.getId()));
                break;
        }
    }

    private void onDownloadClick() {
        if (watchCacheListener != null) {
            watchCacheListener.onCacheClick(null);
        }
    }

    private void startScanner(View view) {
        ((MainActivity)getActivity()).onStartScanner(new BaseActivity.ScannerListener() {
            @Override
            public void onScannerResult(String result, String userType) {
                if(TextUtils.isEmpty(result) || TextUtils.isEmpty(result)) {
                    return;
                }
                handleScanResult(result);
            }
        });
    }

    /**
     * Routes a scan result by its content: a 978 prefix goes to search, a _login| marker goes to
     * login confirmation, a URL is opened, and anything else gets an error toast.
     */
    private void handleScanResult(final String result) {
        if (result.startsWith("978")) {
            startSearchActivity(0, result, 2);
        } else if (result.contains("_login|")) {
            if (CommonUtils.isLoggedIn(getContext())) {
                // Splits at the first pipe. For example, abc_login|xyz gives action abc_login and
                // token xyz, which are sent to the current host's token endpoint.
                String action = result.substring(0, result.indexOf("|"));
                String token = result.substring(result.indexOf("|")+1, result.length());
                String url = "https://" + CommonUtils.getHost(getContext()) + "/auth/token_fire?action=" +action + "&token=" + token;
                ApiFactory.createDefaultService(getContext())
                        .fetch(url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JsonObject>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JsonObject jsonObject) {
                                // A non-empty description is shown as is; otherwise the retcode
                                // decides between the success and failure toasts.
                                String desc = jsonObject.get("description").getAsString();
                                if (!TextUtils.isEmpty(desc)) {
                                    CommonUtils.showToast(getContext(), desc);
                                } else {
                                    if(TextUtils.equals("SUCC", jsonObject.get("retcode").getAsString())) {
                                        CommonUtils.showToast(getContext(), "登录成功！");
                                    } else {
                                        CommonUtils.showToast(getContext(), "登录失败！");
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                CommonUtils.showToast(getContext(), "请先登录，再来扫描!");
            }
        } else if (StringUtil.isUrl(result)) {
            // Links to the app's own host open directly; any other URL needs confirmation in a
            // dialog before it is handed to the system viewer.
            if (isAppHost(result)) {
                IntentUtil.openUrl(result);
            } else {
                ((BaseActivity)getActivity()).showDialog("提示", "该地址" + result +"不是示例应用的地址，如果打开存在一定的风险。您确定要打开这个地址吗？", "取消", null, "继续", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent= new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(result);
                        intent.setData(content_url);
                        getActivity().startActivity(intent);
                    }
                });
            }
        } else {
            CommonUtils.showToast(getContext(), "无法识别二维码内容！");
        }
    }

    /**
     * Lower-cases the host and accepts the exact host or any subdomain of it; a URL with no host
     * is rejected.
     */
    private static boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("learning-app.example") || host.endsWith(".learning-app.example");
    }

    private void startSearchActivity(int typeCode, String query, int category) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("booktype", typeCode);
        if (query != null) {
            intent.putExtra("query", query);
        }
        intent.putExtra("type", category);
        getActivity().startActivity(intent);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, returning null when there is none.
     * Callers such as the scanner and dialogs cast and use the result directly.
     */
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public void setNavigationPosition(NavigationPositionListener listener) {
        this.navigationPositionListener = listener;
    }

    /**
     * A null or empty title is ignored, so the old text stays.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            leftTitleText.setText(title);
            titleText.setText(title);
        }
    }

    /**
     * Handles a tap on one grade cell in the popup; each cell gets its own instance bound to its
     * grade.
     */
    class GradeItemClickListener implements OnClickListener {

        private AppConfig.GradeOption grade;

        public GradeItemClickListener(AppConfig.GradeOption grade) {
            this.grade = grade;
        }

        @Override
        public void onClick(View v) {
            // Tapping the grade that is already selected only closes the popup.
            if (v == selectedGradeView) {
                if (gradePopup != null && gradePopup.isShowing()) {
                    gradePopup.dismiss();
                }
                return;
            }
            if (selectedGradeView != null) {
                selectedGradeView.setSelected(false);
            }
            v.setSelected(true);
            selectedGradeView = v;
            if (gradePopup != null && gradePopup.isShowing()) {
                gradePopup.dismiss();
            }
            // The header labels update only when a listener is set, but the choice is saved either
            // way, so the next popup bind shows it.
            if (gradeSelectListener != null) {
                gradeSelectListener.onGradeSelected(grade);
                gradeText.setText(grade.itemname);
                gradeSideText.setText(grade.itemname);
            }
            PrefsUtil.setSelectedGrade(getContext(), grade);
        }
    }

    public void setOnSelectGradeListener(GradeSelectListener listener) {
        gradeSelectListener = listener;
    }

    public interface GradeSelectListener {
        void onGradeSelected(AppConfig.GradeOption grade);
    }

    public interface NavigationPositionListener {
        void onPositionChanged(int position);
    }

    public void setOnWriteSomethingListener(WriteSomethingListener listener) {
        writeSomethingListener = listener;
    }

    public void setOnWatchCacheListener(WatchCacheListener listener) {
        watchCacheListener = listener;
    }

    /**
     * Type 1 hides the grade labels and shows the add, download and divider views; any other value
     * changes only the stored type.
     */
    public void setPagerType(int type) {
        pagerType = type;
        if (pagerType == 1) {
            gradeText.setVisibility(GONE);
            gradeSideText.setVisibility(GONE);
            addButton.setVisibility(VISIBLE);
            addSideButton.setVisibility(VISIBLE);
            downloadButton.setVisibility(VISIBLE);
            downloadSideButton.setVisibility(VISIBLE);
            dividerView.setVisibility(VISIBLE);
        }
    }

    public interface WriteSomethingListener {
        void onWriteSomethingClick(JsonElement action);
    }

    public interface WatchCacheListener {
        void onCacheClick(JsonElement action);
    }

    public int getCurrentTranslationY() {
        return translationY;
    }

    public int getCanTranslationHeight() {
        return translationRange;
    }

    private void showWriteSomethingPanel() {
        if(writeSomethingList == null || writeSomethingList.size() == 0) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.native_pager_translate_bottom_in);
        writeSomethingView.setVisibility(VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                writeSomethingContent.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        writeSomethingContent.clearAnimation();
        writeSomethingContent.startAnimation(animation);
    }

    /**
     * Applies the color to the title bars, top padding, search area and tabs instead of this view,
     * so the transparent parts show through.
     */
    @Override
    public void setBackgroundColor(int color) {
        findViewById(R.id.rl_title).setBackgroundColor(color);
        findViewById(R.id.rl_title_side).setBackgroundColor(color);
        findViewById(R.id.tv_padding_top).setBackgroundColor(color);
        searchLayout.setBackgroundColor(color);
        tabLayout.setBackgroundColor(color);
    }

    public void setImage(ImageView imageView, String url) {
        RequestOptions options = new RequestOptions();
        // The placeholder is also the error image, and DATA caching stores the fetched source data
        // on disk.
        options.placeholder(R.drawable.default_img_bg).error(R.drawable.default_img_bg);
        options.diskCacheStrategy(DiskCacheStrategy.DATA);
        ImageLoader.with(imageView.getContext()).load(url).apply(options).into(imageView);
    }

    public void setPaddingTop(int paddingTop) {
        View view = findViewById(R.id.tv_padding_top);
        // Sets the top spacer's height directly; the new height takes effect on the next layout
        // pass.
        view.getLayoutParams().height = paddingTop;
        view.requestLayout();
    }

    public void dismissGradePopup() {
        if (gradePopup != null && gradePopup.isShowing()) {
            gradePopup.dismiss();
        }
    }

    /**
     * The fragment receives the measured range through setItemHeight only when it is a
     * PSchoolFragment.
     */
    public void setAttachFragment(Fragment fragment) {
        this.attachFragment = fragment;
    }

    public void setNavigationClickable(boolean clickable) {
        // Inverts the flag: a header that is not clickable has the tab strip intercept touches.
        tabLayout.setInterceptTouchEvent(!clickable);
    }
}
