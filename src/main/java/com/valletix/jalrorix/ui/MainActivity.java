/*
 * Runs the app's five-tab home screen behind a splash view, with each tab a native or web-view
 * fragment in a pager driven by a SlidingTabLayout. Startup flows from onCreate through
 * fetchSysConfig and hideSplash (with a 4 s fallback) into a guide, ad or grade chooser; each of
 * these ends in enableNativeTabs, which builds the pager once a grade is stored. One Handler
 * multiplexes every delayed job by message code: the 30 s screen-saver tick, splash hide, update
 * and push retries, push and tip hiding, and the return-to-foreground check. EventBus subscribers
 * and one broadcast receiver feed in payment, book, login, background and notification events.
 * Shared flags such as fragmentReady, isBackground, inCampus and allowAutoJump gate retries, ads
 * and background video caching.
 */
package com.valletix.jalrorix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.AbsPayActivity;
import com.valletix.jalrorix.event.BackgroundEvent;
import com.valletix.jalrorix.common.event.CleanCacheEvent;
import com.valletix.jalrorix.event.DismissEvent;
import com.valletix.jalrorix.event.HideEvent;
import com.valletix.jalrorix.event.MessageEvent2;
import com.valletix.jalrorix.event.NotificationEvent;
import com.valletix.jalrorix.event.RefreshEvent2;
import com.valletix.jalrorix.event.ResetEvent;
import com.valletix.jalrorix.event.ShowEvent;
import com.valletix.jalrorix.event.UserTipEvent;
import com.valletix.jalrorix.job.SysConfigJob;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.model.Notification2;
import com.valletix.jalrorix.model.Video2;
import com.valletix.jalrorix.nativepage.GradeChooseActivity;
import com.valletix.jalrorix.nativepage.PFishFragment;
import com.valletix.jalrorix.nativepage.POuterFragment;
import com.valletix.jalrorix.nativepage.PSchoolFragment;
import com.valletix.jalrorix.nativepage.PUserFragment;
import com.valletix.jalrorix.nativepage.PWorldFragment;
import com.valletix.jalrorix.receiver.MainService;
import com.valletix.jalrorix.receiver.PushIntentService;
import com.valletix.jalrorix.receiver.PushService;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.valletix.jalrorix.utils.PackageBroadcaster;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.valletix.jalrorix.utils.UserRecordUploader;
import com.valletix.jalrorix.view.SlidingTabLayout;
import com.valletix.jalrorix.web.PaymentActivity;
import com.valletix.jalrorix.web.WebJsBridgeActivity;
import com.galveren.flippedjxb.sdk.Help.FlippedConstans;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.commonlib.event.LoginStatusEvent;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.commonlib.event.RefreshEvent;
import com.jalrorix.wangxiao.event.WXEnterEvent;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.fragment.AbsNativeFragment;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.commonlib.model.Cmd;
import com.valletix.jalrorix.model.PushTag;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.tools.PermissionUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;
import com.jalrorix.videocache.ProxyCacheFactory;
import com.jalrorix.videocache.file.UrlFileNameGenerator;
import com.jalrorix.wangxiao.WangXiaoActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.event.BookEvent;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

/**
 * ARouter opens this screen by its route path. The class is its own Handler.Callback, so every
 * delayed job posted to handler arrives in handleMessage keyed by its what code.
 */
