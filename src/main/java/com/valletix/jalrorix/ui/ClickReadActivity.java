/*
 * Shows a book as swipeable page images whose tapped regions ("tracks") play slices of MP3 audio,
 * with modes for continuous reading, A-to-B repeat and single-track looping. An InitBookTask loads
 * the book on a single-thread executor, and initTaskDone stores it and builds the catalogue drawer
 * and the pager. When the pager creates a page, checkPageResources starts a PageLoadTask on the
 * same executor if that page is not yet prepared; the task finds or downloads the page image and
 * its MP3s, then finishCheck paints the page. Taps go from onClicked through clickTrack to
 * playTrackInfo, and player callbacks (playUpdate, playComplete) call nextTrack, which walks the
 * sorted allTracks list through mPendingTrackInfo. When the next track is on another page, the
 * pager flips to it and a delayed PendingPlayRunnable retries until that page is ready. readMode
 * and the repeat start and stop tracks are shared state that every play path reads.
 */
package com.valletix.jalrorix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.Book;
import com.valletix.jalrorix.model.Book.BookPage;
import com.valletix.jalrorix.model.Book.CatalogItem;
import com.valletix.jalrorix.model.Book.TrackInfo;
import com.valletix.jalrorix.model.BookInfo;
import com.valletix.jalrorix.data.BookFileStore;
import com.valletix.jalrorix.data.ReadStatsRecorder;
import com.valletix.jalrorix.common.app.AbsActivity;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.common.helper.AsyncTaskBase;
import com.valletix.jalrorix.common.helper.SystemUiHelper;
import com.valletix.jalrorix.common.view.CustomViewPager;
import com.valletix.jalrorix.common.view.ListDividerDecoration;
import com.valletix.jalrorix.common.view.BookPageTransformer;
import com.valletix.jalrorix.receiver.MainService;
import com.valletix.jalrorix.view.ClickReadView;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.umeng.analytics.MobclickAgent;
import com.wnafee.vector.MorphButton;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 有声书阅读类
 */
