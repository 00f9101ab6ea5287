/*
 * Shows a daily sign-in dialog. A cached or fetched SignInfo chooses between a logged-out prompt
 * and a logged-in view, which has a four-digit ticker of total days and a horizontal timeline of
 * consecutive days. Pressing the sign button fetches a RewardInfo. On success the ticker and
 * timeline advance one day, and a second later a coupon or points panel replaces the logged-in
 * layout. With the onlySign extra the activity goes straight to that panel, fetching the reward
 * first if none is cached. Fetches run on the io scheduler and deliver on the main thread; their
 * Disposables are released in onDestroy.
 */
package com.valletix.jalrorix.nativepage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.base.ToolbarActivity;
import com.valletix.jalrorix.event.ShowStateEvent;
import com.valletix.jalrorix.model.RewardInfo;
import com.valletix.jalrorix.model.SignInfo;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.jalrorix.commonlib.event.LoginStatusEvent;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Native签到页面
 */
@Route(path = "/nativepage/Sign")
public class SignActivity extends ToolbarActivity implements View.OnClickListener {

    @BindView(R.id.award_coupons_title)
    TextView mAwardCouponsTitle;
    @BindView(R.id.award_integral_desc)
    TextView mAwardIntegralDesc;
    @BindView(R.id.login_notice_content)
    TextView mLoginDays;
    @BindView(R.id.award_integral_notice_content)
    TextView mAwardIntegralNotice;
    @BindView(R.id.award_integral_title)
    TextView mAwardIntegralTitle;
    @BindView(R.id.content_layout)
    RelativeLayout mContentLayout;
    @BindView(R.id.has_login_layout)
    ConstraintLayout mLoginLayout;
    @BindView(R.id.un_login_layout)
    ConstraintLayout mUnLoginLayout;
    @BindView(R.id.award_coupons_layout)
    ConstraintLayout mAwardCouponsLayout;
    @BindView(R.id.award_integral_layout)
    ConstraintLayout mAwardIntegralLayout;
    @BindView(R.id.recycler)
    RecyclerView mRecyclerLine;
    @BindView(R.id.recycler_layout)
    RelativeLayout mRecyclerLayout;

    /**
     * Four tickers hold the thousands, hundreds, tens and ones digits of the total sign-in days,
     * in that order.
     */
    @BindView(R.id.tickerView_qian)
    TickerView mTKQian;
    @BindView(R.id.tickerView_bai)
    TickerView mTKBai;
    @BindView(R.id.tickerView_shi)
    TickerView mTKShi;
    @BindView(R.id.tickerView_ge)
    TickerView mTKGe;

    @BindView(R.id.animation_view)
    LottieAnimationView mAnimationView;
    @BindView(R.id.award_integral_success_content)
    TextView mSignSuccess;
    @BindView(R.id.goto_sign_detail)
    TextView mSeeSignDetail;
    @BindView(R.id.award_integral_img_fault_img)
    ImageView mAwardIntegralImg;
    @BindView(R.id.notice_content)
    TextView mUnLoginNotice;
    @BindView(R.id.login_btn)
    Button mLoginBtn;
    @BindView(R.id.sign_btn)
    Button mSignBtn;
    @BindView(R.id.default_img)
    ImageView mUnLoginImg;
    @BindView(R.id.close_img)
    ImageView mClosImg;
    @BindView(R.id.login_default_img)
    ImageView mLoginImg;
    @BindView(R.id.un_login_title)
    TextView mUnLoginTitle;
    @BindView(R.id.login_title)
    TextView mLoginTitle;

