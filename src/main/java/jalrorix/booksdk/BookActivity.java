/*
 * Shows one audio book as a catalogue list under a collapsing cover header and plays its tracks
 * through the player helper returned by getExoUtil(). Control flows from onCreate or onNewIntent
 * into handleIntent, which starts BookInitTask; its onBookLoaded callback fills the list in
 * populateBook, and taps then go through playItem and playBookItem, which chooses a downloaded,
 * cached or streamed source. The player calls back into playStateChange and playUpdate, which
 * update the controls, drive A-B looping and continue mode, and post AudioEvents for the
 * lock-screen service and notification. The shared fields playState, currentIndex, the A-B fields
 * and the last position and duration tie these paths together. Trial-mode limits, free or share
 * prompts, error feedback and downloading hang off the same book id.
 */
package jalrorix.booksdk;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.commonlib.lockscreen.AudioEvent;
import com.jalrorix.commonlib.lockscreen.LockScreenService;
import com.jalrorix.commonlib.receiver.PlaybackNotification;
import com.jalrorix.commonlib.receiver.PlaybackControlReceiver;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.othershe.nicedialog.BaseNiceDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import jalrorix.booksdk.api.ServiceFactory;
import jalrorix.booksdk.bean.BookAlertInfo;
import jalrorix.booksdk.bean.BookDetail;
import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.bean.ContentResponse;
import jalrorix.booksdk.bean.ErrorResponse;
import jalrorix.booksdk.bean.StatusResponse;
import jalrorix.booksdk.event.BookEvent;
import jalrorix.booksdk.view.BookDialogs;
import jalrorix.booksdk.view.DividerItemDecoration;
import jalrorix.booksdk.view.RangeSeekBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements BookInitTask.Callback2 so the background loader can hand the parsed book back through
 * onBookLoaded.
 */
public class BookActivity extends BaseBookActivity implements BookInitTask.Callback2 {
    private static final String TAG = "BookActivity";

    /**
     * headerView is moved up by the scroll listener as the list scrolls, while headerContentView
     * inside it is faded; the image and title views are filled in handleIntent and again in
     * populateBook.
     */
    private View headerView;
    private View headerContentView;
    private ImageView headerImage;
    private ImageView expModeFlag;
    private TextView headerTitle;
    private TextView headerSubtitle;

    /**
     * Title of the track last started by playItem; sent with the notification and with every
     * lock-screen AudioEvent.
     */
    private String currentTitle;
    /**
     * Set only when initAudioControls first inflates the ViewStub; until then every control field
     * below stays null, which is why resetProgressViews, playStateChange and playUpdate check them
     * before use.
     */
    private View audioControlView;
    private TextView currentTimeText;
    private TextView durationText;
    private SeekBar progressSeekBar;
    private ImageButton previousButton;
    private ImageButton playPauseButton;
    private ImageButton nextButton;
    private ImageButton modeButton;
    private ImageButton abModeButton;
    private RangeSeekBar rangeSeekBar;

    private TextView abTimeText;

    /**
     * Both sizes are in pixels and feed the header clamping in scrollListener.
     */
    private int statusBarHeight;
    private int headerHeight;
    /**
     * elapsedRealtime of the last seek that was applied; releases of the seek bar within 500 ms of
     * it are ignored.
     */
    private long lastSeekTime;
    /**
     * True while the user drags the progress bar, so playUpdate stops moving the thumb and
     * onProgressChanged shows the target time instead.
     */
    private boolean seeking;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;

    private BookItem bookInfo;
    private BookDetail bookDetail;
    private String bookId;

    /**
     * Null until populateBook runs, so code reached before the book loads must check it.
     */
    private ItemAdapter adapter;

    private Mode playMode = Mode.NORMAL;
    /**
     * Adapter row of the track last started, counting header rows; playAdjacent steps one row up
     * or down from it.
     */
    private int currentIndex;
    //播放器状态：1 空闲，3 就绪，4 播放结束
    private int playState;
    /**
     * Last position and duration in milliseconds reported by playUpdate; toggleAbMode reads them
     * to place the loop bounds.
     */
    private long currentPosition;
    private long totalDuration;
    /**
     * Kept equal to the adapter's animating flag by setAnimating and reported to the lock screen
     * in the type 12 event.
     */
    private boolean playing;

    /**
     * Wall-clock time of the last accepted playItem call; another call within 300 ms of it is
     * dropped.
     */
    private long lastClickTime;

    /**
     * A-B repeat goes AB_NONE, then AB_A once a start is picked, then AB_AB while looping, and a
     * third press returns to AB_NONE.
     */
    private static final int AB_NONE = 0;
    private static final int AB_A = 1;
    private static final int AB_AB = 2;
    private int abState;

    //These values only work when abState == AB_AB, and will be shown on the abTimeText
    private int abStart, abEnd;

    /**
     * In trial mode only the first two tracks (item id 0 and 1) play; later ones open the trial
     * dialog and are drawn in grey.
     */
    private boolean experienceMode;
    private BookAlertInfo bookAlertInfo;


    /**
     * Cleared by the first playItem that starts a track, so the lock-screen service and control
     * receiver are set up once per activity instance.
     */
    private boolean firstPlay = true;
    private Intent lockScreenIntent;
    private AudioEvent lockScreenEvent;
    /**
     * Formatted time strings cached by playUpdate so a type 5 request can be answered without
     * waiting for the next tick.
     */
    private String currentTimeStr;
    private String currentDurationStr;
    /**
     * Set by applyPalette once a cover loads; stays null until then and is passed to the
     * notification and lock-screen events.
     */
    private Bitmap coverBitmap;
    private PlaybackControlReceiver lockScreenReceiver;
    private String section;
    /**
     * Feedback categories fetched once and then reused; stays null if the fetch fails, so the next
     * tap fetches again.
     */
    private List<ErrorResponse.ErrorItem> errorItems;
    /**
     * URL of the track now loaded, chosen between the normal and high-quality links; compared in
     * playBookItem and sent in reportError.
     */
    private String audioUrl;
    private Toolbar toolbar;
    /**
     * Raw "mode" extra; populateBook uses it to choose between continue and repeat when
     * auto-playing a section.
     */
    private String intentMode;