public class ClickReadActivity extends AbsActivity implements
        CatalogAdapter.CatalogItemClickListener, InitBookTask.InitTaskListener,
        ClickReadView.OnTapListener {
    public static final String TAG = "ClickReadActivity";
    /**
     * Intent extra key for the parcelable BookInfo.BookItem that init reads into item; most
     * methods read item.bookid, so the extra must be present.
     */
    public static final String ARG_BOOK = "book";
    /**
     * Boolean extra; when true, initUI may resume at the page saved by onDestroy instead of
     * opening the chosen chapter.
     */
    public static final String ARG_SHOW_JUMP = "show_jump";
    /**
     * Int extra read by init, defaulting to 0; initUI uses it as an index into
     * book.bookaudio.bookitem to pick the starting chapter.
     */
    public static final String ARG_ITEM_ID = "item_id";
    TextView pageNumberView;
    private TextView repeatSelectInfoView;
    TextView translateView;
    private CustomViewPager mViewPager;
    private PageAdapter mAdapter;
    RecyclerView mRecyclerView;
    DrawerLayout mDrawerLayout;
    private MorphButton mPlayPauseView;
    private CheckedTextView mContinueView;
    private CheckedTextView mRepeatView;
    private TextView mRepeatSingleView;
    /**
     * The book init task and every PageLoadTask run here, so page loads run one at a time in the
     * order they were submitted; onDestroy shuts it down.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private boolean showJump; // 是否提示跳转
    private int bookItemId; // 指定章节Id
    BookInfo.BookItem item;
    Book book;
    /**
     * Last player position in ms reported to playUpdate, reset to 0 whenever playTrackInfo starts
     * a track; playUpdate compares it with the track end to detect the moment playback crosses
     * that end.
     */
    private int currentPlayTime;
    /**
     * The most recent delayed retry posted on mViewPager; stopRead and playTrackInfo remove it so
     * that a stale retry cannot start a track after the user has moved on.
     */
    PendingPlayRunnable pendingRunnable;
    /**
     * Every track of every page, each tagged with its page index by initAdapter and then sorted;
     * nextTrack moves through it with indexOf and index + 1.
     */
    private List<TrackInfo> allTracks = new ArrayList<>();
    /**
     * One slot per book page, sized in initTaskDone. A slot is non-null while a load task for that
     * page exists, and finishCheck and a successful cancel reset it to null.
     */
    private PageLoadTask[] asyncTasks;
    /**
     * MP3 URLs a load task is checking at this moment; a URL is added before its check and removed
     * afterwards, and a task that finds a URL already listed skips it.
     */
    private List<String> checkingMp3Urls = new CopyOnWriteArrayList<>();
    private ImageView downloadBtn;
    PopupWindow moreSettingWindow;
    /**
     * 0 means not yet known: getScreenBrightness then reads the system setting, and
     * setScreenBrightness stores each value the user applies.
     */
    private int mBrightness;
    private static final float MAX_SPEED = 1.5f;
    private static final float MIN_SPEED = 0.5f;
    /**
     * Playback rate passed to every playRange call; the speed seek bar maps its 0–100 range
     * linearly onto MIN_SPEED..MAX_SPEED.
     */
    float speed = 1.0f;
    /**
     * Set in init only when the book item is marked hiq and NetworkUtils.isHiqEnabled agrees; it
     * selects mp3url_hiq URLs and hiq local MP3 files.
     */
    private boolean isHiq;
    /**
     * Display size read in onCreate, used as the target size when decoding page bitmaps.
     */
    int width, height; // 屏幕宽高
    /**
     * Created only on KitKat and later, so every use is guarded by a null check.
     */
    SystemUiHelper systemUiHelper;

    /**
     * The three views of one created page that load state switches between: the progress spinner,
     * the tappable page image and the error layout with its retry button.
     */
    private static class PageViews {
        public View progressView;
        public ClickReadView clickReadView;
        public ViewGroup errorLayout;

        public PageViews(View progressView, ClickReadView clickReadView, ViewGroup errorLayout) {
            this.progressView = progressView;
            this.clickReadView = clickReadView;
            this.errorLayout = errorLayout;
        }
    }

    /**
     * Serves one pager page per book page. pageViewsMap holds only the positions the pager
     * currently keeps alive, so a lookup for an off-screen page returns null and every caller
     * skips it.
     */
    static class PageAdapter extends PagerAdapter {
        private Map<Integer, PageViews> pageViewsMap = new HashMap<>();
        ClickReadActivity activity;

        public PageAdapter(ClickReadActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Needs book to be set; the adapter is attached only after initTaskDone has stored a
            // book with at least one page.
            return activity.book.bookpage.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.layout_click_read, container, false);
            container.addView(view);
            // The views are stored before checkPageResources runs, because startCheck and
            // finishCheck look them up by position and would otherwise find nothing to update.
            PageViews pageViews = initPageViews(view, position);
            pageViewsMap.put(position, pageViews);
            activity.checkPageResources(position);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // 不调用父类实现
        }

        PageViews getPageViews(int position) {
            return pageViewsMap.get(position);
        }

        /**
         * After removal the page's views are gone, so a load that still finishes only records the
         * prepared flag; the pending load is also asked to cancel.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            pageViewsMap.remove(position);
            activity.cancelCheckPageResources(position);
        }

        /**
         * Wires the retry button to this position and makes the activity the tap listener, so taps
         * arrive in onClicked with page-relative coordinates.
         */
        private PageViews initPageViews(View view, int position) {
            View progressView = view.findViewById(R.id.progressbar);
            ClickReadView clickReadView = (ClickReadView) view.findViewById(R.id.book_click_read);
            ViewGroup errorLayout = (ViewGroup) view.findViewById(R.id.click_read_error_layout);
            View retryBtn = view.findViewById(R.id.click_read_error_btn);
            retryBtn.setOnClickListener(new RetryClickListener(this, position));
            clickReadView.setTouchListener(activity);
            return new PageViews(progressView, clickReadView, errorLayout);
        }
    }

    /**
     * NORMAL plays one tapped track bounded by its end time; CONTINUE walks allTracks to the last
     * track; REPEAT_SELECT waits for two taps choosing the repeat range; REPEAT loops over that
     * range.
     */
    static enum ReadMode {
        NORMAL, CONTINUE, REPEAT_SELECT, REPEAT
    }

    private ReadMode readMode = ReadMode.NORMAL;

    private Book.TrackInfo mCurrentTrackInfo;
    private Book.TrackInfo mPendingTrackInfo;
    private Book.TrackInfo repeatStartTrack;
    private Book.TrackInfo repeatStopTrack;
    /**
     * Creation time in ms; onDestroy turns the elapsed time into reading seconds.
     */
    private long openTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Volume keys are bound to the music stream and the screen is kept on while reading; the
        // display size is read before init so page bitmaps can be decoded at that size.
        super.onCreate(savedInstanceState);
        openTime = System.currentTimeMillis();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiHelper = new SystemUiHelper(this, 3, 3);
        }
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        width = outSize.x;
        height = outSize.y;
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Checked on every resume, so the download button disappears once a local copy of the book
        // directory exists, for example after a download finishes.
        File file = BookFileStore.getBookDirectory(this, item.bookid);
        boolean isPublish = file != null && file.exists();
        downloadBtn.setVisibility(isPublish ? View.GONE : View.VISIBLE);
        if (systemUiHelper != null) {
            systemUiHelper.refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The current page is saved unless it is the last one; initUI resumes only at a saved page
        // from 1 to N−1 when showJump is set.
        if (book != null && mViewPager.getCurrentItem() != book.bookpage.size()-1) {
            PrefUtils.saveReadPage(this, item.bookid, mViewPager.getCurrentItem());
        }
        if (asyncTasks != null) {
            for (AsyncTaskBase task : asyncTasks) {
                if (task != null) {
                    // cancel(true) asks to interrupt running loads too, so downloads stop when the
                    // screen closes.
                    task.cancel(true);
                }
            }
        }
        singleThreadExecutor.shutdown();
        long duration = System.currentTimeMillis() - openTime;
        duration = Math.max(0, duration);
        // Clamped to 0..30 minutes before conversion to seconds; for example, 45 minutes gives
        // 2,700,000 ms, clamped to 1,800,000 ms and recorded as "1800".
        duration = Math.min(duration, 30*60*1000); // 最多记录30min
        Logger2.d("record book:"+item.bookid);
        ReadStatsRecorder.record(this, item.bookid, duration/1000 + "", NetworkUtils.getUserId());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        switch (keyCode) {
            // The menu key toggles the catalogue drawer and is reported as consumed even when
            // there is no drawer.
            case KeyEvent.KEYCODE_MENU:
                if (mDrawerLayout != null) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
                break;
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is closed.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The popup is built once on first use and reused; each time it is shown, the window dims to
     * alpha 0.4.
     */
    final void showMoreSetting() {
        if (moreSettingWindow == null) {
            View layout = getLayoutInflater().inflate(R.layout.layout_clickread_header_expand, null);
            View btnCancel = layout.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new CancelClickListener(this));

            View feedbackView = layout.findViewById(R.id.feedback);
            feedbackView.setVisibility(item.bookid.endsWith("tape1a_0") ? View.GONE : View.VISIBLE);
            feedbackView.setOnClickListener(new FeedbackClickListener(this));

            SeekBar brightnessSeek = (SeekBar) layout.findViewById(R.id.brightness_seekbar);
            // The 0–255 range matches the divisor in setScreenBrightness, so the seek position is
            // the brightness value itself.
            brightnessSeek.setMax(255);
            brightnessSeek.setProgress(getScreenBrightness());
            brightnessSeek.setOnSeekBarChangeListener(new BrightnessChangeListener(this));

            SeekBar speedSeek = (SeekBar) layout.findViewById(R.id.speed_seekbar);
            speedSeek.setMax(100);
            // Inverse of the speed mapping; for example, speed 1.0 gives 100 × 0.5 / 1.0 = 50, and
            // 1.5 gives 100.
            speedSeek.setProgress((int) (100 * (speed - MIN_SPEED) / (MAX_SPEED - MIN_SPEED)));
            speedSeek.setOnSeekBarChangeListener(new SpeedChangeListener(this));

            SwitchCompat translateSwitch = (SwitchCompat) layout.findViewById(R.id.translate_switch);
            translateSwitch.setOnCheckedChangeListener(new TranslateCheckListener(this));
            // Translation display defaults to on; when it is off, the translation line hides at
            // once instead of waiting for the next mark.
            boolean translate = PrefUtils.getBoolean(this, "click_read_translate", true);
            translateSwitch.setChecked(translate);
            if(!translate){
                translateView.setVisibility(View.GONE);
            }

            SwitchCompat areaSwitch = (SwitchCompat) layout.findViewById(R.id.area_switch);
            areaSwitch.setOnCheckedChangeListener(new AreaCheckListener(this));
            // Track outlines default to hidden; the stored choice is applied now to the pages that
            // already exist, and finishCheck applies it to pages loaded later.
            boolean areaShow = PrefUtils.getBoolean(this, "click_read_area_show", false);
            areaSwitch.setChecked(areaShow);
            showClickArea(areaShow);

            moreSettingWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            moreSettingWindow.setTouchable(true);

            moreSettingWindow.setOutsideTouchable(true);

            moreSettingWindow.setAnimationStyle(R.style.ClickReadPopMenuStyle);
            moreSettingWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));

            moreSettingWindow.setOnDismissListener(new MoreSettingDismissListener(this));
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);

        moreSettingWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    /**
     * Values below 1 are ignored, so the window brightness is never set to 0; for example, 128
     * gives 128 / 255 ≈ 0.502.
     */
    final void setScreenBrightness(int brightness) {
        if (brightness < 1) {
            return;
        }
        mBrightness = brightness;
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        float value = brightness / 255.0F;
        attributes.screenBrightness = value;
        window.setAttributes(attributes);
    }

    /**
     * Reads the system brightness only while no value is known; if the read fails, mBrightness
     * stays 0 and 0 is returned, so the next call tries again.
     */
    private int getScreenBrightness() {
        if (mBrightness == 0) {
            try {
                mBrightness = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mBrightness;
    }

    final void feedback() {
        stopRead();
        Book.BookPage currentPage = getCurrentPage();
        File file = BookFileStore.getBookDirectory(this, item.bookid);
        // online is 1 when there is no local book directory and 0 when the book is stored locally,
        // and the current page name is sent with the request.
        int online = file == null || !file.exists() ? 1 : 0;
        String url = NetworkUtils.getBaseUrl(this) + "/diary/feedback?type=click&bookid=" + item.bookid + "&page=" + currentPage.page_name + "&online=" + online;
        openView(url);
    }

    /**
     * Three outcomes: with no network, show a toast and stop; on mobile data, ask for confirmation
     * first; on Wi-Fi, start the download through MainService at once.
     */
    final void downloadBook() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            toast(getString(R.string.error_network));
            return;
        }
        if (!NetworkUtils.isWifi(getApplicationContext())) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("当前为移动网络，下载将消耗流量，是否要继续下载？")
                    .setPositiveButton("确定", new DownloadConfirmListener(this))
                    .setNegativeButton("取消", null)
                    .create();
            dialog.show();
        } else {
            MainService.downloadBook(this, item);
        }
    }

    /**
     * Views and listeners are bound first, because updateSingleRepeat needs mRepeatSingleView; the
     * intent is read next and the book init task starts last.
     */
    private void init() {
        setContentView(R.layout.activity_click_read);
        findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.setting).setOnClickListener(new SettingClickListener(this));

        pageNumberView = (TextView) findViewById(R.id.page_number_view);
        mPlayPauseView = (MorphButton) findViewById(R.id.play_pause);
        mPlayPauseView.setOnClickListener(new PlayPauseClickListener(this));
        mContinueView = (CheckedTextView) findViewById(R.id.continue_read);
        mContinueView.setOnClickListener(new ContinueClickListener(this));
        mRepeatView = (CheckedTextView) findViewById(R.id.repeat_read);
        mRepeatView.setOnClickListener(new RepeatClickListener(this));

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        mViewPager.setPageTransformer(true, new BookPageTransformer());
        mViewPager.addOnPageChangeListener(new PageChangeListener(this));

        translateView = (TextView) findViewById(R.id.translate_view);
        repeatSelectInfoView = (TextView) findViewById(R.id.repeat_select_info);

        downloadBtn = (ImageView) findViewById(R.id.download_btn);
        downloadBtn.setOnClickListener(new DownloadClickListener(this));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ClickReadActivity.this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(this, 1));

        findViewById(R.id.catalog).setOnClickListener(new CatalogClickListener(this));
        mRepeatSingleView = (TextView) findViewById(R.id.repeat_option);
        mRepeatSingleView.setOnClickListener(new RepeatOptionClickListener(this));
        updateSingleRepeat();

        Intent intent = getIntent();
        item = intent.getParcelableExtra(ARG_BOOK);
        setTitle(item.bookname);
        // High quality applies only if both the item and the current setting allow it; it stays
        // fixed for the life of the screen.
        isHiq = item.hiq && NetworkUtils.isHiqEnabled(this);
        showJump = intent.getBooleanExtra(ARG_SHOW_JUMP, false);
        bookItemId = intent.getIntExtra(ARG_ITEM_ID, 0);

        showProgress(getString(R.string.loading));
        InitBookTask task = new InitBookTask(this);
        String[] params = {item.bookid, item.catalogueurl};
        // Runs the init task on the single-thread executor, through NBSAsyncTaskInstrumentation
        // when the task is an AsyncTask.
        if (!(task instanceof AsyncTask)) {
            task.executeOnExecutor(singleThreadExecutor, params);
        } else {
            NBSAsyncTaskInstrumentation.executeOnExecutor((AsyncTask) task, singleThreadExecutor, params);
        }
    }

    @Override
    public void initTaskDone(Book resBook, String msg) {
        hideProgress();
        if (resBook == null) {
            showError(msg, true);
        } else {
            if (resBook.bookpage == null || resBook.bookpage.isEmpty()) {
                BookMainActivity.openBook(this, item, true);
                finish();
                return;
            }
            if (msg.equals("检测到你下载的书数据有异常，建议删除后重新下载")) {
                showError(msg, false);
            }
            book = resBook;
            // asyncTasks must exist before initUI attaches the adapter, because the pager then
            // creates pages whose checkPageResources indexes this array.
            asyncTasks = new PageLoadTask[book.bookpage.size()];
            initUI();
        }
    }

    /**
     * The welcome sound is copied from assets into the cache once, then played on each open; a
     * failed copy is only logged.
     */
    private void initUI() {
        //播放欢迎语言
        File file = new File(getCacheDir(), "welcome_sound");
        if (!file.exists()) {
            try {
                InputStream inputStream = getAssets().open("welcome.mp3");
                FileUtils.copyStream(inputStream, file);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(getAudioPlayer() != null){
            getAudioPlayer().play(file);
        }
        initCatalog();
        initAdapter();
        // Fixed label for page 1; after this, the page change listener keeps the label in step
        // with the pager.
        pageNumberView.setText("1/" + book.bookpage.size());
        //versionCode
        int cacheVersion = PrefUtils.getInt(this, "click_read_version", 0);
        int lastReadPage = PrefUtils.getSavedPage(this, item.bookid);
        // Resume applies only with showJump and a saved page from 1 to N−1, and the saved page is
        // reset to 0 so it is used once; for example, saved 5 of 20 jumps to index 5, while saved
        // 0 opens the chosen chapter.
        if (showJump && lastReadPage > 0 && lastReadPage < book.bookpage.size()) {
            PrefUtils.saveReadPage(this, item.bookid, 0);
            jumpToPage(getPage(lastReadPage));
        } else {
            CatalogItem bookItem = book.bookaudio.bookitem.get(bookItemId);
            jumpToPage(getFirstPageOfBookItem(bookItem));
        }
        // While the stored click_read_version is below 710, a four-step tip overlay is shown; each
        // tip's listener gets that tip and the next one, and the last gets the whole overlay.
        if (cacheVersion < 710) {
            View vs = ((ViewStub) findViewById(R.id.tips_container)).inflate();
            View tips1 = vs.findViewById(R.id.tips1);
            View tips2 = vs.findViewById(R.id.tips2);
            View tips3 = vs.findViewById(R.id.tips3);
            View tips4 = vs.findViewById(R.id.tips4);
            tips1.setOnClickListener(new Tip1ClickListener(this, tips1, tips2));
            tips2.setOnClickListener(new Tip2ClickListener(this, tips2, tips3));
            tips3.setOnClickListener(new Tip3ClickListener(this, tips3, tips4));
            tips4.setOnClickListener(new Tip4ClickListener(this, vs));
        }
        mContinueView.setVisibility(View.VISIBLE);
        mRepeatView.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog cannot be dismissed without its button, and needFinish is passed to the listener
     * to decide whether the screen closes.
     */
    private void showError(String msg, boolean needFinish) {
        AlertDialog dialog = new AlertDialog.Builder(ClickReadActivity.this)
                .setMessage(msg)
                .setPositiveButton(R.string.done, new DialogDoneListener(this, needFinish))
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Tags each track with the index of its page, which drawMark, drawSelectRect and
     * tryPlayPendingTrackInfo use to find its page; the list is then sorted by TrackInfo's own
     * ordering before the adapter is attached.
     */
    protected void initAdapter() {
        int index = 0;
        for (BookPage page : book.bookpage) {
            for (Book.TrackInfo track : page.track_info) {
                track.pageIndex = index;
                allTracks.add(track);
            }
            index++;
        }
        Collections.sort(allTracks);
        mAdapter = new PageAdapter(this);
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Builds the drawer list, inserting a header whenever the unit differs from the previous
     * item's. Every item gets an id equal to its index in bookitem, but only clickread items are
     * listed; for example, units A, A, B with the second not clickread give [header A, id 0,
     * header B, id 2].
     */
    private void initCatalog() {
        // 生成目录列表
        ArrayList<CatalogItem> list = new ArrayList<>();
        String prevUnit = null;
        int id = 0;
        for (CatalogItem catalog : book.bookaudio.bookitem) {
            if (TextUtils.isEmpty(prevUnit) || !prevUnit.equals(catalog.unit)) {
                prevUnit = catalog.unit;
                CatalogItem header = new CatalogItem();
                header.unit = prevUnit;
                header.isHeader = true;
                list.add(header);
            }
            catalog.id = id;
            if (catalog.clickread) {
                list.add(catalog);
            }
            id++;
        }
        CatalogAdapter adapter = new CatalogAdapter(this, list);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * CONTINUE and REPEAT lock paging, so they are stopped before the jump; REPEAT_SELECT is kept,
     * and the chosen start survives the page change.
     */
    @Override
    public void onItemClick(CatalogItem item) {
        mDrawerLayout.closeDrawer(mRecyclerView);
        bookItemId = item.id;
        if (readMode == ReadMode.REPEAT || readMode == ReadMode.CONTINUE) {
            stopRead();
        }
        jumpToPage(getFirstPageOfBookItem(item));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // On key-up, the menu key only closes an open drawer; otherwise the event falls
                // through to the default handling.
                if (mDrawerLayout.isDrawerOpen(mRecyclerView)) {
                    mDrawerLayout.closeDrawer(mRecyclerView);
                } else {
                    consumed = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                consumed = super.onKeyUp(keyCode, event);
                break;
        }
        return consumed;
    }

    /**
     * When true, nextTrack replays the current track in every mode; each mode change and stopRead
     * resets it to false.
     */
    boolean repeatSingle;

    final void updateSingleRepeat() {
        int drawable = repeatSingle ? R.drawable.clickread_menu_single_repeat_on
                : R.drawable.clickread_menu_single_repeat_off;
        mRepeatSingleView.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
    }

    /**
     * Reaches only the pages that exist now; pages created later take the stored preference in
     * finishCheck.
     */
    final void showClickArea(boolean visible) {
        if (mAdapter != null) {
            for (PageViews pageViews : mAdapter.pageViewsMap.values()) {
                if (pageViews == null) {
                    continue;
                }
                if (visible) {
                    pageViews.clickReadView.showTrack();
                } else {
                    pageViews.clickReadView.hideTrack();
                }
            }
        }
    }

    /**
     * From REPEAT the tap stops repeating. From NORMAL it enters selection mode and hides both
     * mode buttons until the range is chosen. In CONTINUE or REPEAT_SELECT it does nothing.
     */
    final void repeatRead() {
        if (readMode == ReadMode.REPEAT) {
            stopRead();
        } else if (readMode == ReadMode.NORMAL) {
            stopRead();
            readMode = ReadMode.REPEAT_SELECT;
            repeatStartTrack = null;
            repeatStopTrack = null;
            repeatSelectInfoView.setVisibility(View.VISIBLE);
            repeatSelectInfoView.setText("请点击选择复读起始区域");
            mRepeatView.setVisibility(View.GONE);
            mContinueView.setVisibility(View.GONE);
        }
    }

    private void startRepeatRead() {
        // Orders the range by track_id so that start ≤ stop; for example, taps on ids 12 and then
        // 7 give the range 7..12.
        if (repeatStartTrack.track_id > repeatStopTrack.track_id) {
            Log.w(TAG, "start > stop, switch");
            Book.TrackInfo temp = repeatStartTrack;
            repeatStartTrack = repeatStopTrack;
            repeatStopTrack = temp;
        }
        repeatSingle = false;
        updateSingleRepeat();
        toast("复读开始");
        readMode = ReadMode.REPEAT;
        // Paging is locked while repeating; page changes then come only from
        // tryPlayPendingTrackInfo following the tracks.
        mViewPager.setPagingEnabled(false);
        mRepeatView.setChecked(true);
        mRepeatView.setText("停止复读");
        mRepeatView.setVisibility(View.VISIBLE);
        mContinueView.setVisibility(View.GONE);
        mPlayPauseView.setVisibility(View.VISIBLE);
        mPendingTrackInfo = repeatStartTrack;
        tryPlayPendingTrackInfo(true);
    }

    /**
     * A page with no tracks shows a dialog. Otherwise the toggle acts only when the current page's
     * resources are ready: CONTINUE stops, and NORMAL starts continuous reading from this page's
     * first track with a forced play.
     */
    final void continueRead() {
        int currentPage = mViewPager.getCurrentItem();
        Book.TrackInfo firstTrackInfo = getFirstTrack(currentPage);
        if (firstTrackInfo == null) {
            showNoTrackDialog();
            return;
        }
        if (getCurrentPage().isResourcePrepared) {
            if (readMode == ReadMode.CONTINUE) {
                stopRead();
            } else if (readMode == ReadMode.NORMAL) {
                repeatSingle = false;
                updateSingleRepeat();
                readMode = ReadMode.CONTINUE;
                mViewPager.setPagingEnabled(false);
                mContinueView.setChecked(true);
                mContinueView.setText("停止连读");
                mContinueView.setVisibility(View.VISIBLE);
                mRepeatView.setVisibility(View.GONE);
                mPlayPauseView.setVisibility(View.VISIBLE);
                playTrackInfo(firstTrackInfo, true);
            }
        }
    }

    private void showNoTrackDialog() {
        new AlertDialog.Builder(this)
                .setMessage("本页没有可读内容，请重新选择其它页")
                .setCancelable(false)
                .setPositiveButton(R.string.done, null)
                .create().show();
    }

    /**
     * Returns to NORMAL and restores every control to idle. It cancels a pending delayed play,
     * stops the audio, clears the marks and re-enables paging.
     */
    private void stopRead() {
        if (pendingRunnable != null) {
            mViewPager.removeCallbacks(pendingRunnable);
        }
        readMode = ReadMode.NORMAL;
        repeatSingle = false;
        updateSingleRepeat();
        mRepeatView.setChecked(false);
        mRepeatView.setText(R.string.mode_repeat_read);
        mContinueView.setChecked(false);
        mContinueView.setText(R.string.mode_continue_read);
        mPlayPauseView.setVisibility(View.GONE);
        mRepeatView.setVisibility(View.VISIBLE);
        mContinueView.setVisibility(View.VISIBLE);
        getAudioPlayer().stop();
        cleanMark();
        translateView.setVisibility(View.GONE);
        mViewPager.setPagingEnabled(true);
    }

    /**
     * A null page is ignored, and the pager is moved only when the target index differs from the
     * current one.
     */
    private void jumpToPage(BookPage page) {
        if (page != null) {
            int index = book.bookpage.indexOf(page);
            if (index != mViewPager.getCurrentItem()) {
                mViewPager.setCurrentItem(index);
            }
        }
    }

    private BookPage getPage(int pageIndex) {
        return book.bookpage.get(pageIndex);
    }

    /**
     * 获取当前页
     */
    private BookPage getCurrentPage() {
        int pageIndex = mViewPager.getCurrentItem();
        return getPage(pageIndex);
    }

    /**
     * 获取大节的第一页
     *
     * @param catalogItem
     */
    private BookPage getFirstPageOfBookItem(CatalogItem catalogItem) {
        BookPage page = null;
        if (catalogItem != null && catalogItem.pageindex != null
                && catalogItem.pageindex.length > 0
                && book.bookpage != null && book.bookpage.size() > 0) {
            int pageIndex = catalogItem.pageindex[0];
            page = book.bookpage.get(pageIndex);
        }
        return page;
    }

    /**
     * A prepared page is painted at once. An unprepared page with no live task gets a new
     * PageLoadTask; an unprepared page whose task is still live only shows the spinner again.
     */
    final void checkPageResources(int position) {
        BookPage page = getPage(position);
        if (!page.isResourcePrepared) {
            if (asyncTasks[position] == null || asyncTasks[position].isCancelled()) {
                Logger2.w(TAG, "new task...");
                asyncTasks[position] = new PageLoadTask(this, position);
                PageLoadTask task = asyncTasks[position];
                Void[] params = new Void[0];
                if (!(task instanceof AsyncTask)) {
                    task.executeOnExecutor(singleThreadExecutor, params);
                } else {
                    NBSAsyncTaskInstrumentation.executeOnExecutor((AsyncTask) task, singleThreadExecutor, params);
                }
            } else {
                startCheck(position);
            }
        } else {
            finishCheck(position, true);
        }
    }

    /**
     * cancel(false) lets a download already running finish; the slot is cleared only when the
     * cancel succeeds, and checkPageResources also treats a cancelled task as absent.
     */
    private void cancelCheckPageResources(int position) {
        if (asyncTasks[position] != null) {
            if (asyncTasks[position].cancel(false)) {
                Logger2.w(TAG, "task canceled...");
                asyncTasks[position] = null;
            }
        }
    }

    private void startCheck(int pageIndex) {
        PageViews pageViews = mAdapter.getPageViews(pageIndex);
        if (pageViews != null) {
            pageViews.progressView.setVisibility(View.VISIBLE);
            pageViews.errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the task slot and records the result, so a successful page is not loaded again when
     * the pager later recreates it. The views are updated only if the page still exists.
     */
    private void finishCheck(int pageIndex, boolean isSuccess) {
        BookPage page = getPage(pageIndex);
        asyncTasks[pageIndex] = null;
        page.isResourcePrepared = isSuccess;
        PageViews pageViews = mAdapter.getPageViews(pageIndex);
        if (pageViews != null) {
            pageViews.clickReadView.setTrackInfo(page.track_info);
            pageViews.progressView.setVisibility(View.GONE);
            if (isSuccess) {
                pageViews.errorLayout.setVisibility(View.GONE);
                boolean areaShow = PrefUtils.getBoolean(this, "click_read_area_show", false);
                if (areaShow) {
                    pageViews.clickReadView.showTrack();
                } else {
                    pageViews.clickReadView.hideTrack();
                }
                // When a page is recreated during repeat selection, the highlight of the chosen
                // start track is restored if that track belongs to this page.
                if (readMode == ReadMode.REPEAT_SELECT && repeatStartTrack != null) {
                    if (page.track_info != null && !page.track_info.isEmpty()
                            && page.track_info.contains(repeatStartTrack)) {
                        pageViews.clickReadView.showHighlight(repeatStartTrack);
                    }
                }
                String bookid = item.bookid;
                File file = BookFileStore.getBookDirectory(this, bookid);
                boolean isPublish = file != null && file.exists();
                File pageFile;
                // A local book reads the page image from the book directory; otherwise it reads
                // the cached download keyed by page_url, the same places PageLoadTask fills.
                if(isPublish){
                    pageFile = BookFileStore.getPageFile(this, false, bookid,
                            page.page_name);
                }else{
                    pageFile = FileUtils.getCacheFile(this, page.page_url);
                }
                Logger2.d(TAG, "load image: " + pageFile);
                if(pageFile != null){
                    Bitmap bitmap = ImageUtils.decodeSampledBitmap(pageFile.getAbsolutePath(), width, height);
                    pageViews.clickReadView.setImageBitmap(bitmap);
                }
            } else {
                pageViews.errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Half-open hit test on the track rectangle, and a rectangle with no width or height never
     * matches; for example, with left 10 and right 50, x = 10 hits and x = 50 misses.
     */
    static boolean contains(Book.TrackInfo track, float x, float y) {
        boolean valid = track.track_left < track.track_right
                && track.track_top < track.track_bottom;
        boolean contains = x >= track.track_left && x < track.track_right
                && y >= track.track_top && y < track.track_bottom;
        return valid && contains;
    }

    /**
     * Taps are ignored until the current page is prepared; when rectangles overlap, the first
     * matching track in page order wins.
     */
    @Override
    public void onClicked(float x, float y) {
        Logger2.d(TAG, "clicked: x=" + x + ", y=" + y);
        if (systemUiHelper != null) {
            systemUiHelper.refresh();
        }
        BookPage currentPage = getCurrentPage();
        if (currentPage == null || !currentPage.isResourcePrepared) {
            return;
        }
        for (Book.TrackInfo track : currentPage.track_info) {
            if (contains(track, x, y)) {
                clickTrack(track);
                break;
            }
        }
    }

    /**
     * In REPEAT_SELECT, the first tap sets the start and highlights it, and the second sets the
     * stop and starts repeating. In REPEAT, a tap outside the id range stops repeating and then
     * plays the track in NORMAL mode, while a tap inside jumps the loop to it.
     */
    private void clickTrack(Book.TrackInfo track) {
        if (readMode == ReadMode.REPEAT_SELECT) {
            if (repeatStartTrack == null) {
                repeatStartTrack = track;
                drawSelectRect();
                repeatSelectInfoView.setText("请点击选择复读终点区域并开始复读");
            } else {
                cleanSelectRect();
                repeatStopTrack = track;
                startRepeatRead();
                repeatSelectInfoView.setVisibility(View.GONE);
            }
        } else {
            if (readMode == ReadMode.REPEAT) {
                if (track.track_id < repeatStartTrack.track_id
                        || track.track_id > repeatStopTrack.track_id) {
                    stopRead();
                    toast("复读停止");
                }
            }
            playTrackInfo(track, true);
        }
    }

    /**
     * Highlights the start track on its own page, if that page currently exists.
     */
    private void drawSelectRect() {
        PageViews pageViews = mAdapter.getPageViews(repeatStartTrack.pageIndex);
        if (pageViews != null) {
            pageViews.clickReadView.showHighlight(repeatStartTrack);
        }
    }

    private void cleanSelectRect() {
        PageViews pageViews = mAdapter.getPageViews(repeatStartTrack.pageIndex);
        if (pageViews != null) {
            pageViews.clickReadView.hideHighlight();
        }
    }

    /**
     * State 3 shows the START morph on the play/pause button, and every other state shows END.
     */
    @Override
    public void playStateChange(int state) {
        super.playStateChange(state);
        if (state == 3) {
            mPlayPauseView.setState(MorphButton.MorphState.START, true);
        } else {
            mPlayPauseView.setState(MorphButton.MorphState.END, true);
        }
    }

    /**
     * Detects the moment playback crosses the current track's end. For example, with auend 4.2 the
     * end is 4200 ms; an update at 4250 after one at 4100 fires once, and the next update no
     * longer qualifies because currentPlayTime is already 4250.
     */
    @Override
    public void playUpdate(int currentTime, int allTrackTime) {
        super.playUpdate(currentTime, allTrackTime);

        if (mCurrentTrackInfo != null) {
            int trackEndTime = (int) (mCurrentTrackInfo.track_auend * 1000);
            if (currentPlayTime < trackEndTime && currentTime >= trackEndTime) {
                Logger2.i(TAG, "###current time: " + currentTime + ", current track end: " + mCurrentTrackInfo.track_auend);
                cleanMark();
                nextTrack(true);
            }
            currentPlayTime = currentTime;
        }
    }

    /**
     * Called when the file finishes; nextTrack(false) skips the same-file check, so the pending
     * track is played even when its MP3 differs.
     */
    @Override
    public void playComplete() {
        super.playComplete();
        Logger2.i(TAG, "###playComplete###");
        if(mCurrentTrackInfo != null){
            cleanMark();
            nextTrack(false);
        }
    }

    private Book.TrackInfo getFirstTrack(int pageIndex) {
        BookPage page = getPage(pageIndex);
        ArrayList<TrackInfo> trackInfos = page.track_info;
        if (trackInfos != null && !trackInfos.isEmpty()) {
            return trackInfos.get(0);
        }
        return null;
    }

    /**
     * Order of checks: a closing screen stops here, single-track repeat replays the current track,
     * NORMAL stops, CONTINUE advances or stops at the last track, and REPEAT advances or jumps
     * back to the start.
     */
    private void nextTrack(boolean checkMp3) {
        if (isFinishing()) return;
        if (repeatSingle) {
            playTrackInfo(mCurrentTrackInfo, true);
            return;
        }
        if (readMode == ReadMode.NORMAL) {
            return;
        }
        if (readMode == ReadMode.CONTINUE) {
            int currentTrackIndex = allTracks.indexOf(mCurrentTrackInfo);
            if (currentTrackIndex == allTracks.size() - 1) {
                Logger2.w(TAG, "last track, stop continue read");
                stopRead();
                return;
            } else {
                mPendingTrackInfo = allTracks.get(currentTrackIndex + 1);
                // When the next track uses another MP3, it stays pending and the current file
                // plays on; playComplete then calls nextTrack(false), which recomputes the same
                // next track and plays it.
                if (checkMp3) {
                    String track1Mp3 = getTrackMp3Url(mCurrentTrackInfo);
                    String track2Mp3 = getTrackMp3Url(mPendingTrackInfo);
                    if (!track2Mp3.equals(track1Mp3)) {
                        Logger2.w(TAG, "next track need change mp3, wait mp3 complete");
                        return;
                    }
                }
            }
        } else if (readMode == ReadMode.REPEAT) {
            // At the stop track the audio is stopped and the loop restarts with a forced play of
            // the start track.
            if (mCurrentTrackInfo.equals(repeatStopTrack)) {
                Logger2.w(TAG, "last track, restart");
                getAudioPlayer().stop();
                mPendingTrackInfo = repeatStartTrack;
                tryPlayPendingTrackInfo(true);
                return;
            } else {
                int currentTrackIndex = allTracks.indexOf(mCurrentTrackInfo);
                mPendingTrackInfo = allTracks.get(currentTrackIndex + 1);
                if (checkMp3) {
                    String track1Mp3 = getTrackMp3Url(mCurrentTrackInfo);
                    String track2Mp3 = getTrackMp3Url(mPendingTrackInfo);
                    if (!track2Mp3.equals(track1Mp3)) {
                        Logger2.w(TAG, "next track need change mp3, wait mp3 complete");
                        return;
                    }
                }
            }
        } else {
            return;
        }
        // Not forced here: if the pending track shares the current MP3 and is on the current page,
        // playTrackInfo only moves the mark and leaves the audio running.
        tryPlayPendingTrackInfo(false);
    }

    /**
     * A delayed retry of tryPlayPendingTrackInfo that keeps the original forcePlay choice.
     */
    class PendingPlayRunnable implements Runnable {
        boolean forcePlay;

        PendingPlayRunnable(boolean forcePlay) {
            this.forcePlay = forcePlay;
        }

        @Override
        public void run() {
            tryPlayPendingTrackInfo(forcePlay);
        }
    }

    /**
     * Removes the playing-track rectangle from every existing page and hides the translation line.
     */
    private void cleanMark() {
        if (mAdapter != null) {
            for (PageViews pageViews : mAdapter.pageViewsMap.values()) {
                if (pageViews == null) {
                    continue;
                }
                pageViews.clickReadView.hideRect();
            }
        }
        translateView.setVisibility(View.GONE);
    }

    /**
     * Shows the track's track_genre text when translation is on and that text is not empty, then
     * moves the page's rectangle to the track; nothing is drawn if the page does not exist now.
     */
    private void drawMark(Book.TrackInfo trackInfo) {
        PageViews pageViews = mAdapter.getPageViews(trackInfo.pageIndex);
        if (pageViews != null) {
            if (PrefUtils.getBoolean(this, "click_read_translate", true)
                    && !TextUtils.isEmpty(trackInfo.track_genre)) {
                translateView.setVisibility(View.VISIBLE);
                translateView.setText(trackInfo.track_genre);
            } else {
                translateView.setVisibility(View.GONE);
            }
            pageViews.clickReadView.moveRectTo(trackInfo);
        }
    }

    /**
     * Every call makes the track current and moves the mark. In a mode other than NORMAL, the
     * audio restarts only when forcePlay is set; otherwise the running audio keeps playing under
     * the new mark.
     */
    private void playTrackInfo(Book.TrackInfo trackInfo, boolean forcePlay) {
        Logger2.i(TAG, "playTrackInfo: " + trackInfo + ", forcePlay=" + forcePlay);
        if (pendingRunnable != null) {
            mViewPager.removeCallbacks(pendingRunnable);
        }
        mCurrentTrackInfo = trackInfo;
        cleanMark();

        drawMark(trackInfo);
        if (readMode != ReadMode.NORMAL && !forcePlay) {
            return;
        }
        File mp3File;
        String bookid = item.bookid;
        File file = BookFileStore.getBookDirectory(this, bookid);
        boolean isPublish = file != null && file.exists();
        // A local book plays its stored MP3 by name and quality; otherwise the cached download of
        // the track's URL is used.
        if (isPublish) {
            mp3File = BookFileStore.getMp3File(this, false,
                    bookid, trackInfo.mp3name, isHiq);
        } else {
            mp3File = FileUtils.getCacheFile(this, getTrackMp3Url(trackInfo));
        }
        currentPlayTime = 0;
        if (mp3File != null) {
            // NORMAL plays only the track's own range, for example austart 3.25 and auend 5.8 give
            // 3250–5800 ms. Other modes pass an end of 0, and track changes within the file come
            // from playUpdate.
            if (readMode == ReadMode.NORMAL) {
                int from = (int) (trackInfo.track_austart * 1000);
                int to = (int) (trackInfo.track_auend * 1000);
                getAudioPlayer().playRange(mp3File, from, to, speed);
            } else {
                int from = (int) (trackInfo.track_austart * 1000);
                int to = 0;
                getAudioPlayer().playRange(mp3File, from, to, speed);
            }
        }
    }

    private void tryPlayPendingTrackInfo(boolean forcePlay) {
        Logger2.d(TAG, "tryPlayPendingTrackInfo");
        if (isFinishing()) return;
        // A track on another page flips the pager and retries after one second. A track on the
        // current prepared page plays now. A current page that is not yet prepared is retried
        // every second until its load finishes.
        if (mPendingTrackInfo.pageIndex != mViewPager.getCurrentItem()) {
            cleanMark();
            mViewPager.setCurrentItem(mPendingTrackInfo.pageIndex);
            pendingRunnable = new PendingPlayRunnable(forcePlay);
            mViewPager.postDelayed(pendingRunnable, 1000);
        } else if (getPage(mPendingTrackInfo.pageIndex).isResourcePrepared) {
            String pendingTrackMp3Url = getTrackMp3Url(mPendingTrackInfo);
            String currentTrackMp3Url = null;
            if (mCurrentTrackInfo != null) {
                currentTrackMp3Url = getTrackMp3Url(mCurrentTrackInfo);
            }
            //下一个track的mp3与当前不同时强制播放
            forcePlay = forcePlay || currentTrackMp3Url == null || !currentTrackMp3Url.equals(pendingTrackMp3Url);
            playTrackInfo(mPendingTrackInfo, forcePlay);
        } else {
            pendingRunnable = new PendingPlayRunnable(forcePlay);
            mViewPager.postDelayed(pendingRunnable, 1000);
        }
    }

    /**
     * Prefers the high-quality URL when isHiq is set and that URL is not empty; otherwise uses the
     * normal mp3url.
     */
    private String getTrackMp3Url(TrackInfo trackInfo) {
        if (isHiq && !TextUtils.isEmpty(trackInfo.mp3url_hiq)) {
            return trackInfo.mp3url_hiq;
        } else {
            return trackInfo.mp3url;
        }
    }

    /**
     * Makes sure one page's image and MP3s are available; AsyncTaskBase passes the activity to
     * each hook, and each hook handles a null activity by doing nothing.
     */
    private static class PageLoadTask extends AsyncTaskBase<Void, Void, Boolean, ClickReadActivity> {
        int pageIndex;

        public PageLoadTask(ClickReadActivity activity, int pageIndex) {
            super(activity);
            this.pageIndex = pageIndex;
        }

        /**
         * Shows the page's spinner and hides its error layout before background work starts.
         */
        @Override
        protected void onPreExecute(ClickReadActivity activity) {
            if (activity == null) {
                return;
            }
            activity.startCheck(pageIndex);
        }

        /**
         * A local book only resolves file paths. Otherwise each missing or corrupted cached file
         * is deleted and downloaded again when connected. Any failed or impossible download makes
         * the result false, but the remaining files are still tried.
         */
        @Override
        protected Boolean doInBackground(ClickReadActivity activity, Void... params) {
            if (activity == null) {
                return true;
            }
            String tag = "[LoadTask:" + pageIndex + "]";
            long startTime = System.currentTimeMillis();
            Logger2.i(TAG, tag + "start");
            Context context = activity.getApplicationContext();
            boolean hiq = activity.isHiq;
            String bookid = activity.item.bookid;
            File file = BookFileStore.getBookDirectory(activity, bookid);
            boolean isPublish = file != null && file.exists();
            boolean flag = true;
            File pageFile = null;
            BookPage page = activity.getPage(pageIndex);
            String page_url = page.page_url;
            // 下载图片
            if(isPublish){
                pageFile = BookFileStore.getPageFile(context, false,
                        bookid, page.page_name);
            } else {
                pageFile = FileUtils.getCacheFile(context, page_url);
                if(!pageFile.exists() || FileUtils.isCorrupted(pageFile)){
                    if (pageFile.exists()) {
                        pageFile.delete();
                    }
                    if (NetworkUtils.isConnected(context)) {
                        Logger2.i(TAG, tag + "download: " + page.page_name);
                        RequestParams requestParams = new RequestParams(NetworkUtils.getAbsoluteUrl(page_url));
                        requestParams.addHeader("User-Agent", activity.getUserAgent());
                        requestParams.setSaveFilePath(pageFile.getAbsolutePath());
                        try {
                            x.http().getSync(requestParams, File.class);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            flag = false;
                        }
                    } else {
                        flag = false;
                    }
                }
            }
            File mp3File = null;
            // 下载mp3
            for (TrackInfo trackInfo : page.track_info) {
                String mp3Url = activity.getTrackMp3Url(trackInfo);
                // Skips an MP3 URL another check has claimed; several tracks of a page often share
                // one MP3, so the loop checks each URL again per track.
                if (activity.checkingMp3Urls.contains(mp3Url)) {
                    continue;
                }
                activity.checkingMp3Urls.add(mp3Url);

                if(isPublish){
                    mp3File = BookFileStore.getMp3File(context, false,
                            bookid , trackInfo.mp3name, hiq);
                }else{
                    mp3File = FileUtils.getCacheFile(context, mp3Url);
                    if(!mp3File.exists()
                            || FileUtils.isCorrupted(mp3File)){
                        if (mp3File.exists()) {
                            mp3File.delete();
                        }
                        if (NetworkUtils.isConnected(context)) {
                            Logger2.i(TAG, tag + "download: " + trackInfo.mp3name);
                            RequestParams requestParams = new RequestParams(NetworkUtils.getAbsoluteUrl(mp3Url));
                            requestParams.addHeader("User-Agent", activity.getUserAgent());
                            requestParams.setSaveFilePath(mp3File.getAbsolutePath());
                            try {
                                x.http().getSync(requestParams, File.class);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                flag = false;
                            }
                        } else {
                            flag = false;
                        }
                    }
                }
                // Released after the check whether it succeeded or not, so a later page can check
                // the same URL again.
                activity.checkingMp3Urls.remove(mp3Url);

            }
            Logger2.i(TAG, tag + "end, spend time: " + (System.currentTimeMillis() - startTime));
            return flag;
        }

        /**
         * Results are dropped once the screen is closing; otherwise finishCheck records the result
         * and paints the page or its error layout.
         */
        @Override
        protected void onPostExecute(ClickReadActivity activity, Boolean result) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.finishCheck(pageIndex, result);
        }
    }
}