    /**
     * Static, so the value outlives this activity instance within the process; onCreate reloads it
     * from preferences, and each non-null response in loadSignInfo replaces it.
     */
    private static SignInfo signInfo;
    private RewardInfo lotteryInfo;
    private SignTimeLineAdapter timeLineAdapter;
    /**
     * highlightText uses the length of each prefix as the start of its spans: prefixHave for the
     * sign-in count titles, prefixDay for the reward titles.
     */
    private final String prefixHave = "今日已有 ";
    private final String prefixDay = "今日第 ";
    private boolean onlySign;
    private OkHttpClient okHttpClient;
    /**
     * Filled from the first four characters of totaldays in showLoggedInView.
     */
    private String[] digits = new String[]{"0", "0", "0", "0"};
    /**
     * Last total passed to diffDigits. It starts at 0, so the first diff equals the plain digits
     * of the total.
     */
    private int lastNum = 0;
    /**
     * Local sign-ins counted on top of the server total. advanceTicker increments it before use,
     * so the first sign-in shows totaldays + 1.
     */
    private int addCount = 0;
    /**
     * Consecutive sign-in days. It starts from ctotaldays and advanceSignDay bumps it by one.
     */
    private int continuousDays = 0;
    /**
     * Adapter position the timeline scrolls to. It starts at 2, the last entry of the initial
     * three-day list, and ends one higher after each advanceSignDay.
     */
    private int scrollPosition = 2;
    /**
     * Timeline day values. The adapter holds this same list by reference, so appending to it and
     * then calling setDays redraws the timeline.
     */
    private List<Integer> dayList;
    /**
     * Kept so onDestroy can dispose pending fetches; this stops their callbacks from touching
     * views after the activity is gone.
     */
    Disposable loginDisposable;
    Disposable lotteryDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_page_layout_sign);
        // Binding must follow setContentView so that the annotated views exist; every later step
        // uses them.
        ButterKnife.bind(this);
        okHttpClient = getOkHttpClient();

        // Defaults to false, which means the full flow: sign state first, then reward on button
        // press.
        onlySign = getIntent().getBooleanExtra("onlySign", false);

        // Starts all four tickers at 0 before any data arrives.
        initTickers();
        adjustLayoutSize();

        // Either cached value may be null, and a null value triggers a fetch in the branches
        // below.
        signInfo = PrefsUtil.getUserSignInfo(this);
        lotteryInfo = PrefsUtil.getUserAwardInfo(this);

        // onlySign with a cached reward shows the reward panel at once; otherwise the reward is
        // fetched, and its onNext shows the panel because onlySign is true.
        if (onlySign) {
            if (lotteryInfo == null) {
                loadLotteryInfo();
            } else {
                showSignedState();
            }
        } else {
            refreshState();
        }

        // Click listeners and the timeline layout manager are attached here, after the state
        // branch above.
        setupRecycler();
    }

    @Override
    protected void onDestroy() {
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        if (lotteryDisposable != null) {
            lotteryDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Each ticker gets the digit character list, so it can animate through digits when its text
     * changes.
     */
    private void initTickers() {

        mTKQian.setCharacterLists(TickerUtils.provideNumberList());
        mTKBai.setCharacterLists(TickerUtils.provideNumberList());
        mTKShi.setCharacterLists(TickerUtils.provideNumberList());
        mTKGe.setCharacterLists(TickerUtils.provideNumberList());

        mTKQian.setText("0");
        mTKBai.setText("0");
        mTKShi.setText("0");
        mTKGe.setText("0");
    }

    /**
     * On tablets the dialog is fixed at 450×518 dp and the timeline strip at 300 dp; phones keep
     * the layout's own sizes.
     */
    private void adjustLayoutSize() {
        if (CommonUtils.isPad(SignActivity.this)) {
            ViewGroup.LayoutParams params = mContentLayout.getLayoutParams();
            params.width = CommonUtils.dp2px(SignActivity.this, 450);
            params.height = CommonUtils.dp2px(SignActivity.this, 518);
            mContentLayout.setLayoutParams(params);

            params = mRecyclerLayout.getLayoutParams();
            params.width = CommonUtils.dp2px(SignActivity.this, 300);
            mRecyclerLayout.setLayoutParams(params);
        }
    }

    /**
     * 加载用户签到信息
     */
    private void loadSignInfo() {

        final String url = AppUtils.getBaseUrl(getApplicationContext()) + "/appnative/psign";
        // Without network the page cannot show anything, so it closes after the toast.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.toast(this, "网络异常");
            finish();
            return;
        }

        // Stores today's date as the last sign-info request time before the fetch starts, whatever
        // the fetch's outcome.
        String date = AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
        PrefsUtil.setUserSignRequestTime(this, date);

        // subscribeOn applies to the source whatever its position in the chain, so the fetch and
        // the Gson mapping run on io; observeOn moves the results to the main thread.
        ApiFactory.createDefaultService(this).fetchJson(url)
                .map(new Function<JsonObject, SignInfo>() {
                    @Override
                    public SignInfo apply(JsonObject jsonObject) throws Exception {
                        return parseSignInfo(jsonObject);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<SignInfo>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        loginDisposable = d;
                    }

                    @Override
                    public void onNext(SignInfo value) {
                        // A null result is ignored, and the page stays as it is.
                        if (value != null) {
                            Logger2.log("zkx onNext" + value.toString());
                            signInfo = value;
                            PrefsUtil.setUserSignInfo(SignActivity.this, signInfo);
                            // Already signed today: the page stores today as the sign date and
                            // closes. Otherwise refreshState now sees a non-null signInfo and
                            // renders without fetching again.
                            if (value.sign_status) {
                                CommonUtils.toast(SignActivity.this, "您已经签过到");
                                PrefsUtil.setUserSignTime(SignActivity.this, AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
                                finish();
                            } else {
                                refreshState();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any fetch or parse error closes the page.
                        e.printStackTrace();
                        CommonUtils.toast(SignActivity.this, "网络异常");
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void loadLotteryInfo() {

        final String url = AppUtils.getBaseUrl(getApplicationContext()) + "/appnative/plottery";
        // Unlike loadSignInfo, going offline here keeps the page open, so the user can press the
        // sign button again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.toast(this, "需要联网才能使用该功能哦~");
            return;
        }

        ApiFactory.createDefaultService(this).fetchJson(url)
                .map(new Function<JsonObject, RewardInfo>() {
                    @Override
                    public RewardInfo apply(JsonObject jsonObject) throws Exception {
                        return parseRewardInfo(jsonObject);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<RewardInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        lotteryDisposable = d;
                    }

                    @Override
                    public void onNext(RewardInfo value) {
                        if (value != null) {
                            lotteryInfo = value;
                            // lottery_status true means today's reward was already taken, so the
                            // page closes.
                            if (value.lottery_status) {
                                CommonUtils.toast(SignActivity.this, "您已经签过到");
                                finish();
                            } else {
                                // With onlySign the panel shows directly. Otherwise advanceTicker
                                // animates the ticker and timeline first and schedules the panel.
                                if (onlySign) {
                                    showSignedState();
                                } else {
                                    advanceTicker();
                                }
                            }
                            // After any non-null response the button is disabled, so a second
                            // press cannot request again. On error the button stays enabled.
                            mSignBtn.setEnabled(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the page and button state are left unchanged.
                        e.printStackTrace();
                        Logger2.log("zkx onError" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 刷新签到页面
     */
    private void refreshState() {

        // A null signInfo starts a fetch. That fetch's onNext comes back here with signInfo set,
        // unless it closes the page first.
        if (signInfo == null) {
            loadSignInfo();
        } else {
            if (signInfo.isLogin) {
                showLoggedInView();
            } else {
                showLoggedOutView();
            }
        }
    }

    /**
     * Requires lotteryInfo to be non-null. rewardtype 1 shows the coupon panel, and any other
     * value shows the points panel.
     */
    private void showSignedState() {
        mLoginLayout.setVisibility(View.GONE);
        if (1 == lotteryInfo.rewardtype) {//折扣券
            showCouponAward();
        } else {//积分
            showIntegralAward();
        }
        Logger2.log("签到页面关闭，发送event");
        // Posted on the default EventBus each time the reward panel appears.
        EventBus.getDefault().post(new ShowStateEvent(true));
    }

    /**
     * 用户未登录状态
     */
    private void showLoggedOutView() {
        mUnLoginLayout.setVisibility(View.VISIBLE);
        mLoginLayout.setVisibility(View.GONE);
        mUnLoginTitle.setText(CommonUtils.format("今日已有 %s 位签到", signInfo.usernum));
        // The login button's label comes from the server subtitle.
        mLoginBtn.setText(signInfo.subtitle);

        //解析Notice标题
        setUnLoginNotice();

        //highlight title
        highlightText(mUnLoginTitle, "#00b9ff", prefixHave, " 位签到");

        // Records today as the date the logged-out notice was last shown.
        PrefsUtil.setUnloginNoticeTime(this, AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
    }

    /**
     * 用户已登录状态
     */
    private void showLoggedInView() {

        mUnLoginLayout.setVisibility(View.GONE);
        mLoginLayout.setVisibility(View.VISIBLE);

        mLoginTitle.setText(CommonUtils.format("今日已有 %s 位签到", signInfo.usernum));
        //highlight title
        highlightText(mLoginTitle, "#ffffff", prefixHave, " 位签到");

        String dateString = signInfo.totaldays;
        // Requires totaldays to have at least four characters; for example "0123" gives the digits
        // "0","1","2","3".
        digits = new String[]{dateString.substring(0, 1), dateString.substring(1, 2), dateString.substring(2, 3), dateString.substring(3, 4)};
        // The tickers receive per-digit differences from lastNum, not the raw digits. On the first
        // call lastNum is 0, so "0123" gives 0,1,2,3.
        int[] days = diffDigits(dateString);
        //输入当前天数
        mTKQian.setText(days[0] + "");
        mTKBai.setText(days[1] + "");
        mTKShi.setText(days[2] + "");
        mTKGe.setText(days[3] + "");

        // Timeline values are one day before, at and after the current streak. For example
        // ctotaldays 5 gives [4,5,6]. ctotaldays 0 gives [-1,0,1], and the adapter hides the -1
        // entry.
        continuousDays = signInfo.ctotaldays;
        dayList = new ArrayList<>();
        mLoginDays.setText(CommonUtils.format(" 您已连续签到%d天 ", continuousDays));
        dayList.add(continuousDays - 1);
        dayList.add(continuousDays);
        dayList.add(continuousDays + 1);

        // A new adapter is built on every call, replacing any earlier timeline state.
        timeLineAdapter = new SignTimeLineAdapter(this, dayList);
        mRecyclerLine.setAdapter(timeLineAdapter);

    }

    /**
     * Splits both numbers into four digits and returns (new − old + 10) mod 10 for each one; the
     * +10 keeps the result non-negative. Example: lastNum 119, str "0123" gives tens 2+10−1=11→1
     * and ones 3+10−9=4, so [0,0,1,4]. lastNum then becomes 123. It assumes totals from 0 to 9999.
     */
    private int[] diffDigits(String str) {
        Logger2.log("oldNum:" + lastNum);
        int newNum = Integer.parseInt(str);
        int newQian = newNum / 1000;
        int newBai = (newNum % 1000) / 100;
        int newShi = (newNum % 100) / 10;
        int newGe = (newNum % 10);

        int oldQian = lastNum / 1000;
        int oldBai = (lastNum % 1000) / 100;
        int oldShi = (lastNum % 100) / 10;
        int oldGe = (lastNum % 10);

        lastNum = newNum;
        Logger2.log("oldNum:" + lastNum);
        return new int[]{
                (newQian + 10 - oldQian) > 9 ? (newQian + 10 - oldQian - 10) : (newQian + 10 - oldQian),
                (newBai + 10 - oldBai) > 9 ? (newBai + 10 - oldBai - 10) : (newBai + 10 - oldBai),
                (newShi + 10 - oldShi) > 9 ? (newShi + 10 - oldShi - 10) : (newShi + 10 - oldShi),
                (newGe + 10 - oldGe) > 9 ? (newGe + 10 - oldGe - 10) : (newGe + 10 - oldGe)};
    }

    /**
     * Plain four-digit split with no reference to lastNum, which it only logs. For example "124"
     * gives [0,1,2,4].
     */
    private int[] splitDigits(String str) {
        Logger2.log("oldNum:" + lastNum);
        int newNum = Integer.parseInt(str);
        int newQian = newNum / 1000;
        int newBai = (newNum % 1000) / 100;
        int newShi = (newNum % 100) / 10;
        int newGe = (newNum % 10);

        return new int[]{newQian, newBai, newShi, newGe};
    }

    private void showCouponAward() {

        mAwardCouponsLayout.setVisibility(View.VISIBLE);
        // The server's usernum fills the title, and the number is highlighted between prefixDay
        // and the suffix.
        mAwardCouponsTitle.setText(CommonUtils.format("今日第 %s 位签到", lotteryInfo.usernum));
        highlightText(mAwardCouponsTitle, "#ffffff", prefixDay, " 位签到");
    }

    private void showIntegralAward() {

        mAwardIntegralLayout.setVisibility(View.VISIBLE);

        // Empty or null texts become "" so the views are cleared rather than left with stale text.
        mSignSuccess.setText(TextUtils.isEmpty(lotteryInfo.subtitle) ? "" : lotteryInfo.subtitle);
        mSeeSignDetail.setText(TextUtils.isEmpty(lotteryInfo.cathistory) ? "" : lotteryInfo.cathistory);

        mAwardIntegralTitle.setText(CommonUtils.format("今日第 %s 位签到", lotteryInfo.usernum));
        highlightText(mAwardIntegralTitle, "#ffffff", prefixDay, " 位签到");

        // A zero or negative reward leaves the congratulation line empty. Positive values are
        // highlighted in red between "恭喜您抽中 " and " 积分".
        if (lotteryInfo.rewardnum <= 0) {
            mAwardIntegralNotice.setText("");
        } else {
            mAwardIntegralNotice.setText(CommonUtils.format("恭喜您抽中 %d 积分", lotteryInfo.rewardnum));
            highlightText(mAwardIntegralNotice, "#FC595F", "恭喜您抽中 ", " 积分");
        }

        mAwardIntegralDesc.setText(lotteryInfo.title);

        // Handler() binds to the calling thread's looper, here the main thread. The animation
        // asset is set 10 ms later, with no repeats.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimationView.setAnimation("awardbox.json");
                mAnimationView.setRepeatCount(0);
            }
        }, 10);
    }

    /**
     * 高亮指定文字内容
     */
    private void highlightText(TextView view, String colorString, String prefixStr, String suffixStr) {
        // The spans run from the end of the prefix to length − suffix length + 1 of the trimmed
        // text. Example: "今日已有 1234 位签到" has length 13, prefix 5 and suffix 4, so indexes 5 to 10
        // ("1234" and the space after it) are coloured, bolded and scaled to 1.42×.
        String content = view.getText().toString().trim();

        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor(colorString)), prefixStr.length(), ss.length() - suffixStr.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), prefixStr.length(), ss.length() - suffixStr.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.42f), prefixStr.length(), ss.length() - suffixStr.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setText(ss);
    }

    private void setUnLoginNotice() {
        String content = CommonUtils.format("您还未登录\n\n%s", signInfo.title);
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, "您还未登录".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.25f), 0, "您还未登录".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mUnLoginNotice.setText(AppUtils.fromHtml(signInfo.title));
    }

    /**
     * All four clickable views route to this activity's onClick. The timeline is laid out
     * horizontally and cannot take focus.
     */
    private void setupRecycler() {

        mLoginBtn.setOnClickListener(this);
        mSignBtn.setOnClickListener(this);
        mClosImg.setOnClickListener(this);
        mSeeSignDetail.setOnClickListener(this);
        ScrollLinearLayoutManager layoutManager = new ScrollLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerLine.setLayoutManager(layoutManager);
        mRecyclerLine.setFocusable(false);
        mRecyclerLine.setFocusableInTouchMode(false);
    }

    /**
     * Runs on the main thread. A successful login refetches sign info, and logout events are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginStatusEvent event) {
        if (event.isLogin) {
            loadSignInfo();
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.close_img:
                // Closing by the X tells listeners the page is done before finishing.
                EventBus.getDefault().post(new ShowStateEvent(true));
                finish();
                break;
            case R.id.goto_sign_detail:
                // Opens the reward history link from lotteryInfo, so this view is only meaningful
                // once a reward has loaded.
                IntentUtil.openUrl(lotteryInfo.url);
                EventBus.getDefault().post(new ShowStateEvent(true));
                finish();
                break;
            case R.id.sign_btn:
                loadLotteryInfo();
                break;
            case R.id.login_btn:
                // Opens the login link and closes without posting ShowStateEvent, unlike the other
                // exits.
                IntentUtil.openUrl(signInfo.url);
                finish();
                break;
        }
    }

    /**
     * Styles each timeline item by its position: 0 is the previous day and is hidden when its
     * value is -1; 1 is the current streak day, scaled up slightly; 2 is the next day in gray, or
     * red once signed; 3 appears only after signing.
     */
    private class SignTimeLineAdapter extends RecyclerView.Adapter {

        class TimeLineViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout rootView;
            private ImageView ballImg;
            private TextView dayText;
            private View leftLine;
            private View rightLine;

            public TimeLineViewHolder(View itemView) {
                super(itemView);

                rootView = itemView.findViewById(R.id.root_view);
                ballImg = itemView.findViewById(R.id.ball_img);
                dayText = itemView.findViewById(R.id.day);
                leftLine = itemView.findViewById(R.id.bg_view_left);
                rightLine = itemView.findViewById(R.id.bg_view_right);
            }
        }

        private Context context;
        private List<Integer> days;
        /**
         * Starts at -2 so that neither the highlight branch (-2) nor the reset branch (-3) matches
         * any real position until setHighlightPosition is called.
         */
        private int highlightPos = -2;
        /**
         * setSigned does not notify, so it must be followed by setDays or setHighlightPosition for
         * items to be redrawn.
         */
        private boolean signed;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((TimeLineViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        public SignTimeLineAdapter(Context context, List<Integer> days) {
            this.context = context;
            this.days = days;
        }

        @NonNull
        public TimeLineViewHolder createItem(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.native_pager_sign_time_line_item, parent, false);
            return new TimeLineViewHolder(view);
        }

        public void bindItem(@NonNull TimeLineViewHolder holder, int position) {

            // Tablets widen each item to 100 dp to fill the wider strip.
            if (CommonUtils.isPad(context)) {
                ViewGroup.LayoutParams params = holder.rootView.getLayoutParams();
                params.width = CommonUtils.dp2px(context, 100);
                holder.rootView.setLayoutParams(params);
            }
            Integer day = days.get(position);
            holder.dayText.setText(CommonUtils.format(" %d天 ", day));

            switch (position) {
                case 0:
                    // Hides the ball and label when the streak is 0, since the previous day would
                    // be -1.
                    if (-1 == day) {
                        holder.dayText.setVisibility(View.GONE);
                        holder.ballImg.setVisibility(View.GONE);
                    } else {
                        holder.dayText.setVisibility(View.VISIBLE);
                        holder.ballImg.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    holder.leftLine.setBackgroundResource(R.drawable.native_pager_sign_line_mid_red);

                    // Grows the ball and label from 1.0× to 1.2× about their centre over 100 ms,
                    // after a 100 ms delay. fillAfter keeps them enlarged.
                    ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    animation.setFillBefore(false);
                    animation.setStartOffset(100);
                    animation.setRepeatCount(0);

                    holder.ballImg.startAnimation(animation);
                    holder.dayText.startAnimation(animation);
                    break;
                case 2:
                    holder.leftLine.setBackgroundResource(R.drawable.native_pager_sign_line_mid_gray);
                    holder.rightLine.setBackgroundResource(R.drawable.native_pager_sign_shape_corner_gray);
                    holder.ballImg.setBackgroundResource(R.drawable.native_pager_sign_shape_gray_ball);
                    // Once signed, position 2 holds today's new day, so its label turns red.
                    if (signed) {
                        holder.dayText.setTextColor(0xFFFF4444);
                    } else {
                        holder.dayText.setTextColor(0xFF999999);
                    }
                    break;
                case 3:
                    // The fourth item exists only after advanceSignDay appends a day; it is shown
                    // in gray as the next upcoming day.
                    if (signed) {
                        holder.itemView.setVisibility(View.VISIBLE);
                        holder.ballImg.setBackgroundResource(R.drawable.native_pager_sign_shape_gray_ball);
                        holder.dayText.setTextColor(0xFF999999);
                    } else {
                        holder.itemView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

            // The newly signed day gets a red ball and label that grow from 0.5× to 1.2× over 500
            // ms.
            if (position == (highlightPos)) {
                holder.dayText.setTextColor(0xFFFF4444);
                holder.ballImg.setBackgroundResource(R.drawable.shape_red_ball);

                ScaleAnimation highlightAnimation = new ScaleAnimation(0.5f, 1.2f, 0.5f, 1.2f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                highlightAnimation.setDuration(500);
                highlightAnimation.setFillAfter(true);
                highlightAnimation.setFillBefore(false);
                highlightAnimation.setStartOffset(100);
                highlightAnimation.setRepeatCount(0);

                holder.ballImg.startAnimation(highlightAnimation);
                holder.dayText.startAnimation(highlightAnimation);

            } else if (position == (highlightPos - 1)) {//新添签到时间，上一位置重置小圆点大小

                ScaleAnimation resetAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                resetAnimation.setDuration(500);
                resetAnimation.setFillAfter(true);
                resetAnimation.setFillBefore(false);
                resetAnimation.setStartOffset(100);
                resetAnimation.setRepeatCount(0);

                holder.ballImg.startAnimation(resetAnimation);
                holder.dayText.startAnimation(resetAnimation);

            }
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty timeline rather than failing.
            return null == days ? 0 : days.size();
        }

        public void setDays(List<Integer> days) {
            this.days = days;
            // A full rebind replays each item's position-based styling and animations.
            super.notifyDataSetChanged();
        }

        public void setHighlightPosition(int position) {
            this.highlightPos = position;
            super.notifyDataSetChanged();
        }

        public void setSigned(boolean signed) {
            this.signed = signed;
        }
    }

    /**
     * 可控制平滑滚动速度、可禁止横向滑动的LayoutManager
     */
    private class ScrollLinearLayoutManager extends LinearLayoutManager {

        private boolean scrollEnabled = true;

        public ScrollLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Gives 200 ms per inch instead of the base scroller's 25, so scrolls are
                    // eight times slower. At 480 dpi that is about 0.42 ms per pixel, so 300 px
                    // takes about 125 ms.
                    return 200f / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        @Override
        public boolean canScrollHorizontally() {
            // Horizontal scrolling needs both the flag and the base manager's horizontal
            // orientation.
            return scrollEnabled && super.canScrollHorizontally();
        }

    }

    /**
     * Shows the server total plus local sign-ins as plain digits. For example totaldays "0123"
     * with addCount 1 gives 124, shown as 0,1,2,4.
     */
    private void advanceTicker() {

        addCount++;
        int[] result = splitDigits((Integer.parseInt(signInfo.totaldays) + addCount) + "");
        mTKQian.setText(result[0] + "");
        mTKBai.setText(result[1] + "");
        mTKShi.setText(result[2] + "");
        mTKGe.setText(result[3] + "");

        advanceSignDay();
    }

    private void advanceSignDay() {

        // The next day value after the list's last entry. With continuousDays 5 the list [4,5,6]
        // gets 7 appended, and the streak becomes 6.
        int todayPos = continuousDays + 2;

        continuousDays++;
        dayList.add(todayPos);
        // signed must be set before setDays, because setSigned alone does not redraw.
        timeLineAdapter.setSigned(true);
        timeLineAdapter.setDays(dayList);
        // Scrolls to one past the old scrollPosition, highlights the old position, then leaves
        // scrollPosition one higher. From 2, it scrolls to 3, highlights 2 and ends at 3.
        scrollPosition++;
        mRecyclerLine.smoothScrollToPosition(scrollPosition);
        scrollPosition--;
        timeLineAdapter.setHighlightPosition(scrollPosition);
        scrollPosition++;
        mLoginDays.setText(CommonUtils.format(" 您已连续签到%d天 ", continuousDays));

        // Stores today as the sign date, as loadSignInfo does for an already-signed user.
        PrefsUtil.setUserSignTime(SignActivity.this, AppUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));

        // After one second, letting the timeline animation run, the reward panel replaces the
        // logged-in layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showSignedState();
            }
        }, 1000);

    }

    /**
     * Turns the JsonObject back into a string and lets Gson map it onto SignInfo by field name.
     */
    private SignInfo parseSignInfo(JsonObject jsonObject) {
        String json = jsonObject.toString();
        return new Gson().fromJson(json, SignInfo.class);
    }

    private RewardInfo parseRewardInfo(JsonObject jsonObject) {
        String json = jsonObject.toString();
        return new Gson().fromJson(json, RewardInfo.class);
    }
}