    /**
     * Checks run in order: login first, then network, then either the cached category list or a
     * fetch of it; each failed check shows a toast and stops.
     */
    private void showFeedback() {
        if (!AppUtils.isLoggedIn(getApplicationContext())) {
            login();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toast("");
            return;
        }
        if (errorItems != null) {
            showErrorTypeDialog();
        } else {
            showProgress("");
            // The fetch runs on the io scheduler and delivers on the main thread, so the dialog
            // and toasts in the observer touch views safely.
            ServiceFactory.createDefaultService().getFeedbackList("booktape")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.observers.DisposableObserver<ErrorResponse>() {
                        @Override
                        public void onNext(ErrorResponse response) {
                            hideProgress();
                            // Only a response with data is cached; a null body or null data leaves
                            // errorItems null.
                            if (response != null && response.data != null) {
                                errorItems = response.data;
                                showErrorTypeDialog();
                            } else {
                                toast("");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the progress indicator is still hidden before the toast,
                            // so the screen is not left blocked.
                            e.printStackTrace();
                            hideProgress();
                            toast("");
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Labels are added in the same order as errorItems, so the position the dialog returns indexes
     * straight back into that list in reportError.
     */
    private void showErrorTypeDialog() {
        List<String> list = new ArrayList<>();
        for (ErrorResponse.ErrorItem item : errorItems) {
            list.add(item.error_type);
        }
        DialogUtil.showChoiceDialog(this, "", list, "", null, "", new DialogUtil.OnChoiceListener() {
            @Override
            public void onChoice(int position) {
                // A negative position means no category was chosen, so nothing is reported.
                if (position < 0) {
                    toast("");
                    return;
                }
                reportError(position);
            }
        });
    }

    /**
     * Sends one report built from the chosen category plus the book id, current audio URL and
     * whether the book is on the device; the result description, if any, is shown as a toast.
     */
    private void reportError(final int index) {
        ErrorResponse.ErrorItem item = errorItems.get(index);
        // The flag becomes "1" when BookManager has local content for this book and "0" otherwise.
        final boolean downloaded = BookManager.getInstance().hasLocalContent(bookId);
        Map<String, String> map = new HashMap<>();
        map.put("report_src", "");
        map.put("", bookId);
        map.put("audio_url", audioUrl);
        map.put("downloaded", downloaded ? "1" : "0");
        map.put("error_code", item.error_code);
        map.put("error_type", item.error_type);
        ServiceFactory.createDefaultService().submitFeedback(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<StatusResponse>() {
                    @Override
                    public void onNext(StatusResponse response) {
                        if (response != null) {
                            toast(response.description);
                        } else {
                            toast("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        toast("");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys adjust the music stream even when nothing is playing yet.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // When launched with the "clock" extra the window keeps the screen on, shows over the lock
        // screen, turns the screen on and dismisses the keyguard.
        if (getIntent().getBooleanExtra("clock", false)) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        // Both sizes are read before the list exists because the scroll listener needs them on its
        // first callback.
        statusBarHeight = AppUtils.getStatusBarHeight(this);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.book_header_height);
        setContentView(R.layout.activity_book);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        headerView = findViewById(R.id.book_header);
        int color = ContextCompat.getColor(this, R.color.theme_color);
        headerView.setBackgroundColor(color);
        headerContentView = findViewById(R.id.book_header_content);
        headerImage = findViewById(R.id.book_header_image);
        expModeFlag = findViewById(R.id.exp_mode_flag);
        headerTitle = findViewById(R.id.book_header_title);
        headerSubtitle = findViewById(R.id.book_header_subtitle);
        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedback();
            }
        });
        recyclerView = findViewById(R.id.list);
        progressBar = findViewById(R.id.progress);

        // The listener is a field so onDestroy can remove the same instance.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        abTimeText = (TextView) findViewById(R.id.audio_ab_time);

        // Shared with onNewIntent, so a new intent reloads whatever book it names into this same
        // activity.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * On teardown the reading time from getReadDuration is posted as a BookEvent, then the
     * lock-screen service and broadcast receiver are released; both are null unless a track was
     * started, which is what the null checks cover.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView.removeOnScrollListener(scrollListener);
        BookEvent event = new BookEvent(1);
        event.bookId = bookId;
        event.duration = getReadDuration();
        Logger2.debug("record book:" + bookId + ", read time:" + event.duration);
        EventBus.getDefault().post(event);
        if (lockScreenIntent != null) {
            stopService(lockScreenIntent);
        }
        PlaybackNotification.cancel(this);
        if (lockScreenReceiver != null) {
            unregisterReceiver(lockScreenReceiver);
        }
    }

    /**
     * Reads the extras, resolves the book record, and starts BookInitTask with the id and
     * catalogue URL; the URL stays null when BookManager has no record for the id.
     */
    private void handleIntent(Intent intent) {
        section = intent.getStringExtra("section");
        intentMode = intent.getStringExtra("mode");
        experienceMode = intent.getBooleanExtra("experience_mode", false);
        expModeFlag.setVisibility(experienceMode ? View.VISIBLE : View.GONE);
        bookId = intent.getStringExtra("book_id");
        String catalogUrl = null;
        bookInfo = BookManager.getInstance().findBook(this, bookId);
        // A found record replaces the id from the intent with the record's own bookid and fills
        // the header before loading finishes.
        if (bookInfo != null) {
            bookId = bookInfo.bookid;
            catalogUrl = bookInfo.catalogueurl;
            setTitle(bookInfo.bookname);
            headerSubtitle.setText(bookInfo.subtitle);
            headerTitle.setText(bookInfo.itemname);
        }
        // With no usable id there is nothing to load, so the activity closes before any task
        // starts.
        if (TextUtils.isEmpty(bookId)) {
            finish();
            return;
        }
        // executeOnExecutor with the thread pool lets the load run in parallel instead of queuing
        // behind other AsyncTasks on the serial default executor.
        BookInitTask task = new BookInitTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId, catalogUrl);
    }

    /**
     * Keeps the header glued to the first list row until it reaches its collapsed position, fading
     * its content as it goes; while row 0 is not laid out nothing changes.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private float headerOffset = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
            if (holder != null) {
                // Example with headerHeight 600 and statusBarHeight 60: the floor is -540; row 0
                // at top 600 gives offset 0 and alpha 1, at top 330 gives offset -270, f = -0.5
                // and alpha 0.5, and any top of 60 or less is clamped to -540 and alpha 0.
                float top = -headerHeight + statusBarHeight;
                float temp = holder.itemView.getTop() - headerHeight;
                float newOffset = Math.max(temp, top);
                // Updates are applied only when the offset actually changes, so scrolls that leave
                // the clamp untouched cost nothing.
                if (headerOffset != newOffset) {
                    headerOffset = newOffset;
                    headerView.setTranslationY(headerOffset);
                    float f = headerOffset / (headerHeight - statusBarHeight);
                    headerContentView.setAlpha(f + 1);
                }
            }
        }
    };

    /**
     * Called by BookInitTask with the parsed detail and, when available, a fresher book record.
     */
    @Override
    public void onBookLoaded(BookDetail bookDetail, BookItem bookInfo) {
        // The task can finish after the user has left, so its result is dropped if the activity is
        // already finishing.
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // A null record from the task keeps the one found in handleIntent.
        if (bookInfo != null) {
            this.bookInfo = bookInfo;
        }
        if (bookDetail != null) {
            this.bookDetail = bookDetail;
            // A detail without audio data cannot be shown, so the error dialog is opened instead
            // of the list.
            if (bookDetail.bookaudio == null) {
                showErrorDialog("无法打开书本", true);
                return;
            }
            // A booktype of "fake" asks the user to update; confirming calls startDownload(false),
            // which skips the already-downloaded checks and re-downloads, and either button closes
            // the activity.
            if (!TextUtils.isEmpty(bookDetail.bookaudio.booktype) && "fake".equals(bookDetail.bookaudio.booktype)) {
                showDialog("", "请更新书本后再使用，点击确定立刻更新", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload(false);
                        finish();
                    }
                }, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                return;
            }
            // The list is built before the first-time dialogs so those dialogs open over a filled
            // screen.
            populateBook();
            showFirstTimeDialogs();
        } else {
            showErrorDialog("无法打开书本", true);
        }
    }

    /**
     * Only for books whose alert record is marked free: the first open stores a timestamp and
     * shows the free dialog, and later opens more than 7 days after it (1 minute in debug mode)
     * show the share prompt while its per-book counter is below 3.
     */
    protected void showFirstTimeDialogs() {
        bookAlertInfo = BookManager.getInstance().getDaoSession(this).getBookAlertInfoDao().load(bookId);
        if (bookAlertInfo != null && bookAlertInfo.getIsfree()) {
            long time = PrefUtils.getLong(this, "first_book_time" + bookId, -1L);
            if (time > 0) {
                // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int before
                // widening to long.
                long midl = 7 * 24 * 60 * 60 * 1000;
                if (AppUtils.isDebugMode(this)) {
                    midl = 60 * 1000;
                }
                if (System.currentTimeMillis() - time > midl) {
                    if (!TextUtils.isEmpty(bookAlertInfo.getShare_content()) && bookAlertInfo.getWxshare() != null) {
                        // The counter goes up by one per prompt, so the share dialog appears at
                        // most three times; a successful share elsewhere sets it to 100 to stop it
                        // for good.
                        int count = PrefUtils.getInt(this, "need_share_dialog" + bookId, 0);
                        if (count < 3) {
                            PrefUtils.putInt(this, "need_share_dialog" + bookId, count + 1);
                            showShareDialog();
                        }
                    }
                }
            } else {
                PrefUtils.putLong(this, "first_book_time" + bookId, System.currentTimeMillis());
                showFreeDialog(TextUtils.isEmpty(bookAlertInfo.getOkbt()) ? "" : bookAlertInfo.getOkbt());
            }
        }
    }

    /**
     * Shown only when the alert record has content; both listeners passed in set the requested
     * orientation back to unspecified after setOrientation(true) was called.
     */
    private void showFreeDialog(String okbt) {
        if (!TextUtils.isEmpty(bookAlertInfo.getContent())) {
            setOrientation(true);
            BookDialogs.showDownloadDialog(this, R.drawable.book_free_dialog_header, bookAlertInfo.getContent(), okbt, new BookDialogs.ButtonClickListener() {
                        @Override
                        public void onClick(BaseNiceDialog dialog) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            dialog.dismissAllowingStateLoss();
                        }
                    }, null, null,
                    new BookDialogs.ButtonClickListener() {
                        @Override
                        public void onClick(BaseNiceDialog dialog) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    });
        }
    }

    /**
     * The confirm button needs a login; without one it goes to the login screen and leaves the
     * dialog open, and with one it dismisses, shares, and on success fetches the reward text from
     * share_url.
     */
    private void showShareDialog() {
        setOrientation(true);
        BookDialogs.showDownloadDialog(this, R.drawable.book_free_share_dialog_header, bookAlertInfo.getShare_content(), "", new BookDialogs.ButtonClickListener() {
            @Override
            public void onClick(BaseNiceDialog dialog) {
                if (AppUtils.isLoggedIn(BookActivity.this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    dialog.dismissAllowingStateLoss();
                    BookAlertInfo.WxShare share = bookAlertInfo.getWxshare();
                    showShare(null, share.imgurl, share.doclink, share.grouptitile, share.friendtitile, share.groupcontent, new BaseActivity.ShareCallback() {
                        @Override
                        public void onShareResult(boolean success, String msg) {
                            if (success) {
                                if (!TextUtils.isEmpty(bookAlertInfo.getShare_url())) {
                                    showProgress("");
                                    ServiceFactory.createDefaultService().fetchContent(bookAlertInfo.getShare_url())
                                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<ContentResponse>() {
                                        @Override
                                        public void onNext(ContentResponse response) {
                                            // Content is required before anything is shown; a
                                            // use_url turns the text into a link dialog, otherwise
                                            // it is shown as plain tips.
                                            if (response.data != null && !TextUtils.isEmpty(response.data.content)) {
                                                // Setting the counter to 100, above the limit of 3,
                                                // stops the share prompt for this book.
                                                PrefUtils.putInt(BookActivity.this, "need_share_dialog" + bookId, 100);
                                                if (!TextUtils.isEmpty(response.data.use_url)) {
                                                    showShareUrlDialog(response.data.content, response.data.use_url);
                                                } else {
                                                    showTipsDialog("", response.data.content);
                                                }
                                            } else {
                                                toast("");
                                            }
                                        }

                                        // The progress indicator is hidden on error or completion,
                                        // not in onNext, so it covers the whole request.
                                        @Override
                                        public void onError(Throwable e) {
                                            hideProgress();
                                        }

                                        @Override
                                        public void onComplete() {
                                            hideProgress();
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    IntentUtil.toLogin();
                }
            }
        },null,null, new BookDialogs.ButtonClickListener() {
            @Override
            public void onClick(BaseNiceDialog dialog) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });
    }

    /**
     * Confirming dismisses the dialog and opens the given URL; both listeners set the requested
     * orientation back to unspecified.
     */
    protected void showShareUrlDialog(String content, final String url) {
        setOrientation(true);
        BookDialogs.showDownloadDialog(this, R.drawable.book_free_share_dialog_header, content, "", new BookDialogs.ButtonClickListener() {
            @Override
            public void onClick(BaseNiceDialog dialog) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                dialog.dismissAllowingStateLoss();
                IntentUtil.openUrl(url);
            }
        },null,null, new BookDialogs.ButtonClickListener() {
            @Override
            public void onClick(BaseNiceDialog dialog) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });
    }

    /**
     * Stores the cover for notifications and, when Palette finds a vibrant swatch, tints the
     * header, title and subtitle with it; with no swatch the theme colour from onCreate remains.
     */
    private void applyPalette(final Bitmap bitmap) {
        coverBitmap = bitmap;
        new Palette.Builder(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch swatch = palette.getVibrantSwatch();
                if (swatch != null) {
                    headerView.setBackgroundColor(swatch.getRgb());
                    headerTitle.setTextColor(swatch.getTitleTextColor());
                    headerSubtitle.setTextColor(swatch.getBodyTextColor());
                    // The status bar is tinted through SystemBarTintManager on KitKat, through the
                    // window on Lollipop and later, and left alone on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            SystemBarTintManager tint = new SystemBarTintManager(BookActivity.this);
                            tint.setStatusBarTintColor(swatch.getRgb());
                            tint.setStatusBarTintEnabled(true);
                        } else {
                            getWindow().setStatusBarColor(swatch.getRgb());
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills the header and list from the loaded detail; invalidateOptionsMenu makes the download
     * item re-check whether the book is stored locally.
     */
    private void populateBook() {
        invalidateOptionsMenu();
        setTitle(bookInfo.bookname);
        headerSubtitle.setText(bookInfo.subtitle);
        headerTitle.setText(bookInfo.itemname);
        String imageUrl = bookInfo.icon;
        // Cover sources are tried in order: the title image from the downloaded book, then the
        // cache file for the icon URL, then the network.
        File imageFile = BookManager.getInstance().getTitleImageFile(bookId);
        if (imageFile != null && imageFile.exists()) {
            Logger2.info(TAG, "image from zip: " + imageFile);
            // Glide's memory and disk caches are skipped because the image already comes from a
            // local file here.
            RequestOptions requestOptions = new RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.book_default_bg)
                    .error(R.drawable.book_default_bg);
            Glide.with(this)
                    .asBitmap()
                    .load(imageFile)
                    .apply(requestOptions)
                    .into(new BitmapImageViewTarget(headerImage) {
                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            applyPalette(resource);
                        }
                    });
        } else {
            final File cacheFile = BookManager.getInstance().getCacheFile(imageUrl);
            if (cacheFile.exists()) {
                Logger2.info(TAG, "image from cache: " + cacheFile);
                RequestOptions requestOptions = new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.book_default_bg)
                        .error(R.drawable.book_default_bg);
                Glide.with(this)
                        .asBitmap()
                        .load(cacheFile)
                        .apply(requestOptions)
                        .into(new BitmapImageViewTarget(headerImage) {
                            @Override
                            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                applyPalette(resource);
                            }
                        });
            } else {
                Logger2.info(TAG, "image from net: " + imageUrl);
                RequestOptions requestOptions = new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.book_default_bg)
                        .error(R.drawable.book_default_bg);
                Glide.with(this)
                        .asBitmap()
                        .load(AppUtils.getImageUrl(imageUrl))
                        .apply(requestOptions)
                        .into(new BitmapImageViewTarget(headerImage) {
                            @Override
                            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                Logger2.debug(TAG, "save image");
                                // A network cover is saved at quality 85 to the cache file, so the
                                // next open takes the cache branch above.
                                ImageUtils.saveBitmap(resource, 85, cacheFile);
                                applyPalette(resource);
                            }
                        });
            }
        }

        // Flattens the catalogue into one row list, inserting a header row whenever the unit
        // changes; units A, A, B give [header A, a1, a2, header B, b1].
        ArrayList<BookDetail.CatalogItem> items = new ArrayList<>();
        String unit = null;
        int position = -1;
        int count = 0;
        int realIndex = 0;
        for (BookDetail.CatalogItem item : bookDetail.bookaudio.bookitem) {
            // An item whose unit is empty is followed by a header check that sees an empty unit
            // again, so each such item gets a header row of its own.
            if (TextUtils.isEmpty(unit) || !unit.equals(item.unit)) {
                unit = item.unit;
                BookDetail.CatalogItem catalogItem = new BookDetail.CatalogItem();
                catalogItem.unit = unit;
                catalogItem.isHeader = true;
                items.add(catalogItem);
                count++;
            }
            // position ends at the row of the last item whose title equals the requested section,
            // counted with header rows; it stays -1 when none matches.
            if (!TextUtils.isEmpty(section) && section.equals(item.title)) {
                position = count;
            }
            // id counts tracks only, skipping headers; trial mode blocks any track with id 2 or
            // more.
            item.id = realIndex;
            items.add(item);
            count++;
            realIndex++;
        }

        // Names from the detail replace those set earlier from the book record.
        setTitle(bookDetail.bookaudio.bookname);
        headerSubtitle.setText(bookDetail.bookaudio.subtitle);
        headerTitle.setText(bookDetail.bookaudio.itemname);

        recyclerView.setVisibility(View.VISIBLE);
        adapter = new ItemAdapter(items);
        recyclerView.setAdapter(adapter);

        // playItem runs before setMode because setMode touches modeButton, which only exists after
        // playBookItem inflates the controls.
        if (position != -1) {
            playItem(position);
            setMode("".equals(intentMode) ? Mode.CONTINUE : Mode.REPEAT);
        }
    }

    /**
     * Inflates the controls once and wires their listeners; later calls find audioControlView set
     * and do nothing.
     */
    private void initAudioControls() {
        if (audioControlView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.audio_control_container);
            audioControlView = viewStub.inflate();

            currentTimeText = (TextView) audioControlView.findViewById(R.id.audio_current);
            durationText = (TextView) audioControlView.findViewById(R.id.audio_duration);
            progressSeekBar = (SeekBar) audioControlView.findViewById(R.id.audio_seekbar);
            previousButton = (ImageButton) audioControlView.findViewById(R.id.audio_previous);
            playPauseButton = (ImageButton) audioControlView.findViewById(R.id.audio_playpause);
            nextButton = (ImageButton) audioControlView.findViewById(R.id.audio_next);
            modeButton = (ImageButton) audioControlView.findViewById(R.id.audio_mode);
            abModeButton = (ImageButton) audioControlView.findViewById(R.id.audio_ab_mode);
            rangeSeekBar = (RangeSeekBar) audioControlView.findViewById(R.id.audio_range_bar);

            // A maximum of 1000 makes the seek bar work in thousandths of the track duration.
            progressSeekBar.setMax(1000);
            progressSeekBar.setOnSeekBarChangeListener(seekListener);

            previousButton.setOnClickListener(clickListener);
            playPauseButton.setOnClickListener(clickListener);
            nextButton.setOnClickListener(clickListener);
            modeButton.setOnClickListener(clickListener);

            abModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleAbMode();
                }
            });
            abModeButton.setVisibility(View.VISIBLE);

            // Dragging the range bar writes abStart and abEnd directly, and playUpdate loops
            // between them once abState is AB_AB.
            rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch() {
                    abTimeText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopTrackingTouch() {
                    abTimeText.setVisibility(View.GONE);
                }

                @Override
                public void onMinValueChanged(int minValue) {
                    abStart = minValue;
                    abTimeText.setText(AppUtils.formatTime(abStart));
                }

                @Override
                public void onMaxValueChanged(int maxValue) {
                    abEnd = maxValue;
                    abTimeText.setText(AppUtils.formatTime(abEnd));
                }
            });
        }
    }

    /**
     * Converts seek-bar thousandths to milliseconds: with a 200,000 ms track, progress 250 maps to
     * 200,000 * 250 / 1000 = 50,000 ms.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The target time is shown only during a user drag, not for progress set by
            // playUpdate.
            if (seeking && getExoUtil().getPlayer() != null) {
                long position = getExoUtil().getPlayer().getDuration() * progress / 1000L;
                abTimeText.setVisibility(View.VISIBLE);
                abTimeText.setText(AppUtils.formatTime((int) position));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            abTimeText.setVisibility(View.GONE);
            // Releases closer than 500 ms to the last applied seek are ignored so rapid drags do
            // not flood the player.
            long now = SystemClock.elapsedRealtime();
            //避免拖动过于频繁
            if (now - lastSeekTime > 500) {
                lastSeekTime = now;
                long position = getExoUtil().getPlayer().getDuration() * seekBar.getProgress() / 1000L;
                // An idle player has no media loaded, so the checked track is started again before
                // seeking.
                if (playState == Player.STATE_IDLE) {
                    int index = adapter.getCheckedPosition();
                    if (index != -1) {
                        playItem(index);
                    }
                }
                getExoUtil().seekTo(position);
                getExoUtil().setPlayWhenReady(true);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.audio_previous) {
                // Previous works when ready or ended, next only when ready; during buffering or
                // idle both are ignored.
                if (playState == Player.STATE_READY || playState == Player.STATE_ENDED) {
                    playAdjacent(currentIndex - 1);
                }
            } else if (v.getId() == R.id.audio_playpause) {
                togglePlayPause();
            } else if (v.getId() == R.id.audio_next) {
                if (playState == Player.STATE_READY) {
                    playAdjacent(currentIndex + 1);
                }
            } else if (v.getId() == R.id.audio_mode) {
                toggleMode();
            }
        }
    };

    /**
     * Ready pauses or resumes, ended replays the track, and idle restarts the checked row; the
     * buffering state does nothing.
     */
    private void togglePlayPause() {
        if (playState == Player.STATE_READY) {
            getExoUtil().pauseOrResume();
        } else if (playState == Player.STATE_ENDED) {
            getExoUtil().replay();
        } else if (playState == Player.STATE_IDLE) {
            int index = adapter.getCheckedPosition();
            if (index != -1) {
                playItem(index);
            }
        }
    }

    /**
     * Each press advances the A-B state: the first needs active playback, a known duration and at
     * least 2,000 ms left, then opens the range bar over the whole track with its start at the
     * current position.
     */
    private void toggleAbMode() {
        if (getExoUtil().getPlayer() == null) {
            return;
        }
        if (abState == AB_NONE) {
            if (!getExoUtil().getPlayer().getPlayWhenReady() || totalDuration == 0) {//还不能操作
                toast("请先开始播放");
                return;
            }
            // Example: with totalDuration 120,000 and currentPosition 118,500 only 1,500 ms
            // remain, so no start is set.
            if (totalDuration - currentPosition < 2000) {
                //距离结尾不足2秒，无法设置复读起点
                toast("所选复读起点过于靠后");
                return;
            }
            abState = AB_A;
            abModeButton.setImageResource(R.drawable.ic_ab_a);
            rangeSeekBar.setVisibility(View.VISIBLE);
            rangeSeekBar.setRange(0, (int) totalDuration);
            rangeSeekBar.setMinDistance(2000);
            rangeSeekBar.setNormalizedMinValue((int) currentPosition);
        } else if (abState == AB_A) {
            if (!getExoUtil().getPlayer().getPlayWhenReady() || totalDuration == 0) {//还不能操作
                toast("请先开始播放");
                return;
            }
            abState = AB_AB;
            abModeButton.setImageResource(R.drawable.ic_ab_ab);
            // The end goes at the current position but at least 2,000 ms after abStart: abStart
            // 10,000 and position 11,200 give an end of 12,000.
            if (currentPosition < abStart + 2000) {
                rangeSeekBar.setNormalizedMaxValue(abStart + 2000);
            } else {
                rangeSeekBar.setNormalizedMaxValue((int) currentPosition);
            }
        } else {
            resetAbRange();
        }
    }

    /**
     * Returns to AB_NONE; abStart and abEnd of -1 make the looping checks in playStateChange and
     * playUpdate fail.
     */
    private void resetAbRange() {
        abState = AB_NONE;
        abModeButton.setImageResource(R.drawable.ic_ab);
        rangeSeekBar.setVisibility(View.GONE);
        rangeSeekBar.setNormalizedMinValue(-1);
        rangeSeekBar.setNormalizedMaxValue(-1);
        abStart = -1;
        abEnd = -1;
    }

    /**
     * Each control is checked for null because this runs before the controls may have been
     * inflated.
     */
    private void resetProgressViews() {
        if (progressSeekBar != null) {
            progressSeekBar.setProgress(0);
            progressSeekBar.setSecondaryProgress(0);
        }
        if (currentTimeText != null) {
            currentTimeText.setText("-:-");
        }
        if (durationText != null) {
            durationText.setText("-:-");
        }
        if (abModeButton != null) {
            //enable AB复读 UI
            abModeButton.setEnabled(true);
        }
    }

    /**
     * Cycles NORMAL, REPEAT, CONTINUE and back to NORMAL.
     */
    private void toggleMode() {
        if (playMode == Mode.NORMAL) {
            setMode(Mode.REPEAT);
        } else if (playMode == Mode.REPEAT) {
            setMode(Mode.CONTINUE);
        } else {
            setMode(Mode.NORMAL);
        }
    }

    /**
     * REPEAT lets the player loop one item itself, while CONTINUE and NORMAL both turn repeat off;
     * moving to the next track in CONTINUE is done in playStateChange when a track ends.
     */
    private void setMode(Mode mode) {
        playMode = mode;
        if (playMode == Mode.REPEAT) {
            toast("");
            modeButton.setImageResource(R.drawable.ic_mode_repeat);
            getExoUtil().getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
        } else if (playMode == Mode.CONTINUE) {
            toast("");
            modeButton.setImageResource(R.drawable.ic_mode_continue);
            getExoUtil().getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
        } else {
            toast("");
            modeButton.setImageResource(R.drawable.ic_mode_normal);
            getExoUtil().getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
        }
    }

    /**
     * Starts the track at an adapter row; the 300 ms debounce also applies to calls from continue
     * mode, seeking and the lock screen, not only taps.
     */
    private void playItem(int position) {
        long timeMillis = System.currentTimeMillis();
        if (timeMillis - lastClickTime < 300) {
            Logger2.warn(TAG, "click too fast...");
            return;
        } else {
            lastClickTime = timeMillis;
        }
        BookDetail.CatalogItem item = adapter.getItem(position);
        // In trial mode a locked track opens the trial dialog and leaves the current track,
        // checked row and currentIndex unchanged.
        if (experienceMode && item.id >= 2) {
            showTrialDialog();
        } else {
            currentIndex = position;
            playBookItem(item);
            currentTitle = item.title;
            adapter.setChecked(position);
            // On the first real start the lock-screen mode is set, LockScreenService is started
            // and a receiver for play_pause, previous, next and clear is registered; onDestroy
            // undoes the last two.
            if (firstPlay) {
                PrefUtils.setLockScreenMode(this, 1000);
                firstPlay = false;
                lockScreenIntent = new Intent(this, LockScreenService.class);
                startService(lockScreenIntent);

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("play_pause");
                intentFilter.addAction("previous");
                intentFilter.addAction("next");
                intentFilter.addAction("clear");
                lockScreenReceiver = new PlaybackControlReceiver();
                registerReceiver(lockScreenReceiver, intentFilter);
            }
        }
    }

    /**
     * With an alert record that has a title, the paid dialog is shown with one description picked
     * at random; otherwise a plain trial notice. Confirming either one calls sendEvaluationEnd.
     */
    private void showTrialDialog() {
        if (bookAlertInfo != null && !TextUtils.isEmpty(bookAlertInfo.getTitle())) {
            List<String> list = bookAlertInfo.getIcon_desc();
            String desc = "";
            if (list != null && list.size() > 0) {
                // Math.random() is below 1, so the cast gives an index from 0 to size - 1.
                desc = list.get((int) (Math.random() * list.size()));
            }
            setOrientation(true);
            BookDialogs.showChargeDialog(this,
                    bookAlertInfo.getTitle(),
                    bookAlertInfo.getContent(),
                    bookAlertInfo.getOrder_num(),
                    desc,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendEvaluationEnd();
                        }
                    },
                    new BookDialogs.DialogActionListener() {
                        @Override
                        public void onAction() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }, bookAlertInfo.getOrder_title());
        } else {
            showDialog("", "当前为体验模式，购买后可以使用完整版哦~", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEvaluationEnd();
                }
            }, "", null);
        }
    }

    /**
     * Stops playback and, when the book record is known, posts a MessageEvent carrying a JSON map
     * of command, bookid, sdkid and type.
     */
    private void sendEvaluationEnd() {
        getExoUtil().stop();
        if (bookInfo != null) {
            Map<String, String> map = new HashMap<>();
            map.put("command", "evaluationend");
            map.put("bookid", bookInfo.bookid);
            map.put("sdkid", bookInfo.sdk_id);
            map.put("type", "tape");
            EventBus.getDefault().post(new MessageEvent("", new Gson().toJson(map), "evaluationend"));
        }
    }

    /**
     * Picks the high-quality link only when the book is flagged hiq and the item has one, then
     * plays from the downloaded page file, the cache file, or the stream URL, in that order.
     */
    private void playBookItem(BookDetail.CatalogItem item) {
        if (item == null) {
            Logger2.error(TAG, "book item is null, just return");
            return;
        }
        initAudioControls();
        boolean hiq = bookInfo.hiq;
        String mp3url;
        if (!TextUtils.isEmpty(item.mp3url_hiq) && hiq) {
            mp3url = item.mp3url_hiq;
        } else {
            mp3url = item.mp3url;
        }
        // Choosing the track that is already loaded and ready toggles pause instead of restarting
        // it.
        if (audioUrl != null && mp3url.equals(audioUrl) && playState == Player.STATE_READY) {//同一个文件且已就绪时只切换播放状态
            getExoUtil().pauseOrResume();
            return;
        }
        audioUrl = mp3url;
        // Progress and the A-B range are cleared before a new source starts so old values do not
        // carry over.
        resetProgressViews();
        resetAbRange();

        File file = BookManager.getInstance().getPageFile(bookId, item.mp3name, hiq);
        if (file != null && file.exists()) {
            Logger2.debug(TAG, "play download file");
            getExoUtil().play(Uri.fromFile(file));
        } else {
            File cacheFile = BookManager.getInstance().getCacheFile(mp3url);
            if (cacheFile != null && cacheFile.exists()) {
                Logger2.debug(TAG, "play cached file");
                getExoUtil().play(Uri.fromFile(cacheFile));
            } else {
                Logger2.debug(TAG, "play online url");
                getExoUtil().play(Uri.parse(audioUrl));
            }
        }
    }

    /**
     * Holds header and track rows in one list; checkedPosition is -1 until a row is chosen, and
     * the checked flag is also stored on the item itself so binding can read it.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<BookDetail.CatalogItem> items;
        private boolean animating;
        private int checkedPosition = -1;

        public ItemAdapter(ArrayList<BookDetail.CatalogItem> items) {
            this.items = items;
        }

        /**
         * Also mirrors the flag into the activity's playing field, then redraws only the checked
         * row.
         */
        public void setAnimating(boolean animating) {
            this.animating = animating;
            playing = animating;
            notifyItemChanged(getCheckedPosition());
        }

        public int getCheckedPosition() {
            return checkedPosition;
        }

        public BookDetail.CatalogItem getItem(int position) {
            return items == null ? null : items.get(position);
        }

        /**
         * Returns the next track row after the checked one, stepping over one header: in [header
         * A, a1, a2, header B, b1] with a2 (row 2) checked it returns 4; the last row or no
         * selection gives -1.
         */
        public int getNextPlayablePosition() {
            if (checkedPosition <= -1 || checkedPosition >= getItemCount() - 1) {
                return -1;
            }
            int result = checkedPosition + 1;
            BookDetail.CatalogItem item = getItem(result);
            // Skipping a single header is enough because populateBook always places a track right
            // after every header.
            return item.isHeader ? result + 1 : result;
        }

        /**
         * Clears and redraws the previous row before marking the new one, so at most one item has
         * isChecked set.
         */
        public void setChecked(int position) {
            if (checkedPosition != -1) {
                BookDetail.CatalogItem lastItem = getItem(checkedPosition);
                lastItem.isChecked = false;
                notifyItemChanged(checkedPosition);
            }
            {
                BookDetail.CatalogItem item = getItem(position);
                item.isChecked = true;
                notifyItemChanged(position);
            }
            checkedPosition = position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 is a header row and anything else a track row, matching getItemViewType.
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_bookitem_header, parent, false);
                return new HeaderViewHolder(view);
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_bookitem_item, parent, false);
            return new ItemViewHolder(view, BookActivity.this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BookDetail.CatalogItem item = getItem(position);
            // Header rows only show their unit name.
            if (item.isHeader) {
                ((HeaderViewHolder) holder).sectionName.setText(item.unit);
            } else {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.nameText.setText(item.title);
                int textColor;
                // Trial-locked tracks (id 2 and up) are drawn grey, others dark.
                if (experienceMode && item.id >= 2) {
                    textColor = 0xffaaaaaa;
                } else {
                    textColor = 0xff333333;
                }
                itemViewHolder.nameText.setTextColor(textColor);
                itemViewHolder.pageText.setText("" + item.page + "");
                // The bound row is stored so the holder's click listener plays the row it
                // currently shows.
                itemViewHolder.position = position;
                if (item.isChecked) {
                    itemViewHolder.markImage.setVisibility(View.VISIBLE);

                    // The checked row swaps its page number for the mark and runs the animation
                    // only while playing.
                    AnimationDrawable drawable = (AnimationDrawable) itemViewHolder.animateImage.getDrawable();
                    if (animating) {
                        itemViewHolder.animateImage.setVisibility(View.VISIBLE);
                        drawable.start();
                    } else {
                        itemViewHolder.animateImage.setVisibility(View.INVISIBLE);
                        drawable.stop();
                    }
                    itemViewHolder.pageText.setVisibility(View.INVISIBLE);
                } else {
                    itemViewHolder.markImage.setVisibility(View.INVISIBLE);
                    itemViewHolder.animateImage.setVisibility(View.INVISIBLE);
                    itemViewHolder.pageText.setVisibility(View.VISIBLE);

                    // The animation is stopped on unchecked rows because holders are reused and
                    // may still be running one.
                    AnimationDrawable drawable = (AnimationDrawable) itemViewHolder.animateImage.getDrawable();
                    drawable.stop();
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            BookDetail.CatalogItem item = getItem(position);
            return item.isHeader ? 1 : 2;
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView sectionName;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            sectionName = (TextView) itemView.findViewById(R.id.section_name);
        }
    }

    /**
     * Track row holder; clicks call back into the activity with the row it was last bound to.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView pageText;
        public ImageView markImage;
        public ImageView animateImage;
        int position;

        public ItemViewHolder(View itemView, final BookActivity activity) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.audio_name);
            pageText = (TextView) itemView.findViewById(R.id.audio_page);
            markImage = (ImageView) itemView.findViewById(R.id.audio_play_mark);
            animateImage = (ImageView) itemView.findViewById(R.id.audio_play_animate);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.playItem(position);
                }
            });
        }
    }

    /**
     * 跟随播放器状态变化
     */
    @Override
    public void playStateChange(boolean isPlaying, int playbackState) {
        super.playStateChange(isPlaying, playbackState);
        // The state is recorded first because the click handlers and togglePlayPause decide by it.
        this.playState = playbackState;
        // On ended, an active A-B loop seeks back to its start and returns before any UI change;
        // otherwise continue mode plays the next track, but only while the player still wants to
        // play.
        if (playbackState == Player.STATE_ENDED) {//播放结束了
            if (abState == AB_AB && abStart != -1 && abEnd != -1) {
                getExoUtil().seekTo(abStart);
                return;
            }
            if (playMode == Mode.CONTINUE && isPlaying) {
                Logger2.info(TAG, "continue play");
                int index = adapter.getNextPlayablePosition();
                if (index != -1) {
                    playItem(index);
                }
            }
        }
        // Ready and playing shows the pause icon, posts AudioEvent type 3 and a playing
        // notification; every other state shows the play icon, posts type 2 and a paused
        // notification.
        if (playbackState == Player.STATE_READY && isPlaying) {
            if (adapter != null) {
                adapter.setAnimating(true);
            }
            if (playPauseButton != null) {
                playPauseButton.setImageResource(R.drawable.ic_player_pause);
                EventBus.getDefault().post(new AudioEvent(3, 1000));
                PlaybackNotification.show(this, true, true, true, coverBitmap, currentTitle);
            }
        } else {
            if (adapter != null) {
                adapter.setAnimating(false);
            }
            if (playPauseButton != null) {
                playPauseButton.setImageResource(R.drawable.ic_player_play);
                EventBus.getDefault().post(new AudioEvent(2, 1000));
                PlaybackNotification.show(this, false, true, true, coverBitmap, currentTitle);
            }
        }
    }

    @Override
    public void playUpdate(long position, long bufferedPosition, long duration) {
        // Converts to thousandths of the duration, e.g. 30,000 of 120,000 ms gives 250; a zero or
        // negative duration gives 0 instead of dividing by it.
        int percent = duration <= 0 ? 0 : (int) (position * 1000 / duration);
        int buffPercent = duration <= 0 ? 0 : (int) (bufferedPosition * 1000 / duration);
        if (progressSeekBar != null && !seeking) {
            progressSeekBar.setProgress(percent);
        }
        if (progressSeekBar != null) {
            progressSeekBar.setSecondaryProgress(buffPercent);
        }
        currentPosition = position;
        totalDuration = duration;
        // While looping, any position before abStart or at or past abEnd seeks to abStart: with
        // bounds 10,000 and 15,000, a tick at 15,100 jumps back to 10,000.
        if (abState == AB_AB && abStart != -1 && abEnd != -1) {
            if (position < abStart) {
                getExoUtil().seekTo(abStart);
            } else if (position >= abEnd) {
                getExoUtil().seekTo(abStart);
            }
        }
        // One type 10 event object is created once and reused, refilled and reposted on every
        // tick.
        if (lockScreenEvent == null) {
            lockScreenEvent = new AudioEvent(10, 1000);
        }
        lockScreenEvent.currentTime = AppUtils.formatTime((int) position);
        currentTimeStr = lockScreenEvent.currentTime;
        lockScreenEvent.totalTime = AppUtils.formatTime((int) duration);
        currentDurationStr = lockScreenEvent.totalTime;
        if (currentTimeText != null) {
            currentTimeText.setText(lockScreenEvent.currentTime);
        }
        if (durationText != null) {
            durationText.setText(lockScreenEvent.totalTime);
        }
        lockScreenEvent.progress = percent;
        lockScreenEvent.title = currentTitle;
        EventBus.getDefault().post(lockScreenEvent);
    }

    /**
     * Only a tape purchase for this book ends trial mode; the list is redrawn so locked tracks
     * lose their grey colour.
     */
    @Override
    protected void onPaySuccess(Intent data) {
        String id = data.getStringExtra("bookid");
        String type = data.getStringExtra("type");
        if ("tape".equals(type) && id.equals(bookId)) {
            experienceMode = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            expModeFlag.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Item 99 (download) is shown only when the book has no local content and item 100 (share)
     * always; invalidateOptionsMenu in populateBook makes this run again after loading.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean hasFile = BookManager.getInstance().hasLocalContent(bookId);
        menu.add(0, 99, 1, "").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setVisible(!hasFile);
        menu.add(0, 100, 100, "").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 99) {
            downloadBook();
            return true;
        } else if (item.getItemId() == 100) {
            // Sharing needs a loaded detail with share data; otherwise the tap is consumed and
            // nothing happens.
            if (bookDetail != null && bookDetail.wxshare != null) {
                super.showShare(null,
                        bookDetail.wxshare.imgurl,
                        bookDetail.wxshare.doclink,
                        bookDetail.wxshare.grouptitile,
                        bookDetail.wxshare.friendtitile,
                        bookDetail.wxshare.groupcontent, null);
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * No network shows a toast; Wi-Fi downloads at once; a mobile connection asks first.
     */
    private void downloadBook() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            toast("无法下载，请检查网络连接");
        } else {
            if (NetworkUtils.isWifi(this)) {
                startDownload(true);
            } else {
                showDialog("", "当前为移动网络，下载将消耗流量，是否要继续下载？", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload(true);
                    }
                }, "", null);
            }
        }
    }

    /**
     * With toast true, states 2 and 3 report the book as downloaded and 1 or 5 as queued; any
     * other state, and any call with toast false, deletes the book, starts a fresh download and
     * marks its status 2.
     */
    private void startDownload(boolean toast) {
        int state = BookManager.getInstance().getBookState(bookId);
        if (toast && (state == 2 || state == 3)) {
            toast("这本书已下载");
        } else if (toast && state == 1) {
            toast("这本书已在下载队列");
        } else if (toast && state == 5) {
            toast("这本书已在下载队列");
        } else {
            Logger2.info("start download: " + bookId);
            BookManager.getInstance().deleteBook(bookId);
            BookManager.getInstance().startDownload(this, bookId, bookInfo.downloadurl, bookInfo.bookname);
            toast(bookInfo.bookname + "");
            BookManager.getInstance().updateBookStatus(this, bookInfo, 2);
        }
    }

    /**
     * Handles lock-screen and notification commands on the main thread: 0 previous, 1 next, 4 play
     * or pause, 5 replies with a type 10 event (times, cover, title) and a type 12 event
     * (playing), 11 removes the notification; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void audioPlayEvent(AudioEvent event) {
        switch (event.getType()) {
            case 0:
                playAdjacent(currentIndex - 1);
                break;
            case 1:
                playAdjacent(currentIndex + 1);
                break;
            case 4:
                togglePlayPause();
                break;
            case 5:
                AudioEvent durationEvent = new AudioEvent(10, 1000);
                durationEvent.currentTime = currentTimeStr;
                durationEvent.totalTime = currentDurationStr;
                durationEvent.cover = coverBitmap;
                durationEvent.title = currentTitle;
                EventBus.getDefault().post(durationEvent);

                AudioEvent audioEvent = new AudioEvent(12, 1000);
                audioEvent.playing = playing;
                EventBus.getDefault().post(audioEvent);
                break;
            case 11:
                PlaybackNotification.cancel(this);
                break;
            default:
                break;
        }
    }

    /**
     * Out-of-range rows are ignored; a header row is skipped in the direction of travel, found by
     * comparing with currentIndex, e.g. from row 4 going up, header row 3 leads on to row 2.
     */
    private void playAdjacent(int index) {
        if (index < 0 || adapter == null || index > adapter.getItemCount() - 1) {
            return;
        }
        int position = index;
        BookDetail.CatalogItem item = adapter.getItem(position);
        if (item.isHeader) {
            if (currentIndex > position) { //向上切换时跳过header
                playAdjacent(position - 1);
            } else { //向下切换时跳过header
                playAdjacent(position + 1);
            }
        } else {
            playItem(position);
        }
    }


    /**
     * Mode cycles in toggleMode; only CONTINUE makes a finished track move on.
     */
    private enum Mode {
        NORMAL, REPEAT, CONTINUE;
    }
}