@Route(path = "/jalrorix/openMain")
public class MainActivity extends WebJsBridgeActivity implements Handler.Callback {
    /**
     * ButterKnife fills these fields when bind runs in onCreate, after setContentView; they are
     * null before that point, so no other method may touch them earlier.
     */
    @BindView(R.id.sliding_tabs)
    SlidingTabLayout mSlidingTabLayout;
    @BindView(R.id.pager)
    HackyViewPager mViewPager;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.splash)
    View splashLayout;
    @BindView(R.id.dev_label)
    TextView devLabel;
    @BindView(R.id.fish_tips_view)
    TextView fishTipsView;
    private MainPagerAdapter pagerAdapter;

    /**
     * Holds the latest tip that arrived before tips were allowed. Each new early tip overwrites
     * it, so only the last one is shown once DismissEvent arrives.
     */
    private String pendingTip;
    /**
     * Starts false and is set to true by the first DismissEvent. Nothing in this class resets it,
     * so every later UserTipEvent is shown at once.
     */
    private boolean tipsReady;
    private Disposable gradeGuideDisposable;
    private Disposable lessonNotifyDisposable;

    /**
     * Tips arriving before the grade guide has been dismissed are parked in pendingTip rather than
     * shown over the guide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTipEvent(UserTipEvent event) {
        if (tipsReady) {
            showFishTip(event.user_tip);
        } else {
            pendingTip = event.user_tip;
        }
    }

    /**
     * Opens the tip gate, shows any parked tip, then 5 s later posts ShowEvent, but only if the
     * user is logged in at that moment. A second DismissEvent replaces the stored disposable, so
     * onDestroy can cancel only the latest timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGradeGuideEnd(DismissEvent event) {
        tipsReady = true;
        if (!TextUtils.isEmpty(pendingTip)) {
            showFishTip(pendingTip);
        }
        // The timer emits on a computation thread. observeOn moves the login check and the
        // EventBus post back to the main thread.
        gradeGuideDisposable = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (CommonUtils.isLoggedIn(getApplicationContext())) {
                            EventBus.getDefault().post(new ShowEvent());
                        }
                    }
                });
    }

    /**
     * Logs the event's message after a one second delay on the main thread. The disposable is kept
     * so onDestroy can cancel a log that is still pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLessonNotificationShown(final MessageEvent2 event) {
        lessonNotifyDisposable = Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Logger2.e("MainActivity", event.getMessage());
                    }
                });
    }

    /**
     * Shows the tip with a pulse animation and queues handler message 6, which hides the view
     * again after 3000 ms. A new tip shown within that time queues another 6, and the earlier one
     * can hide it sooner.
     */
    private void showFishTip(String tip) {
        fishTipsView.setText(tip);
        fishTipsView.setVisibility(View.VISIBLE);
        AppUtils.pulseView(fishTipsView);
        handler.sendEmptyMessageDelayed(6, 3000);
    }

    /**
     * Pager adapter for the five main tabs. It keeps its own array of the fragments it hands out,
     * so the activity can reach a tab's fragment by index.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Starts at -1 so the first setPrimaryItem call always applies the tab's status-bar icon
         * style.
         */
        private int currentPosition = -1;
        /**
         * Slots are null until the pager instantiates that position. The array length of 5 is also
         * the page count.
         */
        private AbsFragment[] fragments;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new AbsFragment[5];
        }

        public AbsFragment[] getFragments() {
            return fragments;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment the FragmentManager already holds and calls
            // getItem only when there is none. Recording the result here is the only way the array
            // also sees fragments restored after recreation.
            fragments[position] = (AbsFragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (currentPosition != position) {
                currentPosition = position;
                boolean blackText = fragments[position].isDarkStatusIcon();
                setDarkStatusIcon(blackText);
            }
            // The animated icon of tab 2 plays only while tab 2 is the current page. The
            // instanceof checks cover the case where a static drawable was loaded in place of a
            // GIF.
            if (currentPosition == 2) {
                if (tabGifDrawable instanceof GifDrawable) {
                    ((GifDrawable) tabGifDrawable).start();
                }
            } else {
                if (tabGifDrawable instanceof GifDrawable) {
                    ((GifDrawable) tabGifDrawable).stop();
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            AbsFragment fragment = null;
            switch (position) {
                case 0:
                    // The native school tab counts as ready as soon as it is created, while the
                    // web variant below sets fragmentReady only after its page loads. showAppPush
                    // and showUpdateDialog keep retrying until this flag is true.
                    if (nativeTabsEnabled) {
                        fragment = new PSchoolFragment();
                        fragment.setFlags(2);
                        fragment.setUrl(AppUtils.getHttpBaseUrl(getApplicationContext()) + "/appnative/pschool");
                        // When the cached config asks for it, the session for this tab's URL is
                        // held before the fragment first loads it.
                        AppConfig appConfig = SysConfigTask.getCachedConfig(MainActivity.this);
                        if (appConfig != null && appConfig.session_hold) {
                            NetworkUtils.holdSession(MainActivity.this, fragment.getUrl());
                        }
                        fragment.setViewName(AppUtils.mainTabs[0]);
                        fragment.setRefreshable(true);
                        fragment.setMainTab(true);
                        fragmentReady = true;
                    } else {
                        fragment = new AbsWebViewFragment();
                        fragment.setFlags(2);
                        fragment.setUrl(AppUtils.getHttpBaseUrl(getApplicationContext()) + "/app/pschool");
                        fragment.setViewName(AppUtils.mainTabs[0]);
                        fragment.setRefreshable(true);
                        fragment.setMainTab(true);
                        ((AbsWebViewFragment) fragment).setOnLoadedListener(new AbsWebViewFragment.OnLoadedListener() {
                            @Override
                            public void onLoaded() {
                                fragmentReady = true;
                            }
                        });
                    }
                    break;
                case 1:
                    if (nativeTabsEnabled) {
                        fragment = new POuterFragment();
                        fragment.setFlags(1032);
                        fragment.setUrl(AppUtils.getHttpBaseUrl(getApplicationContext()) + "/appnative/pouter");
                        fragment.setViewName(AppUtils.mainTabs[1]);
                        fragment.setRefreshable(true);
                        fragment.setMainTab(true);
                    } else {
                        fragment = new AbsWebViewFragment();
                        fragment.setFlags(1032);
                        fragment.setUrl(AppUtils.getHttpBaseUrl(getApplicationContext()) + "/app/pouter");
                        fragment.setViewName(AppUtils.mainTabs[1]);
                        fragment.setRefreshable(true);
                        // Only the web variant of this tab delays its first load, by 3000 ms.
                        fragment.setLoadDelay(3000);
                        fragment.setMainTab(true);
                    }
                    break;
                case 2:
                    if (nativeTabsEnabled) {
                        fragment = new PFishFragment();
                        fragment.setFlags(2);
                        fragment.setUrl(AppUtils.getHttpBaseUrl(getApplicationContext()) + "/appnative/pme");
                        fragment.setViewName(AppUtils.mainTabs[2]);
                        // The native tab delays its first load by 1000 ms only when a user is
                        // logged in; logged-out users get an immediate load.
                        if (CommonUtils.isLoggedIn(MainActivity.this)) {
                            fragment.setLoadDelay(1000);
                        }
                        fragment.setMainTab(true);
                        fragment.setRefreshable(true);
                    } else {
                        fragment = new AbsWebViewFragment();
                        fragment.setFlags(2);
                        fragment.setUrl(AppUtils.getHttpBaseUrl(getApplicationContext()) + "/app/pme");
                        fragment.setViewName(AppUtils.mainTabs[2]);
                        fragment.setLoadDelay(1500);
                        fragment.setMainTab(true);
                    }
                    break;
                case 3:
                    if (nativeTabsEnabled) {
                        fragment = new PWorldFragment();
                        fragment.setFlags(1032);
                        fragment.setUrl(AppUtils.getHttpBaseUrl(getApplicationContext()) + "/appnative/pworld");
                        fragment.setViewName(AppUtils.mainTabs[3]);
                        fragment.setRefreshable(true);
                        fragment.setMainTab(true);
                    } else {
                        fragment = new AbsWebViewFragment();
                        fragment.setFlags(1032);
                        fragment.setUrl(AppUtils.getHttpBaseUrl(getApplicationContext()) + "/app/pworld");
                        fragment.setViewName(AppUtils.mainTabs[3]);
                        fragment.setRefreshable(true);
                        fragment.setMainTab(true);
                    }
                    break;
                case 4:
                    if (nativeTabsEnabled) {
                        fragment = new PUserFragment();
                        fragment.setFlags(9224);
                        fragment.setUrl(AppUtils.getHttpBaseUrl(getApplicationContext()) + "/appnative/puc");
                        fragment.setViewName(AppUtils.mainTabs[4]);
                        fragment.setLoadDelay(1000);
                        fragment.setMainTab(true);
                    } else {
                        fragment = new AbsWebViewFragment();
                        fragment.setFlags(9224);
                        // The web account tab loads an auth path, whereas the native variant uses
                        // the appnative path like the other tabs.
                        fragment.setUrl(AppUtils.getHttpBaseUrl(getApplicationContext()) + "/auth/user");
                        fragment.setViewName(AppUtils.mainTabs[4]);
                        fragment.setMainTab(true);
                    }
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Reports 5, the fixed array length, which matches the five entries in the tab name
            // and icon arrays.
            return fragments.length;
        }

    }

    /**
     * Opaque gray (ARGB 0xFF808080) used for unselected tab text when the built-in default tabs
     * are shown.
     */
    static int tabTextColor = 0xFF808080;

    /**
     * tabNames, tabIcons and tabSelectedIcons are parallel arrays indexed by tab position 0–4, and
     * setDefaultTabs reads all three at the same index. Entry 2 of tabIcons is loaded as an
     * animated GIF when it decodes as one.
     */
    static String[] tabNames = {
            "学习",
            "兴趣",
            "我的",
            "世界",
            "账户"
    };
    static int[] tabIcons = {
            R.drawable.ic_tab_a,
            R.drawable.ic_tab_b,
            R.drawable.ic_tab_me,
            R.drawable.ic_tab_c,
            R.drawable.ic_tab_d
    };
    static int[] tabSelectedIcons = {
            R.drawable.ic_tab_a_selected,
            R.drawable.ic_tab_b_selected,
            R.drawable.ic_tab_me_bg,
            R.drawable.ic_tab_c_selected,
            R.drawable.ic_tab_d_selected
    };
    /**
     * For tab 2 this holds a GifDrawable when decoding succeeds, or a plain Drawable otherwise.
     * setPrimaryItem only starts or stops it in the GIF case.
     */
    private Drawable tabGifDrawable;
    /**
     * Set when the app goes to the background. It stays 0 until the first background event, and in
     * that state the foreground handler message 5 does nothing.
     */
    private long backgroundStartTime;

    private HashMap<String, String> stringParams = new HashMap<>();
    private HashMap<String, Boolean> boolParams = new HashMap<>();

    /**
     * Set only by enableNativeTabs, which runs before showTabsOrChooseGrade builds the adapter.
     */
    private boolean nativeTabsEnabled;

    /**
     * Page to open when the adapter is first built. It is 0 on a fresh start and the saved
     * current_item after recreation.
     */
    private int initialTabIndex;

    private long lastBackPressTime;

    /**
     * Makes hideSplash run its work once. The 4 s fallback message, the config success path and
     * state restoration all call it, and only the first call proceeds.
     */
    private boolean needSplash = true;
    /**
     * Reset to true by each handleIntent. It is cleared when the launching intent has its own
     * destination, so showAd will not cover that destination with an ad.
     */
    private boolean allowAutoJump = true;
    /**
     * paying and productId record a payment started through START_PAYMENT. The pay_result
     * broadcast is acted on only when it names the same product.
     */
    private boolean paying;
    private String productId;
    /**
     * Created during field initialisation on the main thread, so messages run on the main looper.
     * Codes: 0 screen-saver tick, 1 hide splash, 2 update retry, 3 push retry, 4 hide small push,
     * 5 return to foreground, 6 hide fish tip.
     */
    private Handler handler = new Handler(this);
    /**
     * True once tab 0 is usable. Gates the in-app push and the update dialog, which retry through
     * handler messages 3 and 2 until it is set.
     */
    private boolean fragmentReady;
    /**
     * Mirrors the last BackgroundEvent. While true, the screen-saver counter runs down and update
     * dialogs are dropped.
     */
    private boolean isBackground;
    /**
     * True while the WXEnterEvent says the user is inside the campus screen. While set, it pauses
     * screen-saver counting and blocks video prefetching.
     */
    private boolean inCampus;
    /**
     * Static flag that is true between onCreate and onDestroy of the latest instance, readable
     * without a reference to the activity.
     */
    public static boolean alive;

    /**
     * Non-null and not disposed while a config fetch or a video prefetch is running.
     * prefetchSchedule uses cacheDisposable as its "already running" check.
     */
    private Disposable sysConfigDisposable;
    private Disposable cacheDisposable;

    /**
     * Foreground usage in milliseconds, moved up or down by 30 000 on each screen-saver tick and
     * clamped at 0.
     */
    private long foregroundTime;
    /**
     * Push views come from ViewStubs and are inflated on first use. Each stays null until a push
     * of its size (large or small) is first shown.
     */
    View pushLargeView;
    ImageView pushLargeImage;
    ImageView pushLargeClose;
    View pushSmallView;
    View pushSmallCard;
    ImageView pushSmallImage;
    View pushSmallBackground;
    TextView pushSmallTitle;
    TextView pushSmallContent;
    ImageView pushSmallClose;

    /**
     * Distinguishes the first LoginStatusEvent after launch from later ones; it only changes what
     * is logged.
     */
    private boolean firstLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alive = true;
        // Status bar handling by API level: on 19–20 a translucent status bar is requested, and on
        // 21 and later the layout is drawn behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//[19,21)
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Reset here so that hideSplash will run once for this instance.
        needSplash = true;
        mViewPager.setLocked(true);
        // A limit of 4 with five pages keeps every created tab fragment alive, so the entries in
        // the adapter's fragments array stay valid while the user switches tabs.
        mViewPager.setOffscreenPageLimit(4);
        // Tabs are styled here, before any config fetch, from the cached config or from the
        // built-in defaults. initTabs does not read its event argument, so null is accepted.
        initTabs(null);

        // On a fresh start the config is fetched, with message 1 as a 4 s fallback in case success
        // never arrives. After recreation, the saved page is restored and the splash is hidden at
        // once.
        if (savedInstanceState == null) {
            fetchSysConfig();
            handler.sendEmptyMessageDelayed(1, 4000);
        } else {
            initialTabIndex = savedInstanceState.getInt("current_item");
            hideSplash();
        }

        // 个推
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        // 注册 个推intentService
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), PushIntentService.class);
        devLabel.setVisibility(View.GONE);

        // The same receiver is registered twice: system-wide for the update action only, and with
        // LocalBroadcastManager for all five actions. onDestroy unregisters both registrations.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valletix.jalrorix.ACTION_SHOW_UPDATE");
        filter.addAction("com.galveren.flippedjxb.ORDER_PAY");
        filter.addAction("com.galveren.flippedjxb.SPEND_TIME");
        filter.addAction("jalrorix.action.pay_result");
        filter.addAction("com.valletix.jalrorix.action_cache_download");

        registerReceiver(actionReceiver, new IntentFilter("com.valletix.jalrorix.ACTION_SHOW_UPDATE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);

        // Routes the launching intent before the first screen-saver tick is queued.
        handleIntent(getIntent());
        // Starts the 30 s screen-saver tick. handleMessage re-posts it on each run, so it keeps
        // going until onDestroy clears the handler.
        handler.sendEmptyMessageDelayed(0, 30000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Checks in order: custom-scheme VIEW links, the tab switch, payment, column jump,
     * account-binding extras, then a workId book. Each branch that acts clears allowAutoJump, so a
     * pending ad will not cover what it opened. A VIEW intent with any other scheme falls through
     * to the extras checks.
     */
    private void handleIntent(Intent intent) {
        allowAutoJump = true;
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            String scheme = uri.getScheme();
            if ("jinxintechnamibox".equals(scheme)) {
                allowAutoJump = false;
                uri = uri.buildUpon().scheme("http").build();
                String url = uri.toString();
                IntentUtil.openWebUrl(url);
                return;
            }
        } else if ("jalrorix.action.showTab".equals(action)) {
            String viewName = intent.getStringExtra("viewName");
            // Tab names are "main_" plus the viewName extra. findTabFragment returns without
            // switching if the pager has not been built yet.
            findTabFragment("main_" + viewName, true);
            return;
        } else if ("jalrorix.intent.action.START_PAYMENT".equals(action)) {
            allowAutoJump = false;
            paying = true;
            productId = intent.getStringExtra("product_id");
            Intent start = new Intent(this, PaymentActivity.class);
            // All extras of the incoming intent are copied to PaymentActivity. productId is kept
            // so the later pay_result broadcast can be matched to this purchase.
            start.putExtras(intent);
            startActivity(start);
            return;
        } else if ("jalrorix.intent.action.ACTION_JUMP_LANMU".equals(action)) {
            allowAutoJump = false;
            String jumpLanmu = intent.getStringExtra("jump_lanmu");
            // The jump_lanmu extra must be a JSON object text. handleJsonAction then switches tabs
            // and may scroll to an item.
            handleJsonAction(new JsonParser().parse(jumpLanmu).getAsJsonObject());
            return;
        }
        String cityId = intent.getStringExtra("cityId");
        String userId = intent.getStringExtra("userId");
        String roleType = intent.getStringExtra("roleType");
        String cpId = intent.getStringExtra("cpId");
        String user = intent.getStringExtra("user");
        String token = intent.getStringExtra("token");
        String appToken = intent.getStringExtra("app_token");
        // Binding needs either all four of cityId, userId, roleType and cpId, or all three of
        // user, token and app_token. Extras missing in the chosen set become the text "null" in
        // the query, because Java string concatenation renders null that way.
        if ((!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(roleType) && !TextUtils.isEmpty(cpId))
                || (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(appToken))) {
            allowAutoJump = false;
            // Parameters are concatenated with keys in alphabetical order. The sign covers exactly
            // this string plus a fixed suffix, so changing the order or the encoding changes the
            // sign.
            String url = "app_token=" + appToken + "&cityId=" + cityId + "&cpId=" + cpId + "&roleType=" + roleType + "&token=" + token + "&user=" + user + "&userId=" + userId;
            String sign = CacheKeyUtil.computeSign(url + "SIGN_SALT_PLACEHOLDER");
            url = AppUtils.getHttpBaseUrl(this) + "/auth/to_binding?" + url + "&sign=" + sign;
            IntentUtil.openWebUrl(url);
            return;
        }
        String workId = intent.getStringExtra("workId");
        BookItem bookItem = null;
        if (!TextUtils.isEmpty(workId)) {
            // The book is looked up only when a workId is present. It is opened only if the local
            // book store knows that id.
            bookItem = BookManager.getInstance().findBook(this, workId);
        }
        if (bookItem != null) {
            allowAutoJump = false;
            BookDownloadUtils.openBook2(this, bookItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sysConfigDisposable != null && !sysConfigDisposable.isDisposed()) {
            sysConfigDisposable.dispose();
        }
        if (cacheDisposable != null && !cacheDisposable.isDisposed()) {
            cacheDisposable.dispose();
        }
        if (gradeGuideDisposable != null && !gradeGuideDisposable.isDisposed()) {
            gradeGuideDisposable.dispose();
        }
        if (lessonNotifyDisposable != null && !lessonNotifyDisposable.isDisposed()) {
            lessonNotifyDisposable.dispose();
        }
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(actionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        alive = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The current page is saved before super stores the rest of the state, so the pager
        // position survives recreation.
        if (mViewPager != null) {
            outState.putInt("current_item", mViewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            checkScreenSaver();
            handler.sendEmptyMessageDelayed(0, 30000);
        } else if (msg.what == 2) {
            showUpdateDialog();
        } else if (msg.what == 3) {
            showAppPush();
        } else if (msg.what == 4) {
            pushSmallView.setVisibility(View.GONE);
        } else if (msg.what == 1) {
            hideSplash();
        } else if (msg.what == 5) {
            // Sent 500 ms after coming back to the foreground. With ad.background_time = 5 the
            // limit is 300 000 ms, so a 6-minute absence (360 000 ms) shows the ad, while a
            // 4-minute one does not.
            long waitMillis = System.currentTimeMillis() - backgroundStartTime;
            AppConfig.Ad ad = findCurrentAd();
            if (backgroundStartTime > 0) {
                if (ad != null) {
                    if (waitMillis > ad.background_time * 60 * 1000) {
                        showAd(ad);
                    }
                }
                // Every return from the background also retries the in-app push, prefetches lesson
                // video without cache cleaning, and tells native tabs the app is in the
                // foreground.
                showAppPush();
                prefetchSchedule(false);
                refreshNativeTabs();
            }
        } else if (msg.what == 6) {
            fishTipsView.setVisibility(View.GONE);
        }
        return true;
    }

    // 前台累计使用时间达到设定值时启动护眼屏保
    private void checkScreenSaver() {
        // Turning the option off also clears the accumulated time, so re-enabling it starts
        // counting from zero.
        boolean enabled = PrefUtils.getBoolean(MainActivity.this, "pref_save_option", true);
        if (!enabled) {
            foregroundTime = 0;
            return;
        }
        String timeoutStr = PrefUtils.getString(MainActivity.this, "pref_save_time", "20");
        // The brightness range is stored in tenths and scaled to 0–255 with integer division. The
        // defaults 4 and 6 give 102 to 153, so a manual brightness of 120 uses the user's timeout,
        // while 200 falls back to 10 minutes.
        int defaultStartVal = PrefUtils.getInt(MainActivity.this, "safe_brightness_start", 0x4);
        int defaultEndVal = PrefUtils.getInt(MainActivity.this, "safe_brightness_end", 0x6);
        boolean inBrightnessRange = false;
        try {
            // Automatic brightness counts as inside the range. If reading the settings throws, the
            // flag stays false and the 10-minute timeout applies.
            int autoMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (autoMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                inBrightnessRange = true;
            } else {
                int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                if (brightness >= defaultStartVal * 255 / 10 && brightness <= defaultEndVal * 255 / 10) {
                    inBrightnessRange = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int timeout = 10;
        if (inBrightnessRange) {
            // The stored timeout is a string in minutes, defaulting to "20", and applies only
            // inside the brightness range.
            timeout = Integer.valueOf(timeoutStr);
        }
        if (CommonUtils.isPad(this)) {
            // Tablets get half the timeout through integer division, for example 20 becomes 10 and
            // the fallback 10 becomes 5.
            timeout = timeout / 2;
        }
        // Time in the background, with the screen saver already showing, or inside the campus
        // screen counts down 30 s per tick instead of up, and the counter is clamped at 0.
        if (isBackground || ScreenSaveActivity.isRunning || inCampus) {
            foregroundTime -= 30000;
        } else {
            foregroundTime += 30000;
        }
        if (foregroundTime < 0) {
            foregroundTime = 0;
        }
        Logger2.d("MainActivity", "isBackground=" + isBackground + ", foregroundTime=" + foregroundTime);
        // With a 20-minute timeout the threshold is 1 200 000 ms, which is 40 foreground ticks.
        // The counter resets, and the saver receives the timeout and the range flag.
        if (foregroundTime >= timeout * 60 * 1000) {
            foregroundTime = 0;
            Intent intent = new Intent(this, ScreenSaveActivity.class);
            intent.putExtra("arg_time", timeout);
            intent.putExtra("arg_brightness", inBrightnessRange);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void fetchSysConfig() {
        // Wraps the callback-based config fetch in an Observable running on the io scheduler. Its
        // values are 1 for success (hide the splash) and 2 for an available update. Completion,
        // from either onFailure or onFinished, shows the in-app push and starts a video prefetch
        // with cache cleaning.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Integer> emitter) throws Exception {
                new SysConfigTask(getApplicationContext()).fetchSysConfig(new SysConfigTask.SysConfigCallback() {
                    @Override
                    public void onFailure(String message) {
                        if (message != null) {
                            Logger2.e(message);
                        }
                        // A failure completes without emitting 1, so the splash is then hidden
                        // only by the 4 s handler fallback.
                        emitter.onComplete();
                    }

                    @Override
                    public void onSuccess() {
                        emitter.onNext(1);
                    }

                    @Override
                    public void onUpdateAvailable() {
                        emitter.onNext(2);
                    }

                    @Override
                    public void onFinished() {
                        Logger2.i("sysconfig done");
                        emitter.onComplete();
                    }
                }, true);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so that onDestroy can cancel a fetch that is still running.
                        sysConfigDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Integer integer) {
                        if (integer == 1) {
                            hideSplash();
                        } else if (integer == 2) {
                            showUpdateDialog();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        showAppPush();
                        prefetchSchedule(true);
                    }
                });
    }


    /**
     * Preloads the video of the lesson nearest to now from the stored schedule and, when asked,
     * deletes cached videos of lessons that started more than 2 h ago. The work runs on an io
     * thread, and the download blocks that thread until it finishes.
     */
    private void prefetchSchedule(final boolean needCleanCache) {
        if (inCampus) {
            Logger2.e("用户正在使用网校，忽略");
            return;
        }
        // cacheDisposable being non-null and not disposed means a run is in progress. It is
        // disposed and nulled on completion or error, and handleWXEvent disposes it without
        // nulling, which isDisposed also lets through.
        if (cacheDisposable != null && !cacheDisposable.isDisposed()) {
            Logger2.e("后台任务进行中，忽略");
            return;
        }
        Logger2.e("开始检查最近开课课程...");
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                String scheduleJson = PrefUtils.getString(getApplicationContext(), "vs_schedule_video", null);
                if (scheduleJson != null) {
                    // The date format must match the start_at strings stored in the schedule JSON,
                    // or parsing the map fails.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    HashMap<Integer, ArrayList<Video2>> map = gson.fromJson(scheduleJson, new TypeToken<HashMap<Integer, ArrayList<Video2>>>() {
                    }.getType());
                    File cacheDir = ProxyCacheFactory.getVideoCacheDir(getApplicationContext());
                    if (!cacheDir.exists()) {
                        Logger2.e("缓存文件夹不存在，创建");
                        cacheDir.mkdirs();
                    }
                    // findNearestLesson returns null unless some lesson starts or started within
                    // one hour of now.
                    Video2 nearestLesson = findNearestLesson(map);//时间轴最近的课程
                    if (needCleanCache) {
                        cleanExpiredVideoCache(nearestLesson, cacheDir, map);
                    }
                    if (nearestLesson == null) {
                        Logger2.e("未找到最近1小时内课程");
                    } else {
                        Logger2.e("最近课程时间: " + nearestLesson.start_at);
                        // Cache files are named by UrlFileNameGenerator from the real video URL,
                        // the same scheme cleanExpiredVideoCache uses, so both methods agree on
                        // file names.
                        String name = new UrlFileNameGenerator().generate(nearestLesson.getRealVideoUrl(MainActivity.this));
                        // 预加载课程视频
                        File cacheFile = new File(cacheDir, name);
                        if (cacheFile.exists()) {
                            Logger2.e("cacheFile存在, size：" + cacheFile.length());
                        } else {
                            // The in-progress download goes to the ".download" sibling of the
                            // cache file. cleanExpiredVideoCache deletes that name too.
                            File tempFile = new File(cacheFile.getParentFile(), cacheFile.getName() + ".download");
                            if (NetworkUtils.isWifiConnected(getApplicationContext())) {
                                Logger2.e("cacheFile不存在, tempFile是否存在：" + tempFile.exists() + ", 开始下载: " + nearestLesson.getRealVideoUrl(MainActivity.this));
                                boolean success = NetworkUtils.downloadFile(ServerConfig.ApiClient.getHttpClient(), nearestLesson.getRealVideoUrl(MainActivity.this), cacheFile, tempFile);
                                Logger2.e("下载结束,是否成功：" + success);
                            } else {
                                Logger2.e("非WIFI，不进行视频缓存");
                            }
                        }
                    }
                }
                // Completes even when no schedule is stored, so onComplete always clears the
                // running flag and runs the cache-size check.
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                cacheDisposable = d;
            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {
                // Clears the running flag so the next trigger can start a new prefetch after a
                // failure.
                if (cacheDisposable != null && !cacheDisposable.isDisposed()) {
                    cacheDisposable.dispose();
                    cacheDisposable = null;
                }
            }

            @Override
            public void onComplete() {
                if (cacheDisposable != null && !cacheDisposable.isDisposed()) {
                    cacheDisposable.dispose();
                    cacheDisposable = null;
                }
                // Runs after every completed prefetch; checkCacheSize itself limits the real check
                // to once per day.
                checkCacheSize();
            }
        });

    }

    /**
     * Returns the lesson whose start is closest to now, before or after, among those less than one
     * hour away. For lessons 50 min ago and 20 min ahead, the diffs are 3 000 000 and 1 200 000
     * ms, so the later one wins. On equal diffs the first one seen is kept, and HashMap iteration
     * order decides which that is.
     */
    private Video2 findNearestLesson(HashMap<Integer, ArrayList<Video2>> map) {
        long systemTime = System.currentTimeMillis();
        long min = 60 * 60 * 1000;
        Video2 preLoadVideo = null;
        Iterator<ArrayList<Video2>> it = map.values().iterator();
        while (it.hasNext()) {
            ArrayList<Video2> video2s = it.next();
            for (Video2 video2: video2s) {
                long lessonTime = video2.start_at.getTime();
                long diff = Math.abs(lessonTime - systemTime);
                if (diff < 1 * 60 * 60 * 1000) {//1小时范围内课程
                    if (min > diff) {
                        preLoadVideo = video2;
                        min = diff;
                    }
                }
            }
        }
        return preLoadVideo;
    }

    /**
     * Deletes both the finished and the partial cache file of every lesson that started more than
     * 2 h ago. For example, a 9:00 lesson is past the limit at 11:30. A lesson is skipped when its
     * real URL equals that of the lesson about to be preloaded.
     */
    private void cleanExpiredVideoCache(Video2 preLoadVideo, File cacheDir, HashMap<Integer, ArrayList<Video2>> map) {
        long now = System.currentTimeMillis();
        Iterator<ArrayList<Video2>> it = map.values().iterator();
        while (it.hasNext()) {
            ArrayList<Video2> video2s = it.next();
            for (Video2 video2: video2s) {
                long lessonTime = video2.start_at.getTime();
                if (now - lessonTime > 2 * 60 * 60 * 1000) {
                    Logger2.e("发现开课时间已过2小时的课程：" +  video2.start_at);
                    if (preLoadVideo != null) {
                        String realVideoUrlToDelete = video2.getRealVideoUrl(this);
                        String realVideoUrlNoToDelete = preLoadVideo.getRealVideoUrl(this);
                        // Different lessons can point to the same video, so the real URLs are
                        // compared to avoid deleting the file about to be used.
                        if (realVideoUrlNoToDelete.equals(realVideoUrlToDelete)) {//比较之前的课程以及这个视频课程的视频地址是否一样
                            Logger2.e("视频地址跟最近课程一致，不清理");
                            continue;
                        }
                    }
                    String name = new UrlFileNameGenerator().generate(video2.getRealVideoUrl(this));
                    File cacheFile = new File(cacheDir, name);
                    File tempFile = new File(cacheFile.getParentFile(), cacheFile.getName() + ".download");
                    if (cacheFile.exists()) {
                        Logger2.e("cacheFile存在，删除");
                        cacheFile.delete();
                    } else {
                        Logger2.e("cacheFile不存在");
                    }
                    if (tempFile.exists()) {
                        Logger2.e("tempFile存在，删除");
                        tempFile.delete();
                    } else {
                        Logger2.e("tempFile不存在");
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleWXEvent(WXEnterEvent event) {
        inCampus = event.enter;

        Logger2.e("MainActivity", inCampus ? "网校进入" : "网校退出");
        if (inCampus) {
            if (cacheDisposable != null && !cacheDisposable.isDisposed()) {
                Logger2.e("停止视频缓存");
                cacheDisposable.dispose();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleScheduleEvent(HideEvent event) {
        Logger2.e("MainActivity", "schedule更新");
        prefetchSchedule(false);
    }


    // 显示服务器下发的应用内推送（大图或小卡片），每个push_id只显示一次
    private void showAppPush() {
        // isDestroyed needs API 17, so older devices rely on the isFinishing check alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        }
        if (isFinishing()) {
            return;
        }
        // Retries every second until a tab is ready, with no retry limit. onDestroy clears the
        // handler, which ends the loop.
        if (!fragmentReady) {
            handler.sendEmptyMessageDelayed(3, 1000);
            return;
        }
        final AppConfig appConfig = SysConfigTask.getCachedConfig(this);
        if (appConfig == null) {
            return;
        }
        if (appConfig.apppush == null) {
            return;
        }
        long startTime = CommonUtils.parseTimeMillis(appConfig.apppush.start_time);
        long endTime = CommonUtils.parseTimeMillis(appConfig.apppush.end_time);
        long time = System.currentTimeMillis();
        // The per-push_id flag is set when a push is shown, so true here means this push has
        // already been displayed.
        boolean isPushEnabled = PrefsUtil.getPushEnabled(this, appConfig.apppush.push_id);
        if (isPushEnabled) {
            return;
        }
        // The push is shown only strictly inside its window; a time equal to start_time or
        // end_time is outside it.
        if (startTime >= time || time >= endTime) {
            return;
        }
        if (TextUtils.isEmpty(appConfig.apppush.b_image)) {
            // The push is marked as shown before its views are set up, so it is shown once per
            // push_id even if the user closes it at once.
            PrefsUtil.setPushEnabled(this, appConfig.apppush.push_id, true);
            // A ViewStub can be inflated only once and leaves the hierarchy afterwards, hence the
            // null check and the stored references.
            if (pushSmallView == null) {
                pushSmallView = ((ViewStub) findViewById(R.id.push_stub_small)).inflate();
                pushSmallCard = pushSmallView.findViewById(R.id.push_card);
                pushSmallImage = (ImageView) pushSmallView.findViewById(R.id.push_image_small);
                pushSmallBackground = pushSmallView.findViewById(R.id.push_image_bg);
                pushSmallTitle = (TextView) pushSmallView.findViewById(R.id.push_title);
                pushSmallContent = (TextView) pushSmallView.findViewById(R.id.push_content);
                pushSmallClose = (ImageView) pushSmallView.findViewById(R.id.push_close_small);
            }
            pushSmallView.setVisibility(View.VISIBLE);
            // showtime is in seconds. Message 4 hides the card after showtime × 1000 ms, so a
            // showtime of 5 hides it after 5000 ms.
            handler.sendEmptyMessageDelayed(4, appConfig.apppush.showtime * 1000);
            pushSmallTitle.setText(appConfig.apppush.title);
            pushSmallContent.setText(appConfig.apppush.content);
            File file = FileUtils.resolveFile(this, appConfig.apppush.s_image);
            Glide.with(this).load(file).into(pushSmallImage);
            File background = FileUtils.resolveFile(this, appConfig.apppush.s_image_bg);
            // The background image is optional; when its file is absent the card keeps its layout
            // background.
            if (background.exists()) {
                Drawable drawable = Drawable.createFromPath(background.getAbsolutePath());
                pushSmallBackground.setBackground(drawable);
            }
            // Tapping the card opens the push URL and hides it, while tapping the surrounding root
            // view or the close button only hides it.
            pushSmallCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openView(appConfig.apppush.url);
                    pushSmallView.setVisibility(View.GONE);
                }
            });
            pushSmallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushSmallView.setVisibility(View.GONE);
                }
            });
            pushSmallClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushSmallView.setVisibility(View.GONE);
                }
            });
            // Both push sizes request the impression monitor URL once they are displayed.
            requestMonitorUrl(appConfig.apppush.monitor);
        } else {
            File file = FileUtils.resolveFile(this, appConfig.apppush.b_image);
            // The large image must already be on disk. When it is missing the push is not marked,
            // so a later call can still show it.
            if (!file.exists()) {
                return;
            }
            PrefsUtil.setPushEnabled(this, appConfig.apppush.push_id, true);
            if (pushLargeView == null) {
                pushLargeView = ((ViewStub) findViewById(R.id.push_stub_large)).inflate();
                pushLargeImage = (ImageView) pushLargeView.findViewById(R.id.push_image_large);
                pushLargeClose = (ImageView) pushLargeView.findViewById(R.id.push_close_large);
            }
            pushLargeView.setVisibility(View.VISIBLE);
            // The image is center-cropped and rounded with 6 dp corners converted to pixels.
            Glide.with(this).load(file)
                    .apply(new RequestOptions().transform(new MultiTransformation(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new com.bumptech.glide.load.resource.bitmap.RoundedCorners(CommonUtils.dpToPx(this, 6.0F)))))
                    .into(pushLargeImage);
            pushLargeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openView(appConfig.apppush.url);
                    pushLargeView.setVisibility(View.GONE);
                }
            });
            pushLargeClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pushLargeView.setVisibility(View.GONE);
                }
            });
            requestMonitorUrl(appConfig.apppush.monitor);
        }
    }

    // 请求推送的监测地址
    private void requestMonitorUrl(String url) {
        // The impression request bypasses the HTTP cache so each display reaches the server. Its
        // result is only logged, from OkHttp's callback thread.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Request request = new Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(url).build();
        ServerConfig.ApiClient.getHttpClient()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            Logger2.i("response success");
                        } else {
                            Logger2.i("response fail:" + response.code());
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cleanCache(CleanCacheEvent event) {
        // Forwards CleanCacheEvent to the WebView cache clear, on the main thread.
        Logger2.i("MainActivity", "clean webview cache");
        clearWebViewCache();
    }

    /**
     * Serves both the system-wide and the local registrations made in onCreate, and dispatches on
     * the intent action.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.galveren.flippedjxb.ORDER_PAY".equals(action)) {
                String bookID = intent.getStringExtra("bookID");
                String bookType = intent.getStringExtra("bookType");
                // The book key is bookID without its last two characters, and the product type is
                // its last character. For example, "12345-1" gives the key "12345" and the type
                // "1".
                String bookKey = bookID.substring(0, bookID.length() - 2);
                String bookProductType = bookID.substring(bookID.length() - 1, bookID.length());
                BookItem rbookItem = BookManager.getInstance().findBook(context, bookKey);
                if (rbookItem != null) {
                    HashMap<String, Object> parmater = new HashMap<>();
                    parmater.put("command", "evaluationend");
                    parmater.put("bookid", rbookItem.bookid);
                    parmater.put("sdkid", "waiyansdk");
                    parmater.put("type", "jxb");
                    parmater.put("product_type", bookProductType);
                    if (bookType != null) {
                        // "simple" is added only when bookType is present, as a comparison against
                        // the SIMPLE open type's string.
                        parmater.put("simple", bookType.equals(FlippedConstans.OPENBOOK_TYPE.SIMPLE.toString()));
                    }
                    // The evaluation result goes out as a MessageEvent carrying the JSON command
                    // for the web side.
                    EventBus.getDefault().post(new MessageEvent("", new Gson().toJson(parmater), "evaluationend"));
                }

            } else if ("com.galveren.flippedjxb.SPEND_TIME".equals(action)) {
                String bookID = intent.getStringExtra("bookID");
                String bookKey = bookID.substring(0, bookID.length() - 2);
                // The refresh event is posted whether or not the book is found; the time is
                // recorded only for a known book.
                EventBus.getDefault().post(new RefreshEvent2());
                BookItem rbookItem = BookManager.getInstance().findBook(context, bookKey);
                if (rbookItem != null) {
                    long morenums = intent.getLongExtra("spendTime", 0);
                    // spendTime is divided by 1000 with truncation, so 90 500 gives 90.
                    int morehour = (int) (morenums / 1000);
                    UserRecordUploader.recordClick(context, rbookItem.bookid, morehour);
                }
            } else if ("com.valletix.jalrorix.ACTION_SHOW_UPDATE".equals(action)) {
                showUpdateDialog();
            } else if ("jalrorix.action.pay_result".equals(action)) {
                String productId = intent.getStringExtra("product_id");
                boolean payResult = intent.getBooleanExtra("success", true);
                // Acts only during a payment started by this activity and only for the same
                // product. The result is rebroadcast to other packages, and the user is then asked
                // whether to leave.
                if (paying && productId.equals(MainActivity.this.productId)) {
                    Intent result = new Intent("jalrorix.intent.action.PAYMENT_RESULT");
                    result.putExtra("product_id", productId);
                    result.putExtra("pay_result", payResult);
                    PackageBroadcaster.broadcastToPackages(context, result);
                    confirmBackToGame();
                }
            } else if ("com.valletix.jalrorix.action_cache_download".equals(action)) {
                // Forwards all extras of the cache-download broadcast to MainService under its own
                // action.
                Intent start = new Intent(context, MainService.class);
                start.setAction("com.valletix.jalrorix.action.WEIKE_EVENT");
                start.putExtras(intent.getExtras());
                context.startService(start);
            }
        }
    };

    /**
     * The update dialog is dropped while the app is in the background, and retried every 3 s until
     * a tab is ready.
     */
    private void showUpdateDialog() {
        if (isBackground) {
            return;
        }
        if (!fragmentReady) {
            handler.sendEmptyMessageDelayed(2, 3000);
            return;
        }
        startActivity(new Intent(MainActivity.this, UpdateDialogActivity.class));
    }

    private void confirmBackToGame() {
        // Confirming finishes this activity, and cancelling only closes the dialog.
        showDialog("提示", "是否要回到游戏界面？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, "取消", null);
    }

    /**
     * Returns the first index whose entry equals name, or -1. A null name gives -1 because
     * equals(null) is false.
     */
    private static int indexOfString(String[] strings, String name) {
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initTabs(ResetEvent event) {
        Logger2.i("初始化tab");
        boolean updated = false;
        AppConfig appConfig = SysConfigTask.getCachedConfig(this);
        if (appConfig != null && appConfig.theme != null) {
            for (AppConfig.Theme theme: appConfig.theme) {
                if (isThemeValid(theme)) {
                    updated = true;
                    if (!TextUtils.isEmpty(theme.theme_bg)) {
                        File src = FileUtils.resolveFile(this, theme.theme_bg);
                        Drawable drawable = Drawable.createFromPath(src.getAbsolutePath());
                        mSlidingTabLayout.setBackground(drawable);
                    }
                    for (AppConfig.Tab tab: theme.tabs) {
                        File src_norlmal = FileUtils.resolveFile(this, tab.normal_icon);
                        File src_select = FileUtils.resolveFile(this, tab.select_icon);
                        File src_back = FileUtils.resolveFile(this, tab.back_icon);
                        File src_select_back = FileUtils.resolveFile(this, tab.select_back_icon);
                        int index = indexOfString(AppUtils.mainTabs, tab.web_name);
                        if (index >= 0) {
                            // Tab 2 needs only its selected icon, which is loaded as a GIF. The
                            // normal icon falls back to that same animated drawable when no normal
                            // file exists.
                            if (index == 2) {
                                if (!src_select.exists()) {
                                    continue;
                                }
                                try {
                                    // GifDrawable throws on files that are not GIFs, so the
                                    // selected icon is then decoded as a static drawable instead.
                                    tabGifDrawable = new GifDrawable(src_select);
                                } catch (Exception e) {
                                    tabGifDrawable = Drawable.createFromPath(src_select.getAbsolutePath());
                                    e.printStackTrace();
                                }
                                Drawable normal = tabGifDrawable;
                                if (src_norlmal.exists()) {
                                    normal = Drawable.createFromPath(src_norlmal.getAbsolutePath());
                                }
                                Drawable back = null;
                                // Background drawables are loaded only when the theme names one;
                                // otherwise null is passed and the tab has no background image.
                                if (!TextUtils.isEmpty(tab.back_icon)) {
                                    back = Drawable.createFromPath(src_back.getAbsolutePath());
                                }
                                Drawable selectBack = null;
                                if (!TextUtils.isEmpty(tab.select_back_icon)) {
                                    selectBack = Drawable.createFromPath(src_select_back.getAbsolutePath());
                                }
                                SlidingTabLayout.TabItem tabItem = mSlidingTabLayout.getTab(2);
                                tabItem.setData(tab.normal_txt, tab.select_txt,
                                        Color.parseColor(tab.normal_color), Color.parseColor(tab.select_color),
                                        normal, tabGifDrawable, back, selectBack);
                            } else {
                                // The other tabs need both icon files. If either is missing the
                                // tab is skipped and keeps its current look.
                                if (!src_norlmal.exists() || !src_select.exists()) {
                                    continue;
                                }
                                Drawable back = null;
                                if (!TextUtils.isEmpty(tab.back_icon)) {
                                    back = Drawable.createFromPath(src_back.getAbsolutePath());
                                }
                                Drawable selectBack = null;
                                if (!TextUtils.isEmpty(tab.select_back_icon)) {
                                    selectBack = Drawable.createFromPath(src_select_back.getAbsolutePath());
                                }
                                SlidingTabLayout.TabItem tabItem = mSlidingTabLayout.getTab(index);
                                tabItem.setData(tab.normal_txt, tab.select_txt,
                                        Color.parseColor(tab.normal_color), Color.parseColor(tab.select_color),
                                        Drawable.createFromPath(src_norlmal.getAbsolutePath()),
                                        Drawable.createFromPath(src_select.getAbsolutePath()), back, selectBack);

                            }
                        }
                    }
                    // Stops after the first valid theme, even if it styled fewer than five tabs.
                    break;
                }
            }
        }
        if (!updated) {
            setDefaultTabs();
        }
    }

    // 使用内置的默认tab样式
    private void setDefaultTabs() {
        // Sets all five tabs from the parallel arrays. Tab 2 uses the animated icon for both
        // states and its selected drawable as the background in both states, while the other tabs
        // get separate icons and no background.
        for (int i = 0; i < 5; i++) {
            SlidingTabLayout.TabItem tabItem = mSlidingTabLayout.getTab(i);
            if (i == 2) {
                try {
                    tabGifDrawable = new GifDrawable(getResources(), tabIcons[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                    tabGifDrawable = ContextCompat.getDrawable(this, tabIcons[i]);
                }
                Drawable drawable = ContextCompat.getDrawable(this, tabSelectedIcons[i]);
                tabItem.setData(tabNames[i], tabNames[i], tabTextColor, themeColor, tabGifDrawable, tabGifDrawable, drawable, drawable);
            } else {
                tabItem.setData(tabNames[i], tabNames[i], tabTextColor, themeColor,
                        ContextCompat.getDrawable(this, tabIcons[i]),
                        ContextCompat.getDrawable(this, tabSelectedIcons[i]), null, null);
            }
        }
    }

    /**
     * A theme is valid only if it has not expired and every non-empty image path it names already
     * exists on disk. A single missing file rejects the whole theme.
     */
    private boolean isThemeValid(AppConfig.Theme theme) {
        long expireTime = CommonUtils.parseTimeMillis(theme.expire_time);
        long currentTime = System.currentTimeMillis();
        if (expireTime < currentTime) {
            return false;
        }
        if (!TextUtils.isEmpty(theme.theme_bg)) {
            File src_bg = FileUtils.resolveFile(this, theme.theme_bg);
            if (!src_bg.exists()) {
                return false;
            }
        }
        for (AppConfig.Tab tab: theme.tabs) {
            if (!TextUtils.isEmpty(tab.normal_icon)) {
                File src_norlmal = FileUtils.resolveFile(this, tab.normal_icon);
                if (!src_norlmal.exists()) {
                    return false;
                }
            }
            if (!TextUtils.isEmpty(tab.select_icon)) {
                File src_select = FileUtils.resolveFile(this, tab.select_icon);
                if (!src_select.exists()) {
                    return false;
                }
            }
            if (!TextUtils.isEmpty(tab.back_icon)) {
                File src_back = FileUtils.resolveFile(this, tab.back_icon);
                if (!src_back.exists()) {
                    return false;
                }
            }
            if (!TextUtils.isEmpty(tab.select_back_icon)) {
                File src_back_select = FileUtils.resolveFile(this, tab.select_back_icon);
                if (!src_back_select.exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    // 隐藏启动页，按需显示引导页或广告，并启动后台服务
    private void hideSplash() {
        // Runs once per instance. Later calls from the timer or config success return here.
        if (!needSplash || isFinishing()) {
            return;
        }
        needSplash = false;
        Logger2.i("***hide splash***");
        int guide_version = PrefUtils.getInt(MainActivity.this, "guide_version", 0);
        long guide_time = PrefUtils.getLong(MainActivity.this, "guide_time", 0);
        // The guide interval is 86 400 000 ms (one day) on tablets and 604 800 000 ms (seven days)
        // on phones.
        long interval = CommonUtils.isPad(this) ? 86400000 : 604800000;
        long now = System.currentTimeMillis();
        // The guide is shown when the stored guide version is below this constant, or when the
        // splash was last hidden longer ago than the interval. For example, a phone last opened 8
        // days ago sees the guide. Otherwise an ad for the current hour may be shown.
        if (guide_version < 18174 || guide_time < now - interval) {
            PrefUtils.setInt(MainActivity.this, "guide_version", 18174);
            showGuide();
        } else {
            showAd(findCurrentAd());
        }
        // The splash view is removed 500 ms later, giving the started guide or ad time to cover
        // the screen.
        splashLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashLayout.setVisibility(View.GONE);
            }
        }, 500);
        // Written on every hide, so guide_time is the last launch, not the last time the guide was
        // shown.
        PrefUtils.setLong(MainActivity.this, "guide_time", now);

        // Background services, the config job and the push token are started here. Any exception
        // is caught and logged so that startup continues.
        try {
            MainService.startInitBook(this);
            MainService.startUpdateToken(this, false);
            MainService.startSetAlarm(this);

            SysConfigJob.scheduleSysConfigJob(true);
            AppUtils.registerPushToken(this);
            AppConfig appConfig = SysConfigTask.getCachedConfig(this);
            // The network check starts only when the config has safety_check data and check_open
            // is set.
            if (appConfig != null && appConfig.safety_check != null) {
                if (appConfig.check_open) {
                    MainService.startCheckNet(this, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 查找当前时段内未过期的广告
    private AppConfig.Ad findCurrentAd() {
        // Returns the first configured ad whose inclusive hour range contains the current hour and
        // that has not expired. With start 8 and end 12, the time 12:45 is hour 12 and matches,
        // while 13:00 does not.
        AppConfig appConfig = SysConfigTask.getCachedConfig(this);
        if (appConfig == null || appConfig.ads == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
        for (AppConfig.Ad ad: appConfig.ads) {
            if (ad.start_time <= hour_of_day && ad.end_time >= hour_of_day) {
                long expireTime = CommonUtils.parseTimeMillis(ad.expire_time);
                if (now < expireTime) {
                    return ad;
                }
            }
        }
        return null;
    }

    private void showAd(AppConfig.Ad ad) {
        // Each path that does not launch an ad activity calls enableNativeTabs directly. A
        // launched ad instead returns through onActivityResult, which enables the tabs afterwards.
        if (!allowAutoJump || ad == null) {
            enableNativeTabs();
            return;
        }
        if (!TextUtils.isEmpty(ad.video_url)) {
            File file = FileUtils.resolveFile(this, ad.video_url);
            long show_ad_time = PrefUtils.getLong(MainActivity.this, "show_ad_time", 0);
            long now = System.currentTimeMillis();
            // A video ad needs its file on disk, a network connection, and more than 30 000 ms
            // since the last ad of either kind, because both kinds share show_ad_time.
            if (file.exists() && NetworkUtils.isNetworkConnected(this) && now - show_ad_time > 30000) {
                PrefUtils.setLong(MainActivity.this, "show_ad_time", now);
                Intent intent = new Intent(this, AdVideoActivity.class);
                intent.putExtra("videoUrl", ad.video_url);
                intent.putExtra("url", ad.url);
                intent.putExtra("countdown_time", ad.countdown_time);
                intent.putExtra("monitor_url", ad.monitor_url);
                startActivityForResult(intent, REQUEST_CODE);
                overridePendingTransition(0, 0);
            } else {
                enableNativeTabs();
            }
        } else if (!TextUtils.isEmpty(ad.img)) {
            File file = FileUtils.resolveFile(this, ad.img);
            long show_ad_time = PrefUtils.getLong(MainActivity.this, "show_ad_time", 0);
            long now = System.currentTimeMillis();
            if (file.exists() && NetworkUtils.isNetworkConnected(this) && now - show_ad_time > 30000) {
                PrefUtils.setLong(MainActivity.this, "show_ad_time", now);
                Intent intent = new Intent(this, AdActivity.class);
                intent.putExtra("img", ad.img);
                intent.putExtra("url", ad.url);
                intent.putExtra("countdown_time", ad.countdown_time);
                intent.putExtra("monitor_url", ad.monitor_url);
                startActivityForResult(intent, REQUEST_CODE);
                overridePendingTransition(0, 0);
            } else {
                enableNativeTabs();
            }
        } else {
            enableNativeTabs();
        }
    }

    private void showGuide() {
        // Opened with the shared request code, so closing the guide leads to enableNativeTabs.
        Intent intent = new Intent(this, GuideActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(0, 0);
    }

    /**
     * Shared by the guide, both ad screens and the grade chooser. Any result with this code,
     * including a cancel, leads to enableNativeTabs.
     */
    private static final int REQUEST_CODE = 1010;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            enableNativeTabs();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 每天最多检查一次缓存大小，超过500M时提示清理
    private void checkCacheSize() {
        // The timestamp is written before the scan starts, so the next check waits a full day even
        // if the scan fails. The limit 500 × 1024 × 1024 is 524 288 000 bytes, and only a larger
        // cache prompts the dialog.
        long check_time = PrefUtils.getLong(MainActivity.this, "check_cache_time", 0);
        long diff = System.currentTimeMillis() - check_time;
        if (diff < 86400000) {
            return;
        }
        PrefUtils.setLong(MainActivity.this, "check_cache_time", System.currentTimeMillis());
        Observable.fromCallable(
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        long size = AppUtils.getCacheSize(MainActivity.this);
                        return size > 500 * 1024 * 1024;
                    }
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean overflow) throws Exception {
                        if (overflow) {
                            showDialog("提示", "检测到你的缓存已超过500M，建议你到“设置”中清除缓存~",
                                    "前往设置",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            openSettings();
                                        }
                                    }, "取消", null);
                        }
                    }
                });
    }

    /**
     * The common end point after the guide, an ad or the grade chooser.
     */
    private void enableNativeTabs() {
        nativeTabsEnabled = true;
        showTabsOrChooseGrade();
    }


    /**
     * Without a stored grade, the grade chooser opens and its result comes back here through
     * onActivityResult. The adapter is built only once, but the location request and the
     * notification check run on every call.
     */
    private void showTabsOrChooseGrade() {
        if (PrefsUtil.getSelectedGrade(this) == null) {
            openGradeChoose();
            return;
        }
        if (pagerAdapter == null) {
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(pagerAdapter);
            // The saved or default page is applied to both the pager and the tab strip so they
            // agree.
            mViewPager.setCurrentItem(initialTabIndex, false);
            mSlidingTabLayout.setTabSelect(initialTabIndex);
            // Tab taps switch pages without animation and mark the tab as selected.
            mSlidingTabLayout.setTabLayoutCallback(new SlidingTabLayout.TabLayoutCallback() {
                @Override
                public void onTabSelected(int position) {
                    mViewPager.setCurrentItem(position, false);
                    mSlidingTabLayout.setTabSelect(position);
                }
            });

        }
        // The location is requested 4 s after the tabs are shown.
        handler.postDelayed(locationTask, 4000);
        checkNotificationPermission();
    }

    private void openGradeChoose() {
        Intent intent = new Intent(this, GradeChooseActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(0, 0);
    }

    /**
     * Stores the received location in preferences. Push tags are saved and synced only when both
     * province and city are known; for province P and city C the tags are P and P_C.
     */
    private Runnable locationTask = new Runnable() {
        @Override
        public void run() {
            requestLocation(new AbsPayActivity.LocationCallback() {
                @Override
                public void onLocationReceived(String latitude, String longitude, String province, String city, String cityCode) {
                    PrefUtils.setString(getApplicationContext(), "user_province", province);
                    PrefUtils.setString(getApplicationContext(), "user_city", city);
                    PrefUtils.setString(getApplicationContext(), "user_latitude", latitude);
                    PrefUtils.setString(getApplicationContext(), "user_longitude", longitude);
                    List<PushTag> tags = new ArrayList<>();
                    if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                        tags.add(new PushTag("NATIVE_TAG_PROVINCE", province, "", false));
                        tags.add(new PushTag("NATIVE_TAG_PROVINCE_CITY", province + "_" + city, "", false));
                        AppUtils.savePushTags(MainActivity.this, tags);
                        AppUtils.syncPushTags(MainActivity.this);
                    }
                }
            });
        }
    };

    // 每天最多提示一次开启通知权限
    private void checkNotificationPermission() {
        // Prompts at most once per day. The timestamp is written only when notifications are off,
        // so the check repeats on every call while they are on.
        long check_time = PrefUtils.getLong(MainActivity.this, "check_notification_time", 0);
        long diff = System.currentTimeMillis() - check_time;
        if (diff <= 86400000) {
            return;
        }
        boolean enabled = NotificationManagerCompat.from(MainActivity.this).areNotificationsEnabled();
        if (!enabled) {
            PrefUtils.setLong(MainActivity.this, "check_notification_time", System.currentTimeMillis());
            PermissionUtils.requestNotificationPermission((Activity) this, (PermissionUtils.PermissionCallback) null);
        }
    }

    //双击退出
    @Override
    public void onBackPressed() {
        // Back presses are ignored while the splash is visible. A second press within 2000 ms of
        // the previous one exits, and every press resets the timer.
        if (splashLayout.isShown()) {
            return;
        }
        if (2000L > System.currentTimeMillis() - this.lastBackPressTime) {
            super.onBackPressed();
        } else {
            this.toast(this.getString(R.string.double_click_quit));
        }
        this.lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void refresh(RefreshEvent event) {
        String viewName = event.destViewName;
        String url = event.url;
        AbsFragment fragment = findTabFragment(viewName, event.hidden == 0);
        if (fragment != null) {
            Logger2.i("MainActivity", "update view: " + viewName);
            fragment.updateView(viewName, url);
        }
    }

    @Override
    public void handleCmdWithArgs(Cmd cmd, String nativeTitle, String nativeJson) {
        if ("main".equals(cmd.region_name)) {
            findTabFragment(cmd.view_name, true);
        } else {
            super.handleCmdWithArgs(cmd, nativeTitle, nativeJson);
        }
    }

    @Override
    public void handleJsonAction(JsonObject jsonObject) {
        AbsFragment fragment = findTabFragment(jsonObject.get("view_name").getAsString(), true);
        if (!jsonObject.has("obj")) {
            return;
        }
        JsonObject obj = jsonObject.get("obj").getAsJsonObject();
        String id = obj.get("id").getAsString();
        if (fragment != null && fragment instanceof AbsNativeFragment) {
            ((AbsNativeFragment) fragment).scrollToId(id);
        }
    }

    @Override
    public void saveJsonData(JsonObject jsonObject) {
        if (jsonObject != null) {
            this.handleCommandObject(jsonObject);
        }

    }

    private final String commandKey = "command";

    private final String signCalendarKey = "signcalendar";

    // 已签到时打开签到日历，否则按command打开签到页
    private void handleCommandObject(JsonObject jsonObject) {
        // Absent keys leave empty strings, which the open methods below treat as nothing to open.
        String command = "";
        String commandValue = "";
        if (jsonObject.get("command") != null) {
            command = jsonObject.get("command").getAsString();
        }
        if (jsonObject.get("signcalendar") != null) {
            commandValue = jsonObject.get("signcalendar").getAsString();
        }
        boolean signed_flag = AppUtils.isSignedInToday(this);
        if (signed_flag) {
            openSignCalendar(commandValue);
        } else {
            openSign(command);
        }
    }

    private void openSignCalendar(String paramsStr) {
        // If the user is already signed in and no calendar target was given, only a toast is
        // shown.
        if (!TextUtils.isEmpty(paramsStr)) {
            openView(paramsStr);
        } else {
            toast("您已签到");
        }
    }

    /**
     * Only the command "sign" navigates, opening the sign page in only-sign mode. Every other
     * value does nothing.
     */
    private void openSign(String paramsStr) {
        if (TextUtils.isEmpty(paramsStr)) {
            return;
        }
        boolean isAutoSign = false;
        if ("sign".equals(paramsStr)) {
            isAutoSign = true;
            ARouter.getInstance()
                    .build("/nativepage/Sign")
                    .withBoolean("onlySign", isAutoSign)
                    .navigation(this);
        }

    }

    // 根据viewName找到对应tab的fragment，可选切换到该tab
    private AbsFragment findTabFragment(String viewName, boolean showFragment) {
        // Returns null before the pager exists or for an unknown name. It can also return null for
        // a known tab whose fragment has not been created yet.
        if (pagerAdapter == null) {
            return null;
        }
        int index = -1;
        if (viewName.equals(AppUtils.mainTabs[0])) {
            index = 0;
        } else if (viewName.equals(AppUtils.mainTabs[1])) {
            index = 1;
        } else if (viewName.equals(AppUtils.mainTabs[2])) {
            index = 2;
        } else if (viewName.equals(AppUtils.mainTabs[3])) {
            index = 3;
        } else if (viewName.equals(AppUtils.mainTabs[4])) {
            index = 4;
        } else {
            return null;
        }
        if (showFragment) {
            // Unlike the tab callback, this switch animates the pager.
            mViewPager.setCurrentItem(index, true);
            mSlidingTabLayout.setTabSelect(index);
        }
        return pagerAdapter.getFragments()[index];
    }

    /**
     * Works from the tab strip alone, so it returns tab items even before the pager adapter
     * exists.
     */
    private SlidingTabLayout.TabItem findTabItem(String viewName) {
        if (viewName.equals(AppUtils.mainTabs[0])) {
            return mSlidingTabLayout.getTab(0);
        } else if (viewName.equals(AppUtils.mainTabs[1])) {
            return mSlidingTabLayout.getTab(1);
        } else if (viewName.equals(AppUtils.mainTabs[2])) {
            return mSlidingTabLayout.getTab(2);
        } else if (viewName.equals(AppUtils.mainTabs[3])) {
            return mSlidingTabLayout.getTab(3);
        } else if (viewName.equals(AppUtils.mainTabs[4])) {
            return mSlidingTabLayout.getTab(4);
        } else {
            return null;
        }
    }

    // 在底部tab上显示红点或数字
    private void showTabTips(String message) {
        // The message is a Cmd JSON. Its which field names the tab without the "main_" prefix,
        // "lightdot" and "lightdigit" pick the badge kind, and any other message leaves the tab
        // unchanged.
        Gson gson = new Gson();
        Cmd cmd = gson.fromJson(message, Cmd.class);
        SlidingTabLayout.TabItem tabItem = findTabItem("main_" + cmd.which);
        if (tabItem != null) {
            if ("lightdot".equals(cmd.message)) {
                tabItem.setTipsDot(cmd.number);
            } else if ("lightdigit".equals(cmd.message)) {
                tabItem.setTipsNumber(cmd.number);
            }
        }
    }

    /**
     * Only native tab fragments are told that the app is back in the foreground; web tabs and
     * empty slots are skipped.
     */
    private void refreshNativeTabs() {
        if (pagerAdapter == null) {
            return;
        }
        for (AbsFragment fragment : pagerAdapter.getFragments()) {
            if (fragment != null && fragment instanceof AbsNativeFragment) {
                ((AbsNativeFragment) fragment).onAppForeground();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(MessageEvent event) {
        String viewName = event.destViewName;
        String requestUrl = event.message;
        if (!TextUtils.isEmpty(viewName) && "foot".equals(viewName)) {
            showTabTips(requestUrl);
            Logger2.i("MainActivity", "foot handle message");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginEvent(LoginStatusEvent event) {
        // Every login change resets query_time. On logout every stored book loses its ordered and
        // suggested state, and each book is written back.
        PrefUtils.setLong(this, "query_time", 0);
        if (!event.isLogin) {
            Logger2.w("dev 登出 清空弹sign记录");
            List<BookItem> list = BookManager.getInstance().loadAllBooks(this);
            if (list != null) {
                for (BookItem bookItem: list) {
                    bookItem.isOrdered = false;
                    bookItem.isSuggest = 0;
                    BookManager.getInstance().upsertBook(this, bookItem);
                }
            }
        } else {
            if (firstLogin) {
                Logger2.w("dev  首次loginevent，不需要检测弹sign");
            } else {
                Logger2.w("dev  登陆检测是否需要弹sign");
            }
        }
        firstLogin = false;

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSdkEvent(BookEvent event) {
        if (event.eventType == 1) {
            UserRecordUploader.recordClick(this, event.bookId, event.duration);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appState(BackgroundEvent event) {
        isBackground = event.isBackground;
        if (isBackground) {
            backgroundStartTime = System.currentTimeMillis();
            handler.removeMessages(5);
        } else {
            handler.sendEmptyMessageDelayed(5, 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNotificationMessage(NotificationEvent event) {
        Notification2 notification = event.notification;
        showNotificationDialog(notification);
    }

    private void showNotificationDialog(final Notification2 notification) {
        // With a large image, only the first action becomes a button, and the dialog is shown over
        // whichever activity is current.
        if (!TextUtils.isEmpty(notification.large_img)) {
            if (notification.actions == null) {
                return;
            }
            DialogUtil.DialogAction action1 = new DialogUtil.DialogAction();
            final JsonObject obj1 = notification.actions.get(0).getAsJsonObject();
            action1.text = obj1.get("name").getAsString();
            // toString on the Gson element gives its JSON text, so a string action keeps its
            // quotes when handed to the fragment.
            final String action = obj1.get("action").toString();
            action1.listener = new View.OnClickListener() {
                public void onClick(View view) {
                    handleNotificationAction(action);
                }
            };
            Activity activity = ((JalrorixApp) getApplication()).getCurrentActivity();
            if (activity != null) {
                // Inside WangXiaoActivity, dialogs appear only in replay mode and are otherwise
                // dropped.
                if (activity instanceof WangXiaoActivity) {
                    if (((WangXiaoActivity) activity).isReplayMode()) {
                        showBigImageDialog((AppCompatActivity) activity, notification.large_img, action1);
                    }
                } else {
                    showBigImageDialog((AppCompatActivity) activity, notification.large_img, action1);
                }
            }
        } else {
            String head_img = TextUtils.isEmpty(notification.head_img) ? null : notification.head_img;
            String title = notification.title;
            String content = notification.content;
            String content_img = null;
            if (!TextUtils.isEmpty(notification.content_img)) {
                content_img = notification.content_img;
            }
            DialogUtil.DialogAction action1 = null, action2 = null, action3 = null;
            if (notification.actions != null) {
                // With two or more actions, the first two become the action2 and action3 buttons
                // and any further actions are ignored. A single action becomes action1.
                if (notification.actions.size() > 1) {
                    action2 = new DialogUtil.DialogAction();
                    final JsonObject obj1 = notification.actions.get(0).getAsJsonObject();
                    action2.text = obj1.get("name").getAsString();

                    final String action = obj1.get("action").toString();
                    action2.listener = new View.OnClickListener() {
                        public void onClick(View view) {
                            handleNotificationAction(action);
                        }
                    };
                    action3 = new DialogUtil.DialogAction();
                    final JsonObject obj2 = notification.actions.get(1).getAsJsonObject();
                    action3.text = obj2.get("name").getAsString();
                    final String secondAction = obj2.get("action").toString();
                    action3.listener = new View.OnClickListener() {
                        public void onClick(View view) {
                            handleNotificationAction(secondAction);
                        }
                    };
                } else {
                    action1 = new DialogUtil.DialogAction();
                    final JsonObject obj1 = notification.actions.get(0).getAsJsonObject();
                    action1.text = obj1.get("name").getAsString();
                    final String action = obj1.get("action").toString();
                    action1.listener = new View.OnClickListener() {
                        public void onClick(View view) {
                            handleNotificationAction(action);
                        }
                    };
                }
            }
            Activity activity = ((JalrorixApp) getApplication()).getCurrentActivity();
            if (activity != null) {
                if (activity instanceof WangXiaoActivity) {
                    if (((WangXiaoActivity) activity).isReplayMode()) {
                        showImageDialog((AppCompatActivity) activity, head_img, title, content, content_img, action1, action2, action3, null);
                    }
                } else {
                    showImageDialog((AppCompatActivity) activity, head_img, title, content, content_img, action1, action2, action3, null);
                }
            }

        }
    }

    // 交给第一个tab的fragment处理通知按钮的动作
    private void handleNotificationAction(String action){

        // Notification button actions are handled by the first tab's fragment without switching to
        // that tab, and nothing happens if that fragment does not exist yet.
        AbsFragment fragment = findTabFragment(AppUtils.mainTabs[0], false);
        if (fragment != null) {
            fragment.handleAction(action);
        }
    }
}
