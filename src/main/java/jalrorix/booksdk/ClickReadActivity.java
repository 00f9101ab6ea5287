/*
 * Runs the click-to-read book screen. initFromIntent starts a BookInitTask on the single-thread
 * executor, and onBookLoaded then calls setupBook, which builds the catalog, the sorted track
 * list, the thumbnails and a PageAdapter. Each PageHolder loads its page image with Glide and
 * queues a ResourceLoadTask for missing audio and extension files; a page is tappable only once
 * its isResourcePrepared flag is set. A tap is matched to a track by isPointInTrack and played
 * through the inherited getExoUtil player. playUpdate and playStateChange then pick following
 * tracks according to readMode. MSG_PLAY_CURRENT retries on the handler cover page turns and
 * resources that are still loading.
 */
package jalrorix.booksdk;

import android.Manifest;
import com.jalrorix.util.ActivityTask;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.tools.PermissionUtils;
import com.jalrorix.util.AnimUtils;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ProgressTask;
import com.jalrorix.util.ScreenLock;
import com.jalrorix.util.ServerConfig;
import com.othershe.nicedialog.BaseNiceDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
import jalrorix.booksdk.event.EventMarker;
import jalrorix.booksdk.view.ArcMenu;
import jalrorix.booksdk.view.BookDialogs;
import jalrorix.booksdk.view.ClickReadView;
import jalrorix.booksdk.view.DividerItemDecoration;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen reader activity. It receives the loaded book through onBookLoaded
 * (BookInitTask.Callback2) and video/gif requests from ClickReadView through showVideo and showGif
 * (MediaListener). Nearly every method indexes pages, so they assume onBookLoaded has already
 * stored a non-empty page list.
 */
public class ClickReadActivity extends BaseBookActivity implements BookInitTask.Callback2, ClickReadView.MediaListener {
    /**
     * PrefUtils keys. FIRST_BOOK_TIME and NEED_SHARE_BOOKS_DIALOG get the bookId appended, so
     * their values are kept per book; the other keys are shared by all books.
     */
    private static final String KEY_CLICK_READ_TRANSLATE = "click_read_translate";
    private static final String KEY_CLICK_READ_AREA_SHOW = "click_read_area_show";
    private static final String KEY_CLICK_READ_VERSION = "click_read_version";
    private static final String KEY_ARCMENU_OPEN = "arcmenu_open";
    private static final String FIRST_BOOK_TIME = "first_book_time";
    private static final String NEED_SHARE_BOOKS_DIALOG = "need_share_dialog";
    private static final String CLICK_TYPE_ECARD = "ecard";
    /**
     * 604800000 ms is 7 × 24 × 3600 × 1000, i.e. seven days. showBookAlerts uses it as the wait
     * before the share dialog, or 60 seconds in a test environment.
     */
    private static final long FREE_BOOK_PERIOD = 604800000L;
    /**
     * Message codes for handler. For MSG_PLAY_CURRENT, arg1 carries playCurrentTrack's force flag
     * as 1 or 0, so a delayed retry keeps the caller's choice.
     */
    private static final int MSG_HEADER_HIDE = 0;
    private static final int MSG_PLAY_CURRENT = 2;

    /**
     * Package-visible because PageHolder reads it to find downloaded files. initFromIntent
     * replaces the intent value with bookInfo.bookid when a book record is found.
     */
    String bookId; //书本id
    private BookItem bookInfo; //书本信息
    @BindView(R2.id.simple_back) View simpleBack;
    @BindView(R2.id.header_layout) View header;
    @BindView(R2.id.catalog_layout) View catalogLayout; //目录页面
    @BindView(R2.id.read_mode) TextView mRepeatSingleView; //单句复读开关
    @BindView(R2.id.recycler_view) RecyclerView mRecyclerView; //目录列表
    @BindView(R2.id.tv_page_number) TextView pageNumberView; //页码指示
    @BindView(R2.id.iv_play_pause) ImageView mPlayPauseView; //播放/暂停按钮
    @BindView(R2.id.thumbnail_list) RecyclerView thumbnailListView; //缩略图列表
    @BindView(R2.id.translate) TextView translateView; //翻译文本
    @BindView(R2.id.view_pager) HackyViewPager mViewPager; //页面容器
    @BindView(R2.id.progress_bar) ProgressBar progressBar; //进度条
    @BindView(R2.id.arc_menu) ArcMenu arcMenu; //悬浮按钮
    @BindView(R2.id.info) TextView infoView; //复读提示
    @BindView(R2.id.stop_play) View stopBtn; //停止按钮
    /**
     * When true, reaching the end of the current track replays it (advanceTrack and
     * onTrackFinished). resetNormal, continueRead and startRepeatPlayback all clear it.
     */
    private boolean singleRepeat; //单句复读标识
    /**
     * Selects mp3url_hiq in getAudioUrl and the matching page-file variant in BookManager lookups.
     * It is taken from the book record, so it can change when onBookLoaded receives a fresh
     * BookItem.
     */
    private boolean hiqEnabled; //高清音质标识
    private List<ErrorResponse.ErrorItem> errorTypes;
    private BookDetail bookData; //书本数据
    private List<BookDetail.PageInfo> pages; //数据的页面信息
    /**
     * Filled once by setupThumbnails with each track's pageIndex set, then sorted by the Track
     * natural order. CONTINUE and REPEAT modes step through it with indexOf(currentTrack) + 1, so
     * it relies on Track.equals and on no track after the last one being requested.
     */
    private List<BookDetail.Track> tracks = new ArrayList<>(); //全书所有track，按顺序排列
    /**
     * Inclusive bounds of the repeat range. They are chosen by two taps in REPEAT_SELECT mode, and
     * startRepeatPlayback orders them so that startTrack.track_id is not greater than
     * stopTrack.track_id.
     */
    private BookDetail.Track startTrack;
    private BookDetail.Track stopTrack;

    private boolean experienceMode; //体验模式
    private boolean evalEnabled; //是否支持评测
    private boolean showFeedback; //显示报错入口
    private boolean showThumbnail; //显示缩略图

    private Handler handler;
    private PopupWindow popupWindow; //调节速度和亮度的弹出框
    private ScreenLock screenLock; //屏幕锁

    private int brightness; //当前的屏幕亮度
    /**
     * Player position in milliseconds at the previous playUpdate, reset to 0 by playTrack.
     * Boundary checks compare this value with the new position to notice when a track start or end
     * was crossed between two updates.
     */
    private long playPosition;

    /**
     * Starts at -1 so the first STATE_ENDED report counts as a change and triggers
     * onTrackFinished; repeated ENDED reports are ignored afterwards.
     */
    private int lastPlayState = -1; //上一个播放状态
    /**
     * Track queued to play next. playCurrentTrack consumes it, advanceTrack chooses it, and
     * resetNormal clears it to null.
     */
    private BookDetail.Track nextTrack;
    private BookDetail.Track currentTrack;
    private PageAdapter pageAdapter;
    private JalrorixNiceDialog errorDialog;
    private ReadMode readMode = ReadMode.NORMAL; //当前阅读模式
    /**
     * Set in setupBook to the first catalog item's page; getPreviewLimit counts the
     * experience-mode allowance of pages from here.
     */
    private int currentPageIndex; //起始页，体验模式限制页数的基准
    private BookAlertInfo bookAlert; //书本提示信息
    private ThumbnailAdapter thumbnailAdapter;
    private float speedFactor = 1.0f; //播放速度
    /**
     * One thread, so BookInitTask and every ResourceLoadTask run one after another in the order
     * they were submitted. onDestroy shuts it down, after which no new task can be queued.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor(); //加载任务线程

    /**
     * Updates the page counter on every page change, and in experience mode pushes the reader back
     * from pages beyond the preview limit.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updatePageIndicator(position);
            //体验模式限制
            if (experienceMode) {
                // Example: currentPageIndex 0 and 20 pages gives a limit of min(5, 19) = 5.
                // Swiping onto page 5 calls gotoPage(4), which passes its own limit check because
                // 4 < 5, and the trial dialog is shown.
                int limit = getPreviewLimit();
                if(position >= limit) {
                    gotoPage(position - 1);
                    showTrialDialog("clickread");
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Delayed work for the activity. Messages are dropped once the activity is finishing, so a
     * retry queued before finish() never touches the views afterwards.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isFinishing()) {
                return false;
            }
            switch (msg.what) {
                case MSG_HEADER_HIDE:
                    hideThumbnailBar();
                    return true;
                case MSG_PLAY_CURRENT:
                    // arg1 was set by playCurrentTrack from its force flag; 1 restores force =
                    // true.
                    playCurrentTrack(msg.arg1 == 1);
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Views and loading state for one ViewPager page. It keeps its own pageIndex and a back
     * reference to the activity, whose pages, bookId, hiqEnabled and executor it reads.
     * PageAdapter creates it per instantiated page and drops it in destroyItem.
     */
    private static class PageHolder {
        int pageIndex;
        ClickReadActivity activity;
        ClickReadView readView;
        View resErrorLayout;
        View imageErrorLayout;
        View imageProgress;
        View resProgress;
        TextView loadingText;
        ResourceLoadTask loadTask;

        /**
         * Binds the page layout. The retry buttons re-run loadImage or loadResources, taps on the
         * picture go to the activity's track lookup, and taps beside the picture toggle the bars.
         */
        public PageHolder(View root, int index, ClickReadActivity activity) {
            this.pageIndex = index;
            this.activity = activity;
            readView = (ClickReadView) root.findViewById(R.id.book_click_read);
            imageErrorLayout = root.findViewById(R.id.click_image_error_layout);
            imageProgress = root.findViewById(R.id.click_image_progress);
            resErrorLayout = root.findViewById(R.id.click_res_error_layout);
            resProgress = root.findViewById(R.id.click_res_progress);
            loadingText = (TextView) root.findViewById(R.id.click_res_loading_text);
            root.findViewById(R.id.click_image_error_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadImage();
                }
            });

            root.findViewById(R.id.click_res_error_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadResources();
                }
            });

            // PhotoView reports x and y relative to the displayed image rather than in view
            // pixels, so the values stay comparable with the track bounds at any zoom or pan.
            readView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    PageHolder.this.activity.onPhotoTap(x, y);
                }
            });
            // With a photo-tap listener set, PhotoViewAttacher sends only taps outside the drawn
            // image here; those just show or hide the header and thumbnails.
            readView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    PageHolder.this.activity.toggleBars();
                }
            });
            // The activity receives the video and gif requests of this page through its
            // MediaListener methods.
            readView.setVideoCallback(activity);
        }

        /**
         * Decides whether the page can be read. It returns at once if already prepared, marks
         * pages without track_info as prepared, and otherwise collects every extension and audio
         * URL whose cache file is missing or broken. With nothing to fetch the page is marked
         * prepared; otherwise a ResourceLoadTask downloads the list and sets the flag in
         * onPostExecute. Also called by the retry button, so it first hides the error layout.
         */
        private void loadResources() {
            hideResError();
            BookDetail.PageInfo page = activity.getPageData(pageIndex);
            if (page.isResourcePrepared) {
                return;
            }
            if (page.track_info == null) {
                Logger2.warn("no track info: " + pageIndex);
                page.isResourcePrepared = true;
                return;
            }

            //资源检查
            ArrayList<String> urls = new ArrayList<>();
            for (BookDetail.Track track : page.track_info) {
                if (!TextUtils.isEmpty(track.extend_url)) {
                    File downloadFile = BookManager.getInstance().getCacheFile(track.extend_url);
                    // urls.contains avoids downloading the same URL twice when several tracks
                    // share one file, such as tracks cut from one recording.
                    if ((!downloadFile.exists() || FileUtils.isBroken(downloadFile)) && !urls.contains(track.extend_url)) {
                        urls.add(track.extend_url);
                    }
                }

                // A per-book page file comes from a downloaded book. The audio URL is fetched only
                // when that file is absent and a URL exists, so downloaded books need no network
                // here.
                File pageFile = BookManager.getInstance().getPageFile(activity.bookId, track.mp3name, activity.hiqEnabled);
                String audioUrl = activity.getAudioUrl(track);
                if (!pageFile.exists() && !TextUtils.isEmpty(audioUrl)) {
                    File audioCacheFile = BookManager.getInstance().getCacheFile(audioUrl);
                    if ((!audioCacheFile.exists() || FileUtils.isBroken(audioCacheFile)) && !urls.contains(audioUrl)) {
                        urls.add(audioUrl);
                    }
                }
            }

            if (urls.isEmpty()) {
                page.isResourcePrepared = true;
                Logger2.info("resource prepared: " + pageIndex);
            } else {
                // Cancels any earlier task of this holder first, so two tasks never write progress
                // or the prepared flag for the same page.
                cancelLoad();
                Logger2.info("start new load task: " + pageIndex);
                loadTask = new ResourceLoadTask(this, pageIndex, urls);
                loadTask.executeOnExecutor(activity.executor);
            }
        }

        /**
         * cancel(true) may interrupt the running download; downloadFile also polls isCancelled
         * between reads and then leaves the temp file unrenamed.
         */
        private void cancelLoad() {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }

        /**
         * These helpers are called from task callbacks that can arrive after finish(); the
         * isFinishing checks keep them from touching views or page data of a closing screen.
         */
        private void showResProgress() {
            if (!activity.isFinishing()) {
                resProgress.setVisibility(View.VISIBLE);
            }
        }

        private void setLoadingText(String progressMsg) {
            if (!activity.isFinishing()) {
                loadingText.setText(progressMsg);
            }
        }

        private void hideResProgress() {
            if (!activity.isFinishing()) {
                resProgress.setVisibility(View.GONE);
            }
        }

        /**
         * Stores the download result into the shared page record that onPhotoTap, continueRead,
         * repeatRead and playCurrentTrack check before acting.
         */
        private void setPrepared(boolean prepared) {
            if (!activity.isFinishing()) {
                BookDetail.PageInfo page = activity.getPageData(pageIndex);
                page.isResourcePrepared = prepared;
            }
        }

        private void showResError() {
            if (!activity.isFinishing()) {
                resErrorLayout.setVisibility(View.VISIBLE);
            }
        }

        private void hideResError() {
            if (!activity.isFinishing()) {
                resErrorLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Shows a loaded page image and passes its pixel size to the read view. It refreshes the
         * thumbnails, which share the image cache. For non-ecard books it applies the saved
         * area-visibility preference (default hidden). In REPEAT_SELECT mode it re-highlights
         * startTrack if it lies on this page, because a re-created page starts with no highlight.
         */
        private void showBitmap(Bitmap bitmap) {
            Logger2.info("done: " + bitmap.getWidth() + "" + bitmap.getHeight());
            readView.setImageBitmap(bitmap);
            readView.setImageSize(bitmap.getWidth(), bitmap.getHeight());
            imageErrorLayout.setVisibility(View.GONE);
            imageProgress.setVisibility(View.GONE);
            activity.thumbnailAdapter.notifyDataSetChanged();
            if (activity.isEcardBook()) {
                return;
            }
            //显示或隐藏点读区域
            BookDetail.PageInfo page = activity.getPageData(pageIndex);
            boolean showClickArea = PrefUtils.get(activity, KEY_CLICK_READ_AREA_SHOW, false);
            if (showClickArea) {
                readView.showArea();
            } else {
                readView.hideArea();
            }

            //如果是复读模式，给起始track加上边框
            if (activity.readMode == ReadMode.REPEAT_SELECT) {
                if (activity.startTrack != null &&
                        page.track_info != null &&
                        !page.track_info.isEmpty() &&
                        page.track_info.contains(activity.startTrack)) {
                    readView.highlightTrack(activity.startTrack);
                }
            }
        }

        /**
         * Loads the page picture from the first available source: the downloaded book's page file,
         * then the app's cache file for page_url, then the network. Glide's own memory and disk
         * caches are off, so these files are the only cache. A file that fails to decode is
         * deleted, so the next retry falls through to the following source; a network result is
         * written to the cache file.
         */
        private void loadImage() {
            imageProgress.setVisibility(View.VISIBLE);
            imageErrorLayout.setVisibility(View.GONE);
            BookDetail.PageInfo page = activity.getPageData(pageIndex);
            // Track areas are handed over before the bitmap arrives, so the view already knows its
            // regions when the image appears.
            readView.setTrackInfo(page.track_info);
            File downloadFile = BookManager.getInstance().getBookshowFile(activity.bookId, page.page_name);
            if (downloadFile != null && downloadFile.exists()) {
                Logger2.info("load downloaded image: " + pageIndex);
                RequestOptions options = new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(activity)
                        .asBitmap()
                        .load(downloadFile)
                        .apply(options)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                showBitmap(resource);
                            }
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                Logger2.error("load downloaded image error, delete: " + pageIndex);
                                imageErrorLayout.setVisibility(View.VISIBLE);
                                imageProgress.setVisibility(View.GONE);
                                // Deleting the bad download lets the retry button fall back to the
                                // cache or network branch.
                                downloadFile.delete();
                            }
                        });
            } else {
                final File cacheFile = BookManager.getInstance().getCacheFile(page.page_url);
                if (cacheFile.exists() && !FileUtils.isBroken(cacheFile)) {
                    Logger2.info("load cached image: " + pageIndex);
                    RequestOptions options = new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);
                    Glide.with(activity)
                            .asBitmap()
                            .load(cacheFile)
                            .apply(options)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    showBitmap(resource);
                                }
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    Logger2.error("load cached image error, delete: " + pageIndex);
                                    imageErrorLayout.setVisibility(View.VISIBLE);
                                    imageProgress.setVisibility(View.GONE);
                                    // Deleting the broken cache file makes the next loadImage
                                    // fetch from the network.
                                    cacheFile.delete();
                                }
                            });
                } else {
                    Logger2.info("load network image: " + pageIndex);
                    RequestOptions options = new RequestOptions()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);
                    Glide.with(activity)
                            .asBitmap()
                            .load(AppUtils.getFullUrl(page.page_url))
                            .apply(options)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    showBitmap(resource);
                                    // Saves the network bitmap to cacheFile after displaying it,
                                    // so the next loadImage takes the cached branch.
                                    ImageUtils.saveBitmap(resource, 90, cacheFile);
                                }
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    Logger2.error("load network image error: " + pageIndex);
                                    imageErrorLayout.setVisibility(View.VISIBLE);
                                    imageProgress.setVisibility(View.GONE);
                                }
                            });
                }
            }
        }
    }

    /**
     * Creates a page view and PageHolder for each pages entry. holders is sized to pages.size() at
     * construction and indexed by page position. Entries are null for pages that are not currently
     * instantiated, which is why every loop over holders skips nulls.
     */
    private static class PageAdapter extends PagerAdapter {
        ClickReadActivity activity;
        private PageHolder[] holders;
        private int lastPrimaryPosition = -1;
        PageAdapter(ClickReadActivity activity) {
            this.activity = activity;
            holders = new PageHolder[activity.pages.size()];
        }
        @Override
        public int getCount() {
            return activity.pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger2.debug("instantiateItem: " + position);
            View root = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_click_read, container, false);
            container.addView(root);
            holders[position] = new PageHolder(root, position, activity);
            holders[position].loadImage();
            holders[position].loadResources();

            return root;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (lastPrimaryPosition == position) {
                return;
            }
            Logger2.error("setPrimaryItem: " + position);
            lastPrimaryPosition = position;
        }

        /**
         * Returns null when the page is not instantiated; every caller checks before using
         * readView.
         */
        PageHolder getHolder(int pageIndex) {
            return holders[pageIndex];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger2.debug("destroyItem: " + position);
            container.removeView((View) object);
            if (holders[position] != null) {
                holders[position].cancelLoad();
                holders[position] = null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Downloads a page's missing files in the background. The callbacks receive the owning
     * PageHolder and check it for null before use. Progress values are percentages for the file
     * being downloaded; the Boolean result becomes the page's prepared flag.
     */
    private static class ResourceLoadTask extends ActivityTask<PageHolder, Void, Integer, Boolean> {
        int pageIndex;
        ArrayList<String> urls;
        int doneCount;
        int totalCount;

        ResourceLoadTask(PageHolder holder, int pageIndex, ArrayList<String> urls) {
            super(holder);
            this.pageIndex = pageIndex;
            this.urls = urls;
        }

        @Override
        protected void onPreExecute(PageHolder holder) {
            if (holder != null) {
                holder.showResProgress();
                holder.setLoadingText("资源等待下载中...");
            }
        }

        @Override
        protected Boolean doInBackground(PageHolder holder, Void... voids) {
            if (holder == null) {
                return false;
            }

            long startTime = System.currentTimeMillis();

            //执行下载操作
            boolean success = NetworkUtils.isNetworkAvailable(holder.activity.getApplicationContext());
            totalCount = urls.size();
            Logger2.debug("need download url size: " + totalCount);
            for (String url : urls) {
                if (isCancelled()) {
                    return false;
                }

                // Incremented before the download, so progress text shows a 1-based file number
                // such as 1/3 while the first file is loading.
                ++doneCount;
                Logger2.info("download: " + url);
                File cacheFile = BookManager.getInstance().getCacheFile(url);
                if (!cacheFile.exists() || FileUtils.isBroken(cacheFile)) {
                    if (!downloadFile(url, cacheFile)) {
                        success = false;
                    }
                }
            }
            Logger2.debug("****spend time: " + (System.currentTimeMillis() - startTime));
            return success;
        }

        /**
         * Fetches one URL with FORCE_NETWORK into outFile plus "_tmp" and renames it only if the
         * task was not cancelled, so a partly written file never sits under the final cache name.
         * Progress is published only when the integer percentage changes. The return is true once
         * a successful response has been read to the end; any exception or non-2xx status gives
         * false.
         */
        private boolean downloadFile(String url, File outFile) {
            Request request = new Request.Builder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .url(AppUtils.getFullUrl(url))
                    .build();
            File tempFile = new File(outFile.getAbsolutePath() + "_tmp");
            boolean downloaded = false;
            Response response = null;
            try {
                response = BookManager.getInstance().getHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(tempFile);
                    byte[] buffer = new byte[1024 * 10];
                    int length;
                    long progress = 0;
                    int lastProgressInt = -1;
                    long totalSize = response.body().contentLength();
                    while (!isCancelled()) {
                        length = is.read(buffer);
                        if (length > 0) {
                            fos.write(buffer, 0, length);
                            progress += length;
                            // Example: totalSize 50000 and 10240 bytes read gives 20 percent. An
                            // unknown length (contentLength -1) reports 0 throughout.
                            int progressInt = totalSize > 0 ? (int) (progress * 100 / totalSize) : 0;
                            if (lastProgressInt != progressInt) {
                                publishProgress(progressInt);
                                lastProgressInt = progressInt;
                            }
                        } else {
                            break;
                        }
                    }
                    fos.close();
                    // The old file is removed first so the renamed temp file takes its place.
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    if (!isCancelled()) {
                        tempFile.renameTo(outFile);
                    }
                    is.close();
                    downloaded = true;
                } else {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            } catch (Exception e) {
                // After any failure the final file is removed, so an unfinished download is never
                // treated as cached.
                if (outFile.exists()) {
                    outFile.delete();
                }
                e.printStackTrace();
            } finally {
                // Closes the response body on every path, including the early body close and the
                // exception path.
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
            return downloaded;
        }

        @Override
        protected void onProgressUpdate(PageHolder holder, Integer... values) {
            if (holder != null) {
                int progressInt = values[0];
                String progressMsg = "正在下载资源[" + doneCount + "/" + totalCount + "]..." + progressInt + "%";
                holder.setLoadingText(progressMsg);
            }
        }

        @Override
        protected void onPostExecute(PageHolder holder, Boolean aBoolean) {
            if (holder != null) {
                holder.hideResProgress();
                holder.setPrepared(aBoolean);
                if (!aBoolean) {
                    holder.showResError();
                }
            }
        }

        @Override
        protected void onCancelled(PageHolder holder, Boolean aBoolean) {

        }
    }

    //调节速度和亮度的菜单
    @OnClick(R2.id.header_more)
    public void showMoreSetting() {
        //初始化
        if (popupWindow == null) {
            View popupView = getLayoutInflater().inflate(R.layout.layout_clickread_header_expand, null);

            //取消按钮
            popupView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            //报错按钮
            View feedback = popupView.findViewById(R.id.feedback);
            feedback.setVisibility(showFeedback ? View.VISIBLE : View.GONE);
            feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestFeedback();
                    popupWindow.dismiss();
                }
            });

            //亮度
            SeekBar lightSeekBar = (SeekBar) popupView.findViewById(R.id.brightness_seekbar);
            // 0–255 matches the system SCREEN_BRIGHTNESS range read by getBrightness.
            lightSeekBar.setMax(255);
            lightSeekBar.setProgress(getBrightness());
            lightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    setBrightness(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            //速度
            SeekBar speedSeekBar = (SeekBar) popupView.findViewById(R.id.speed_seekbar);
            speedSeekBar.setMax(100);
            // Maps speed 0.5–1.5 onto progress 0–100 with progress = (speed - 0.5) × 100; for
            // example, speed 1.0 gives 50.
            speedSeekBar.setProgress((int) ((speedFactor - 0.5f) * 100.0f / 1.0f));
            speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Inverse mapping: progress 80 gives 0.5 + 0.8 = 1.3. The value is only stored
                    // while dragging.
                    speedFactor = 0.5f + progress * 1.0f / 100f;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The new speed is applied on release. resetNormal first stops playback and
                    // leaves any reading mode.
                    resetNormal();
                    getExoUtil().setSpeed(speedFactor);
                }
            });

            //翻译
            SwitchCompat translateSwitch = (SwitchCompat) popupView.findViewById(R.id.translate_switch);
            translateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    PrefUtils.put(ClickReadActivity.this, KEY_CLICK_READ_TRANSLATE, isChecked);
                    // Turning translation off hides the text at once; turning it on takes effect
                    // at the next drawCurrentHighlight, which reads this preference.
                    if (!isChecked) {
                        translateView.setVisibility(View.GONE);
                    }
                }
            });
            boolean translateChecked = PrefUtils.get(this, KEY_CLICK_READ_TRANSLATE, true);
            translateSwitch.setChecked(translateChecked);
            if (!translateChecked) {
                translateView.setVisibility(View.GONE);
            }

            //区域
            SwitchCompat areaSwitch = (SwitchCompat) popupView.findViewById(R.id.area_switch);
            areaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    PrefUtils.put(ClickReadActivity.this, KEY_CLICK_READ_AREA_SHOW, isChecked);
                    setAreaVisible(isChecked);
                }
            });
            boolean showArea = PrefUtils.get(this, KEY_CLICK_READ_AREA_SHOW, false);
            areaSwitch.setChecked(showArea);
            // Applies the saved state to pages already open; pages created later read the
            // preference in showBitmap.
            setAreaVisible(showArea);

            //创建Popup窗口
            popupWindow = new PopupWindow(popupView, -1, -2, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.ClickReadPopMenuStyle);
            // A background drawable (-1 is opaque white) is set with outside touch enabled, so a
            // tap outside dismisses the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable(-1));

            //控制屏幕透明度的值
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    if (screenLock != null) {
                        screenLock.refresh();
                    }
                }
            });
        }

        //控制屏幕透明度的值
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.showAtLocation(mViewPager, Gravity.TOP, 0, 0);
    }

    /**
     * Sets brightness for this window only, as value / 255; for example, 128 gives about 0.50.
     * Values below 1 are ignored, so dragging to 0 keeps the last level.
     */
    private void setBrightness(int value) {
        if (value < 1) {
            return;
        }
        brightness = value;
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = value / 255.0f;
        window.setAttributes(attributes);
    }

    /**
     * Reads the system brightness lazily on first use. If the read fails the value stays 0 and the
     * next call tries again.
     */
    private int getBrightness() {
        if (brightness == 0) {
            try {
                brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return brightness;
    }

    /**
     * Opens the error-report flow. The user must be logged in and online. The list of error types
     * is fetched once and kept in errorTypes, so later reports show the dialog without a request.
     */
    private void requestFeedback() {
        if (!AppUtils.isLoggedIn(getApplicationContext())) {
            login();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            toast("");
            return;
        }

        if (errorTypes != null) {
            showErrorTypeDialog();
            return;
        }

        showProgress("");
        ServiceFactory.createDefaultService().getFeedbackList("bookclick")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<ErrorResponse>() {
                    @Override
                    public void onNext(ErrorResponse response) {
                        hideProgress();
                        if (response == null || response.data == null) {
                            toast("");
                            return;
                        }

                        errorTypes = response.data;
                        showErrorTypeDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        hideProgress();
                        toast("");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * The list is built in errorTypes order, so the selected position indexes straight back into
     * errorTypes in reportError; a negative position means no choice was made.
     */
    private void showErrorTypeDialog() {
        //转成string列表
        List<String> items = new ArrayList<>();
        for (ErrorResponse.ErrorItem item : errorTypes) {
            items.add(item.error_type);
        }

        //弹出选择列表
        errorDialog = DialogUtil.showListDialog(this, "", items,
                "", null,
                "", new DialogUtil.ItemSelectListener() {
                    @Override
                    public void onSelected(int position) {
                        if (position < 0) {
                            toast("");
                            return;
                        }
                        reportError(position);
                    }
                });
    }

    /**
     * Sends the chosen error with the current page index, that page's image URL and a "1"/"0" flag
     * for whether the book content is stored locally. The server's description is shown as the
     * result.
     */
    private void reportError(int selected) {
        //构造一个参数map
        ErrorResponse.ErrorItem item = errorTypes.get(selected);
        boolean downloaded = BookManager.getInstance().hasLocalContent(bookId);
        BookDetail.PageInfo page = getCurrentPageData();
        Map<String, String> param = new HashMap<>();
        param.put("report_src", "");
        param.put("", bookId);
        param.put("page", String.valueOf(mViewPager.getCurrentItem()));
        param.put("img_url", page.page_url);
        param.put("downloaded", downloaded ? "1" : "0");
        param.put("error_code", item.error_code);
        param.put("error_type", item.error_type);

        ServiceFactory.createDefaultService().submitFeedback(param)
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
                    public void onError(Throwable throwable) {
                        toast("");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (errorDialog != null && errorDialog.isVisible()) {
            errorDialog.dismissAllowingStateLoss();
            errorDialog = null;
        }
    }

    /**
     * Handles both the full-header back button and the simple ecard back button.
     */
    @OnClick({R2.id.back, R2.id.simple_back})
    public void backPress() {
        finish();
    }

    @OnClick(R2.id.iv_play_pause)
    public void playPausePress() {
        getExoUtil().pauseOrResume();
    }

    @OnClick(R2.id.catalog)
    public void openCatalog() {
        if (bookData == null) {
            return;
        }
        if (!hasAudioItems()) {
            return;
        }
        AnimUtils.show(catalogLayout);
    }

    @OnClick(R2.id.read_mode)
    public void repeatSinglePress() {
        // Only flips the flag and icon; the flag is read when the current track reaches its end.
        singleRepeat = !singleRepeat;
        updateRepeatIcon();
        toast(singleRepeat ? "单句重复已开" : "单句重复已关");
    }

    /**
     * Index of the first page blocked in experience mode: five pages past the starting page,
     * clamped to the last page index. Example: currentPageIndex 3 with 6 pages gives min(8, 5) =
     * 5, so only page 5 is blocked.
     */
    private int getPreviewLimit() {
        return Math.min(currentPageIndex + 5, pages.size() - 1);
    }

    /**
     * Tells the user the book is in trial mode. Without a titled alert record a plain dialog is
     * used; otherwise the charge dialog shows the alert text and a QR URL picked at random from
     * icon_desc. The confirm action posts the evaluation-end event. The orientation is locked
     * while the charge dialog is open and released by its action callback.
     */
    private void showTrialDialog(String type) {
        if (bookAlert == null || TextUtils.isEmpty(bookAlert.getTitle())) {
            showDialog("", "当前为体验模式，购买后可以使用完整版哦~",
                    "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postEvaluationEnd(type);
                        }
                    }, "", null);

        } else {
            String qrUrl = "";
            List<String> iconDesc = bookAlert.getIcon_desc();
            if (iconDesc != null && iconDesc.size() > 0) {
                // Math.random() × size cast to int gives an index from 0 to size - 1.
                qrUrl = iconDesc.get((int) (Math.random() * iconDesc.size() ));
            }
            setOrientation(true);
            BookDialogs.showChargeDialog(this, bookAlert.getTitle(), bookAlert.getContent(),
                    bookAlert.getOrder_num(), qrUrl, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postEvaluationEnd(type);
                        }
                    }, new BookDialogs.DialogActionListener() {
                        @Override
                        public void onAction() {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }, bookAlert.getOrder_title());
        }
    }

    /**
     * Stops playback and posts an EventBus MessageEvent whose JSON carries the command, book id,
     * sdk id and the trial type. Nothing is posted when the book record is unknown.
     */
    private void postEvaluationEnd(String type) {
        resetNormal();
        if (bookInfo != null) {
            String bookId = bookInfo.bookid;
            HashMap<String, String> data = new HashMap<>();
            data.put("command", "evaluationend");
            data.put("bookid", bookId);
            data.put("sdkid", bookInfo.sdk_id);
            data.put("type", type);
            EventBus.getDefault().post(new MessageEvent("", new Gson().toJson(data), "evaluationend"));
        }
    }

    @Override
    protected void onPaySuccess(Intent intent) {
        String cancelBookId = intent.getStringExtra("bookid");
        String type = intent.getStringExtra("type");

        //直接解锁
        if ("clickread".equals(type) && cancelBookId.equals(bookId)) {
            experienceMode = false;
        }
        if ("evaluation".equals(type) && cancelBookId.equals(bookId)) {
            experienceMode = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is created first so that any later step that posts messages has one.
        handler = new Handler(handlerCallback);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // ScreenLock is only created on KitKat and later, so every use checks it for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            screenLock = new ScreenLock(this, 3, 3);
        }
        setContentView(R.layout.activity_click_read);
        // Views must be bound before initFromIntent, which sets the visibility of simpleBack and
        // header.
        ButterKnife.bind(this);
        mViewPager.setPageTransformer(true, new ZoomPageTransformer());
        mViewPager.addOnPageChangeListener(pageChangeListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        updateRepeatIcon(); //设置复读icon
        initFromIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (screenLock != null) {
            screenLock.refresh();
        }
        if (pageAdapter != null) {
            for (PageHolder holder : pageAdapter.holders) {
                if (holder != null) {
                    holder.readView.invalidate();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //回收资源
        if(pageAdapter != null) {
            //取消线程
            for(PageHolder holder : pageAdapter.holders) {
                if(holder != null) {
                    holder.cancelLoad();
                }
            }
        }
        executor.shutdown();

        //记录阅读位置
        if(!isEcardBook() && pages != null && mViewPager.getCurrentItem() < pages.size()) {
            PrefUtils.saveReadPage(this, bookId, mViewPager.getCurrentItem());
        }

        //发送记录书本阅读时间的事件
        BookEvent event = new BookEvent(1);
        event.bookId = bookId;
        event.duration = getReadDuration();
        Logger2.info("record clickread:" + bookId + ", read time:" + event.duration);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onBackPressed() {
        if (catalogLayout.isShown()) {
            catalogLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    private void updateRepeatIcon() {
        int iconId = singleRepeat ? R.drawable.clickread_menu_single_repeat_on : R.drawable.clickread_menu_single_repeat_off;
        mRepeatSingleView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
    }

    /**
     * Shows or hides the tap areas on every instantiated page; ecard books never show them.
     */
    private void setAreaVisible(boolean visible) {
        if (isEcardBook()) {
            return; //电子贺卡模式不需要
        }
        if (pageAdapter != null) {
            for (PageHolder holder : pageAdapter.holders) {
                if (holder != null) {
                    if (visible) {
                        holder.readView.showArea();
                    } else {
                        holder.readView.hideArea();
                    }
                }
            }
        }
    }


    //初始化的数据来自于外部页面
    private void initFromIntent() {
        // Reads screen options from the intent, with feedback and thumbnails on by default. It
        // finds the book record, demo or regular, and picks the ecard or normal header. It then
        // starts BookInitTask with the id and catalog URL (null when no record was found); the
        // result returns through onBookLoaded. Without any book id the screen closes.
        Intent intent = getIntent();
        experienceMode = intent.getBooleanExtra("experience_mode", false);
        evalEnabled = intent.getBooleanExtra("eval", false);
        showFeedback = intent.getBooleanExtra("show_feedback", true);
        showThumbnail = intent.getBooleanExtra("show_thumbnail", true);

        bookId = intent.getStringExtra("book_id");
        //找书
        if (BookManager.getInstance().isDemoBook(bookId)) {
            bookInfo = BookManager.getInstance().loadDemoBook(this);
        } else {
            bookInfo = BookManager.getInstance().findBook(this, bookId);
        }
        if (isEcardBook()) {
            simpleBack.setVisibility(View.VISIBLE);
            header.setVisibility(View.GONE);
        } else {
            simpleBack.setVisibility(View.GONE);
            header.setVisibility(View.VISIBLE);
        }
        //加载数据
        String catalogUrl = null;
        if (bookInfo != null) {
            bookId = bookInfo.bookid;
            hiqEnabled = bookInfo.hiq;
            catalogUrl = bookInfo.catalogueurl;
        }
        if (TextUtils.isEmpty(bookId)) {
            finish();
            return;
        }

        BookInitTask initTask = new BookInitTask(this);
        initTask.executeOnExecutor(executor, bookId, catalogUrl);
    }

    @Override
    public void onBookLoaded(BookDetail bookDetail, BookItem bookItem) {
        progressBar.setVisibility(View.GONE);
        if (bookItem != null) {
            this.bookInfo = bookItem;
            hiqEnabled = bookInfo.hiq;
        }
        if (bookDetail == null) {
            showErrorDialog("无法打开书本", true);
            return;
        }

        //无页面
        if (bookDetail.bookpage == null || bookDetail.bookpage.isEmpty()) {
            toast("本书不支持点读");
            finish();
            return;
        }

        bookData = bookDetail;
        pages = bookDetail.bookpage;
        if (bookDetail.bookaudio == null) {
            showErrorDialog("无法打开书本", true);
            return;
        }

        //仿真书
        if (!TextUtils.isEmpty(bookDetail.bookaudio.booktype) && "fake".equals(bookDetail.bookaudio.booktype)) {
            showDialog("", "请更新书本后再使用，点击确定立刻更新", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //重新下载书本
                    downloadBook(false);
                    finish();
                }
            }, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }

        setupBook();
        showBookAlerts();
    }

    /**
     * Deletes and re-queues the book download, then sets the book status to 2. With hasConfirmed
     * true, statuses 1, 2, 3 and 5 stop early with a toast; onBookLoaded calls it with false,
     * which skips those checks.
     */
    private void downloadBook(boolean hasConfirmed) {
        if (bookInfo == null) {
            return;
        }
        int status = BookManager.getInstance().getBookState(bookId);
        if (hasConfirmed && (status == 2 || status == 3)) {
            toast("这本书已下载");
            return;
        }

        if (hasConfirmed && status == 1) {
            toast("这本书已在下载队列");
            return;
        }

        if (hasConfirmed && status == 5) {
            toast("这本书已在下载队列");
            return;
        }

        Logger2.debug("start download: " + bookId);
        BookManager.getInstance().deleteBook(bookId);
        BookManager.getInstance().startDownload(this, bookId, bookInfo.downloadurl, bookInfo.bookname);
        toast(bookInfo.bookname + "");
        BookManager.getInstance().updateBookStatus(this, bookInfo, 2);
    }

    private boolean hasAudioItems() {
        // Assumes bookData is set; callers check it or run only after onBookLoaded.
        return bookData.bookaudio != null && bookData.bookaudio.bookitem != null && !bookData.bookaudio.bookitem.isEmpty();
    }

    private boolean isEcardBook() {
        // True only when the book record exists and its clicktype is "ecard"; such books hide the
        // header, tap areas, translation and arc menu.
        return bookInfo != null && !TextUtils.isEmpty(bookInfo.clicktype) && CLICK_TYPE_ECARD.equals(bookInfo.clicktype);
    }

    private void playWelcomeSound() {
        if (getExoUtil() != null) {
            getExoUtil().play(Uri.parse("file:///android_asset/welcome.mp3"));
        }
    }

    void gotoPage(int index) {
        // Every programmatic page change goes through here, so experience mode blocks jumps to
        // pages at or beyond the limit just as onPageSelected blocks swipes.
        if (experienceMode && index >= getPreviewLimit()) {
            showTrialDialog("clickread");
            return;
        }
        mViewPager.setCurrentItem(index);
    }

    int getCurrentItemIndex() {
        return mViewPager == null ? 0 : mViewPager.getCurrentItem();
    }

    protected void showBookAlerts() {
        // Runs only for books whose alert record is marked free. On the first open it stores the
        // time and shows the free-book dialog. On a later open after the wait period it shows the
        // share dialog, at most three times per book. A successful share sets the counter to 100,
        // which ends the prompts. Example: opened eight days after the first open, counter 0 →
        // dialog shown, counter becomes 1.
        bookAlert = BookManager.getInstance().getDaoSession(this).getBookAlertInfoDao().load(bookId);
        if (bookAlert != null && bookAlert.getIsfree()) {
            long firstTime = PrefUtils.get(this, FIRST_BOOK_TIME + bookId, -1L);
            if (firstTime > 0) {
                long gap = FREE_BOOK_PERIOD;
                if (AppUtils.isTestEnv(this)) {
                    gap = 60 * 1000;
                }
                if (System.currentTimeMillis() - firstTime > gap) {
                    if (!TextUtils.isEmpty(bookAlert.getShare_content()) && bookAlert.getWxshare() != null) {
                        int has = PrefUtils.get(this, NEED_SHARE_BOOKS_DIALOG + bookId, 0);
                        if (has < 3) {
                            PrefUtils.put(this, NEED_SHARE_BOOKS_DIALOG + bookId, ++has);
                            showShareDialog();
                        }
                    }
                }
            } else {
                PrefUtils.put(this, FIRST_BOOK_TIME + bookId, System.currentTimeMillis());
                showBookFreeDialog(TextUtils.isEmpty(bookAlert.getOkbt()) ? ""
                        : bookAlert.getOkbt());
            }
        }
    }

    private void showBookFreeDialog(String okText) {
        // Nothing is shown when the alert has no content text; both buttons release the locked
        // orientation.
        if (!TextUtils.isEmpty(bookAlert.getContent())) {
            setOrientation(true);
            BookDialogs.showDownloadDialog(this, R.drawable.book_free_dialog_header, bookAlert.getContent(),
                    okText, new BookDialogs.ButtonClickListener() {
                @Override
                public void onClick(BaseNiceDialog dialog) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    dialog.dismissAllowingStateLoss();
                }
            }, null, null, new BookDialogs.ButtonClickListener() {
                @Override
                public void onClick(BaseNiceDialog dialog) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            });
        }
    }

    /**
     * Asks the user to share the book. The share requires a login; after a successful share the
     * content at share_url is fetched. Non-empty content marks the share as done, then shows
     * either a result dialog with a link or a plain message.
     */
    private void showShareDialog() {
        setOrientation(true);
        BookDialogs.showDownloadDialog(this, R.drawable.book_free_share_dialog_header, bookAlert.getShare_content(),
                "", new BookDialogs.ButtonClickListener() {
                    @Override
                    public void onClick(BaseNiceDialog dialog) {
                        if (AppUtils.isLoggedIn(ClickReadActivity.this)) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            dialog.dismissAllowingStateLoss();
                            BookAlertInfo.WxShare wxshare = bookAlert.getWxshare();
                            showShare(null,
                                    wxshare.imgurl,
                                    wxshare.doclink,
                                    wxshare.grouptitile,
                                    wxshare.friendtitile,
                                    wxshare.groupcontent, new BaseActivity.ShareCallback() {
                                        @Override
                                        public void onResult(boolean success, String reason) {
                                            if (!success) {
                                                return;
                                            }
                                            if (TextUtils.isEmpty(bookAlert.getShare_url())) {
                                                return;
                                            }
                                            showProgress("");
                                            ServiceFactory.createDefaultService().fetchContent(bookAlert.getShare_url())
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribeWith(new io.reactivex.observers.DisposableObserver<ContentResponse>() {
                                                        @Override
                                                        public void onNext(ContentResponse data) {
                                                            if (data.data == null || TextUtils.isEmpty(data.data.content)) {
                                                                toast("");
                                                                return;
                                                            }
                                                            PrefUtils.put(ClickReadActivity.this, NEED_SHARE_BOOKS_DIALOG + bookId, 100);
                                                            if (!TextUtils.isEmpty(data.data.use_url)) {
                                                                showShareResult(data.data.content, data.data.use_url);
                                                            } else {
                                                                showMessageDialog(data.data.content);
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable throwable) {
                                                            hideProgress();
                                                        }

                                                        @Override
                                                        public void onComplete() {
                                                            hideProgress();
                                                        }
                                                    });
                                        }
                                    });
                        } else {
                            IntentUtil.openLogin();
                        }
                    }
                }, null, null, new BookDialogs.ButtonClickListener() {
                    @Override
                    public void onClick(BaseNiceDialog dialog) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                });
    }

    /**
     * Shows the share reward text; the main button opens the given URL in the browser flow of
     * IntentUtil.
     */
    protected void showShareResult(String content, final String url) {
        setOrientation(true);
        BookDialogs.showDownloadDialog(this, R.drawable.book_free_share_dialog_header, content,
                "", new BookDialogs.ButtonClickListener() {
                    @Override
                    public void onClick(BaseNiceDialog dialog) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        dialog.dismissAllowingStateLoss();
                        IntentUtil.openUrl(url);
                    }
                }, null, null, new BookDialogs.ButtonClickListener() {
                    @Override
                    public void onClick(BaseNiceDialog dialog) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                });
    }


    //书本数据加载完成后初始化页面
    private void setupBook() {
        //欢迎语
        playWelcomeSound();
        //目录信息
        setupCatalog();
        //设置缩略图
        setupThumbnails();
        updatePageIndicator(0);
        int pageNo = PrefUtils.getReadPage(this, bookId);
        // Example: saved page 7 of 20 opens page 7. Page 0, an out-of-range value, or experience
        // mode falls back to the catalog start.
        if (!experienceMode && pageNo > 0 && pageNo < pages.size()) { //恢复阅读位置
            PrefUtils.saveReadPage(this, bookId, 0);
            gotoPage(pageNo);
        } else if (hasAudioItems()) {
            currentPageIndex = getStartPageIndex(bookData.bookaudio.bookitem.get(0));
            gotoPage(currentPageIndex);
        }

        //操作说明提示
        int version = PrefUtils.get(this, KEY_CLICK_READ_VERSION, 0);
        if (version < AppUtils.getVersionCode(this)) {
            PrefUtils.put(this, KEY_CLICK_READ_VERSION, AppUtils.getVersionCode(this));
            // The ViewStub can be inflated only once, which holds here because the version check
            // runs once per setup. Tapping steps the tips 2 → 3 → 4 and then hides them.
            View tipsView = ((ViewStub) findViewById(R.id.tips_container)).inflate();
            View tips2 = tipsView.findViewById(R.id.tips2);
            View tips3 = tipsView.findViewById(R.id.tips3);
            View tips4 = tipsView.findViewById(R.id.tips4);

            tips2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tips2.setVisibility(View.GONE);
                    tips3.setVisibility(View.VISIBLE);
                }
            });
            tips3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tips3.setVisibility(View.GONE);
                    tips4.setVisibility(View.VISIBLE);
                }
            });
            tips4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipsView.setVisibility(View.GONE);
                }
            });
        }


        if (isEcardBook()) {
            arcMenu.setVisibility(View.GONE);
        } else {
            arcMenu.setVisibility(View.VISIBLE);
            int openTime = PrefUtils.get(this, KEY_ARCMENU_OPEN, 0);
            // The stored counter grows each time the menu is auto-opened, so it opens by itself at
            // most six times across launches.
            if (openTime < 6 && !arcMenu.isOpen()) {
                PrefUtils.put(this, KEY_ARCMENU_OPEN, ++openTime);
                arcMenu.toggle();
            }
        }

        if (screenLock != null) {
            screenLock.refresh();
        }
    }

    /**
     * First page listed for a catalog item, or page 0 when the item has no page indexes.
     */
    private int getStartPageIndex(BookDetail.CatalogItem item) {
        if (item != null && item.pageindex != null && item.pageindex.length > 0) {
            return item.pageindex[0];
        }
        return 0;
    }

    private void updatePageIndicator(int newPosition) {
        // Shows a 1-based counter, e.g. position 0 of 12 gives "1/12", refreshes the thumbnail
        // selection, restarts the auto-hide timer if the bar is showing, and scrolls the strip to
        // the page.
        pageNumberView.setText(String.format("%s/%s", newPosition + 1, pages.size()));
        if (thumbnailAdapter != null) {
            thumbnailAdapter.notifyDataSetChanged();
        }
        if(thumbnailListView.getVisibility()  == View.VISIBLE) {
            showThumbnailBar();
        }
        thumbnailListView.scrollToPosition(newPosition);
    }

    /**
     * Numbers each track with its page position and collects all tracks into one sorted list; that
     * pageIndex is what getHolder, gotoPage and playCurrentTrack later use. It then builds the
     * horizontal thumbnail strip, where scrolling keeps the bars visible, and finally the
     * ViewPager adapter.
     */
    private void setupThumbnails() {
        int pageIndex = 0;
        for (BookDetail.PageInfo page : pages) {
            if (page.track_info != null) for (BookDetail.Track track : page.track_info) {
                track.pageIndex = pageIndex;
                tracks.add(track);
            }
            pageIndex++;
        }
        Collections.sort(tracks);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbnailListView.setLayoutManager(layoutManager);
        thumbnailAdapter = new ThumbnailAdapter(this, pages);
        thumbnailListView.setAdapter(thumbnailAdapter);
        thumbnailListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                showThumbnailBar();
            }
        });
        showThumbnailBar();

        pageAdapter = new PageAdapter(this);
        mViewPager.setAdapter(pageAdapter);
    }

    /**
     * Shows the thumbnail strip and, except for ecard books, the header with a 300 ms animation.
     * Any earlier hide timer is replaced by a new 5-second one, so the bars stay up while the user
     * interacts.
     */
    private void showThumbnailBar() {
        if (!showThumbnail) {
            return;
        }
        if(thumbnailListView.getVisibility() == View.GONE) {
            AnimUtils.show(thumbnailListView, 300);
        }
        if (!isEcardBook()) {
            if (header.getVisibility() == View.GONE) {
                AnimUtils.show(header, 300);
            }
        }
        handler.removeMessages(MSG_HEADER_HIDE);
        handler.sendEmptyMessageDelayed(MSG_HEADER_HIDE, 5000);
    }

    /**
     * The header check is a separate statement from the strip check, so the header is hidden
     * whether or not the strip was visible.
     */
    private void hideThumbnailBar() {
        if (thumbnailListView.getVisibility() == View.VISIBLE) {
            AnimUtils.hide(thumbnailListView, 300);
        } if (!isEcardBook()) {
            if (header.getVisibility() == View.VISIBLE) {
                AnimUtils.hide(header, 300);
            }
        }
    }

    private void toggleBars() {
        // Bars can only be shown by a tap in NORMAL mode with the strip hidden; in any reading
        // mode a tap hides them.
        if(readMode == ReadMode.NORMAL && thumbnailListView.getVisibility() == View.GONE) {
            showThumbnailBar();
        } else {
            hideThumbnailBar();
        }
        if (screenLock != null) {
            screenLock.refresh();
        }
    }

    /**
     * Builds the catalog list. A header row is inserted each time the unit changes, every item
     * gets a sequential id whether or not it is shown, and only click-read items are listed.
     * Example: items A1, A2 (not click-read), B1 give [header A, A1, header B, B1] with ids 0, 1,
     * 2.
     */
    private void setupCatalog() {
        if (!hasAudioItems()) {
            return;
        }

        ArrayList<BookDetail.CatalogItem> noDupes = new ArrayList<>();
        int id = 0;
        String currentHeader = null;
        for (BookDetail.CatalogItem item : bookData.bookaudio.bookitem) {
            // An item whose unit is empty or null always starts a new header, because the
            // comparison is skipped when currentHeader is empty.
            if (TextUtils.isEmpty(currentHeader) || !currentHeader.equals(item.unit)) {
                currentHeader = item.unit;
                BookDetail.CatalogItem header = new BookDetail.CatalogItem();
                header.unit = currentHeader;
                header.isHeader = true;
                noDupes.add(header);
            }
            item.id = id++;
            if (item.clickread) {
                noDupes.add(item);
            }
        }

        CatalogAdapter adapter = new CatalogAdapter(this, noDupes);
        mRecyclerView.setAdapter(adapter);
    }

    //直接跳转到某个目录
    void jumpToCatalogItem(BookDetail.CatalogItem item) {
        // Closes the catalog and moves to the item's first page. CONTINUE and REPEAT are stopped
        // first because those modes lock the pager and follow tracks on their own; resetNormal
        // unlocks it.
        catalogLayout.setVisibility(View.GONE);
        int pageIndex = getStartPageIndex(item);
        if (experienceMode && pageIndex >= getPreviewLimit()) {
            showTrialDialog("clickread");
            return;
        }

        if (readMode == ReadMode.REPEAT || readMode == ReadMode.CONTINUE) {
            resetNormal();
        }
        gotoPage(pageIndex);
    }

    //隐藏目录
    void hideCatalog() {
        catalogLayout.setVisibility(View.GONE);
    }

    @OnClick(R2.id.stop_play)
    public void resetNormal() {
        Logger2.debug("resetNormal");
        clearEvaluationHighlight();
        setNextTrack(null);
        handler.removeMessages(MSG_PLAY_CURRENT);
        readMode = ReadMode.NORMAL;
        singleRepeat = false;
        updateRepeatIcon();
        stopBtn.setVisibility(View.GONE);
        mPlayPauseView.setVisibility(View.GONE);
        arcMenu.setVisibility(View.VISIBLE);

        if (getExoUtil() != null) {
            getExoUtil().stop();
        }
        clearAllTrackHighlights();
        translateView.setVisibility(View.GONE);
        mViewPager.setLocked(false);

        infoView.setVisibility(View.GONE);
    }

    @OnClick(R2.id.single_read)
    public void continueRead() {
        if (pages == null) {
            return;
        }
        arcMenu.toggle();
        hideThumbnailBar();
        if (readMode == ReadMode.NORMAL) {
            BookDetail.Track track = getFirstTrackOfPage(mViewPager.getCurrentItem());
            if (track == null) {
                showMessageDialog("本页没有可点读内容，请选择其它页");
                return;
            }
            if (!getCurrentPageData().isResourcePrepared) {
                return;
            }
            singleRepeat = false;
            updateRepeatIcon();
            readMode = ReadMode.CONTINUE;
            mViewPager.setLocked(true);
            stopBtn.setVisibility(View.VISIBLE);
            mPlayPauseView.setVisibility(View.VISIBLE);
            arcMenu.setVisibility(View.GONE);
            playTrack(track);
        }
    }

    /**
     * Returns the first entry in the page's own list order, which can differ from the sorted order
     * of tracks.
     */
    private BookDetail.Track getFirstTrackOfPage(int pageIndex) {
        BookDetail.PageInfo page = getPageData(pageIndex);
        ArrayList<BookDetail.Track> tracks = page.track_info;
        if (tracks == null || tracks.isEmpty()) {
            return null;
        }
        return tracks.get(0);
    }

    @OnClick(R2.id.repeat_row)
    public void repeatRead() {
        if (pages == null) {
            return;
        }
        arcMenu.toggle();
        hideThumbnailBar();
        if (readMode == ReadMode.NORMAL) {
            if (!getCurrentPageData().isResourcePrepared) {
                return;
            }
            resetNormal();
            readMode = ReadMode.REPEAT_SELECT;
            startTrack = null;
            stopTrack = null;
            infoView.setVisibility(View.VISIBLE);
            infoView.setText("");
            arcMenu.setVisibility(View.GONE);
            stopBtn.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R2.id.follow_read)
    public void followRead() {
        if (pages == null) {
            return;
        }
        if (evalEnabled) {
            if (readMode == ReadMode.NORMAL) {
                startOralEvaluation();
            }
        } else {
            showMessageDialog("本书暂不支持评测哦，请关注后续书本更新");
        }
        arcMenu.toggle();
        hideThumbnailBar();
    }

    /**
     * Opens the oral evaluation for the current page. The page number is parsed from page_url
     * between the last "_" and the last ".", e.g. "unit1_12.jpg" gives 12; a non-numeric part
     * shows an error toast. If recording permission is granted the evaluation route opens;
     * otherwise permission is requested and the granted action does nothing, so the user taps
     * again. Offline, one of three messages is shown at random.
     */
    private void startOralEvaluation() {
        BookDetail.PageInfo page = getCurrentPageData();
        if (!page.isResourcePrepared) {
            return;
        }
        if (NetworkUtils.isNetworkConnected(this)) {
            resetNormal();
            String host = ServerConfig.getInstance().getBaseUrl();
            String url = host + "/api/app/get_oral_exercises?book_id=" + bookId + "&page=";
            String pageUrl = page.page_url;
            int start = pageUrl.lastIndexOf("_") + 1;
            int end = pageUrl.lastIndexOf(".");
            try {
                int pageNo = Integer.parseInt(pageUrl.substring(start, end));
                boolean granted = getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, getPackageName()) == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    ARouter.getInstance().build("/jalrorixEvaluation/openEvaluation")
                            .withString("url", url + pageNo)
                            .withString("book_id", bookId)
                            .withString("page_no", pageNo + "")
                            .navigation();
                } else {
                    PermissionUtils.requestPermission(this, new PermissionUtils.PermissionGrantedAction() {
                        @Override
                        public void action() {

                        }
                    }, new PermissionUtils.PermissionDeniedAction() {
                        @Override
                        public void onDenied() {
                            if (screenLock != null) {
                                screenLock.refresh();
                            }
                        }
                    }, Manifest.permission.RECORD_AUDIO);
                }
            } catch (NumberFormatException e) {
                toast("书本信息有误，请联系客服！");
                e.printStackTrace();
            }
        } else {
            Random random = new Random();
            String[] messages = new String[]{"盒子发现您网络不见啦，快去找找！", "您的网络已中断/ 网络已断开，请重新连接", "网络有点差哦，建议换个网络环境试一下"};
            int index = random.nextInt(3);
            toast(messages[index]);
        }
    }

    private void startRepeatPlayback() {
        // Orders the range by track_id; for example, a start tap on id 9 and a stop tap on id 4
        // become start 4 and stop 9.
        if (startTrack.track_id > stopTrack.track_id) {
            Logger2.warn("start > stop, switch");
            BookDetail.Track tmp = startTrack;
            startTrack = stopTrack;
            stopTrack = tmp;
        }

        singleRepeat = false;
        updateRepeatIcon();
        toast("");
        readMode = ReadMode.REPEAT;
        mViewPager.setLocked(true);
        mPlayPauseView.setVisibility(View.VISIBLE);
        arcMenu.setVisibility(View.GONE);
        // The range start is queued and forced, so playCurrentTrack turns to its page and waits
        // for resources before playback starts.
        setNextTrack(startTrack);
        playCurrentTrack(true);
    }

    private void showMessageDialog(String message) {
        showDialog("", message, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenLock != null) {
                    screenLock.refresh();
                }
            }
        });
    }

    private BookDetail.PageInfo getPageData(int pageIndex) {
        // Throws IndexOutOfBoundsException for a page index outside pages.
        return pages.get(pageIndex);
    }

    private BookDetail.PageInfo getCurrentPageData() {
        return getPageData(mViewPager.getCurrentItem());
    }

    /**
     * Hit test on a half-open rectangle: left and top edges count, right and bottom do not. Tracks
     * with zero or inverted size never match. Example: left 0.1, right 0.3 accepts x = 0.1 but not
     * x = 0.3.
     */
    static boolean isPointInTrack(BookDetail.Track track, float x, float y) {
        return track.track_left < track.track_right &&
                track.track_top < track.track_bottom &&
                x >= track.track_left && x < track.track_right &&
                y >= track.track_top && y < track.track_bottom;
    }

    /**
     * Handles a tap on the image: the first track in the page list containing the point is
     * handled. Taps on pages whose resources are not ready, or outside every track, just toggle
     * the bars. An open arc menu is closed first.
     */
    private void onPhotoTap(float x, float y) {
        Logger2.info("" + x + "" + y);
        if (screenLock != null) {
            screenLock.refresh();
        }
        if (arcMenu.isOpen()) {
            arcMenu.toggle();
        }
        BookDetail.PageInfo page = getCurrentPageData();
        if (page != null && page.isResourcePrepared && page.track_info != null) {
            for (BookDetail.Track track : page.track_info) {
                if(isPointInTrack(track, x, y)) {
                    handleTrackTap(track);
                    return;
                }
            }
        }
        toggleBars();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCompletion(EventMarker event) {
        clearCurrentHighlight();
    }

    @Override
    public void showVideo(String uri, RectF area, float videoRatio) {
        Logger2.info("showVideo: " + uri);
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("video_url", uri);
        intent.putExtra("video_size", videoRatio);
        Rect sourceBounds = new Rect();
        area.round(sourceBounds);
        intent.setSourceBounds(sourceBounds);
        startActivity(intent);
        // 屏蔽默认动画
        overridePendingTransition(0, 0);
    }

    @Override
    public void showGif(String uri, RectF area, float videoRatio) {
        Logger2.info("showGif: " + uri);
        Intent intent = new Intent(this, GifActivity.class);
        intent.putExtra("gif_url", uri);
        intent.putExtra("gif_ratio", videoRatio);
        Rect sourceBounds = new Rect();
        area.round(sourceBounds);
        intent.setSourceBounds(sourceBounds);
        startActivity(intent);
        // 屏蔽默认动画
        overridePendingTransition(0, 0);
    }

    /**
     * In REPEAT_SELECT the first tap sets and highlights the start track and the second sets the
     * stop track and starts the loop. In REPEAT, a tap on a track whose id lies outside the range
     * ends repeat. Otherwise the tapped track plays at once and any queued track is dropped; in
     * CONTINUE mode reading then carries on from the tapped track.
     */
    private void handleTrackTap(BookDetail.Track track) {
        if (readMode == ReadMode.REPEAT_SELECT) { // 复读模式
            if (startTrack == null) {
                startTrack = track;
                PageHolder holder = pageAdapter.getHolder(startTrack.pageIndex);
                if (holder != null) {
                    holder.readView.highlightTrack(startTrack);
                }
                infoView.setText("");
            } else {
                clearEvaluationHighlight();
                stopTrack = track;
                startRepeatPlayback();
                infoView.setVisibility(View.GONE);
            }
        } else { //手动点读模式: readMode->NORMAL; 连读模式: readMode->CONTINUE; 复读
            if (readMode == ReadMode.REPEAT && (track.track_id < startTrack.track_id || track.track_id > stopTrack.track_id)) {
                resetNormal();
                toast("您点击了其他区域，复读已中止");
                return;
            }
            clearCurrentHighlight();
            setNextTrack(null);
            playTrack(track);
        }
    }

    /**
     * Removes the marker drawn on the repeat start track's page, if that page is instantiated.
     */
    private void clearEvaluationHighlight() {
        if (startTrack != null) {
            PageHolder holder = pageAdapter.getHolder(startTrack.pageIndex);
            if (holder != null) {
                holder.readView.clearHighlight();
            }
        }
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playState) {
        super.playStateChange(playWhenReady, playState);

        int previousState = lastPlayState;
        lastPlayState = playState;
        //播放结束
        if (lastPlayState == Player.STATE_ENDED && previousState != Player.STATE_ENDED) {
            Logger2.debug("###当前音频播放完毕###");
            //某个音频播放完毕
            onTrackFinished();
        }

        //播放器已就绪
        if (playState == Player.STATE_READY && playWhenReady) {
            mPlayPauseView.setImageResource(R.drawable.vector_pause);
        } else {
            mPlayPauseView.setImageResource(R.drawable.vector_play);
        }
    }

    @Override
    public void focusChange(boolean focused) {
        if (!focused && !isFinishing()) {
            //失去焦点时停止播放
            resetNormal();
        }
    }

    @Override
    public void playUpdate(long currentPosition, long bufferedPosition, long duration) {
        //进度跟踪
        if (currentTrack == null) {
            return;
        }

        int currentTrackEndTime = (int) (currentTrack.track_auend * 1000);
        //普通模式下结束时间延后100ms
        if (readMode == ReadMode.NORMAL) {
            currentTrackEndTime += 100;
        }
        if (playPosition < currentTrackEndTime && currentTrackEndTime <= currentPosition) {
            Logger2.debug("" + currentTrack + "" + playPosition + "" + currentPosition);
            advanceTrack();
        }

        if (nextTrack != null) {
            int nextTrackStartTime = (int) (nextTrack.track_austart * 1000);
            int nextTrackEndTime = (int) (nextTrack.track_auend * 1000);
            //如果某个nextTrack的播放进度在两次更新进度之间，则执行之
            if (playPosition <= nextTrackStartTime &&
                    nextTrackStartTime <= currentPosition && currentPosition <= nextTrackEndTime) {
                Logger2.debug("" + nextTrack + "" + playPosition + "" + currentPosition);
                // With force false and the same audio file, this only moves the highlight, since
                // the player is already inside the next track's section.
                playCurrentTrack(false);
                // playCurrentTrack can call resetNormal, for example at the experience limit,
                // which clears nextTrack; hence the second null check.
                if (nextTrack != null) {
                    setCurrentTrack(nextTrack);
                    drawCurrentHighlight();
                }
            }
        }

        // Saved last, so the next update compares against this position.
        playPosition = currentPosition;
    }

    /**
     * Runs when the audio file ends. If the end came while still inside the current track, so
     * playUpdate never saw its end, advanceTrack is called first. Then CONTINUE stops after the
     * book's last sorted track or plays the queued one, REPEAT plays the queued track, and NORMAL
     * replays the track if single repeat is on or clears its highlight.
     */
    private void onTrackFinished() {
        //当前音频播放结束时触发
        if (currentTrack == null) {
            return;
        }

        int currentTrackStartTime = (int) (currentTrack.track_austart * 1000);
        int currentTrackEndTime = (int) (currentTrack.track_auend * 1000);
        if (playPosition <= currentTrackEndTime && currentTrackStartTime <= playPosition) {
            Logger2.debug("pending track未改变，查找下一个");
            advanceTrack();
        }

        if (readMode == ReadMode.CONTINUE) {
            BookDetail.Track lastTrack = tracks.get(tracks.size() - 1);
            if (currentTrack.equals(lastTrack)) {
                Logger2.debug("连读最后一个track，结束连读");
                toast("");
                resetNormal();
            } else {
                if (nextTrack != null) {
                    Logger2.debug("继续连读，下一个track：" + nextTrack);
                    playCurrentTrack(true);
                }
            }
        } else if (readMode == ReadMode.REPEAT) {
            if (nextTrack != null) {
                Logger2.debug("继续复读，下一个track：" + nextTrack);
                playCurrentTrack(true);
            }
        } else if (readMode == ReadMode.NORMAL) {
            if (singleRepeat) {
                playTrack(currentTrack);
            } else {
                Logger2.debug("");
                clearCurrentHighlight();
            }
        }
    }

    /**
     * Chooses what follows currentTrack. Single repeat replays it; NORMAL pauses and clears the
     * highlight. CONTINUE queues the next track in the sorted list, or nothing after the last one.
     * REPEAT queues the next track, or jumps back to startTrack after stopTrack. indexOf depends
     * on Track.equals finding currentTrack in tracks.
     */
    private void advanceTrack() {
        //进度变更，寻找之后播放的track
        if (singleRepeat) {
            playTrack(currentTrack);
        } else if (readMode == ReadMode.NORMAL) {
            Logger2.debug("");
            clearCurrentHighlight();
            getExoUtil().setPlayWhenReady(false);
        } else if (readMode == ReadMode.CONTINUE) {
            // 定位下一个整页连读Track
            BookDetail.Track lastTrackOfBook = tracks.get(tracks.size() - 1);
            if (currentTrack.equals(lastTrackOfBook)) {
                Logger2.debug("连读最后一个track，等待音频自然结束");
                setNextTrack(null);
            } else {
                int index = tracks.indexOf(currentTrack);
                setNextTrack(tracks.get(index + 1));
                Logger2.debug("定位连读下一个track: " + nextTrack);
            }
        } else if (readMode == ReadMode.REPEAT) {
            if (currentTrack.equals(stopTrack)) {
                Logger2.debug("复读最后一个track，重头再来");
                // Pauses before the forced restart so the stop track's trailing audio is not heard
                // while seeking back to the range start.
                getExoUtil().setPlayWhenReady(false);
                setNextTrack(startTrack);
                playCurrentTrack(true);
            } else {
                int index = tracks.indexOf(currentTrack);
                setNextTrack(tracks.get(index + 1));
                Logger2.debug("定位复读下一个track: " + nextTrack);
            }
        }
    }

    /**
     * Clears drawn tracks on every instantiated page and hides the translation.
     */
    private void clearAllTrackHighlights() {
        Logger2.debug("清除所有track区域");
        if (pageAdapter != null) {
            for (PageHolder holder : pageAdapter.holders) {
                if (holder != null) {
                    holder.readView.clearTracks();
                }
            }
        }
        translateView.setVisibility(View.GONE);
    }

    /**
     * Clears the current track's drawing unless it is a gif track, whose animation stays on
     * screen. The translation text is hidden in every case.
     */
    private void clearCurrentHighlight() {
        Logger2.debug("清除当前track区域：" + currentTrack);
        if (currentTrack == null) {
            return;
        }

        PageHolder holder = pageAdapter.getHolder(currentTrack.pageIndex);
        //非动画才清除
        if (holder != null && (TextUtils.isEmpty(currentTrack.extend_type) || !"gif".equals(currentTrack.extend_type))) {
            translateView.setVisibility(View.GONE);
            holder.readView.clearTracks();
        }
        translateView.setVisibility(View.GONE);
    }

    /**
     * Draws the current track on its page and shows its track_genre text as translation when the
     * translate preference is on (default true) and the book is not an ecard. Nothing is drawn if
     * that page is not instantiated.
     */
    private void drawCurrentHighlight() {
        Logger2.debug("绘制当前track区域：" + currentTrack);
        if (currentTrack == null) {
            return;
        }

        PageHolder holder = pageAdapter.getHolder(currentTrack.pageIndex);
        if (holder != null) {
            //设置翻译元素
            boolean translateOn = PrefUtils.get(this, KEY_CLICK_READ_TRANSLATE, true);
            if (!isEcardBook() && translateOn && !TextUtils.isEmpty(currentTrack.track_genre)) {
                translateView.setVisibility(View.VISIBLE);
                translateView.setText(currentTrack.track_genre);
            } else {
                translateView.setVisibility(View.GONE);
            }
            holder.readView.drawTrack(currentTrack);
        }
    }

    private void setCurrentTrack(BookDetail.Track track) {
        Logger2.debug("" + track);
        currentTrack = track;
    }

    private void setNextTrack(BookDetail.Track track) {
        Logger2.debug("下一个track设置为: " + track);
        nextTrack = track;
    }

    /**
     * Plays one track. Pending retries are cancelled, and the track becomes current and is
     * highlighted before any check, so the highlight appears even when no audio follows. Tracks
     * with equal start and end times play nothing. The source is the downloaded page file, then
     * the cached file, then the stream URL.
     */
    private void playTrack(BookDetail.Track track) {
        Logger2.debug("playTrackInfo: " + track);
        handler.removeMessages(MSG_PLAY_CURRENT);
        //更新当前track
        setCurrentTrack(track);
        //绘制当前track区域
        drawCurrentHighlight();

        if (!TextUtils.isEmpty(track.extend_type) && "".equals(track.extend_type)) {
            Logger2.info("play mp4...");
            getExoUtil().stop();
            return;
        }

        // Equal start and end times mean no audio section; only the highlight is shown.
        if (track.track_austart == track.track_auend) {
            Logger2.warn("");
            return;
        }

        File trackFile = BookManager.getInstance().getPageFile(this.bookId, track.mp3name, this.hiqEnabled);
        if (!trackFile.exists() && !TextUtils.isEmpty(getAudioUrl(track))) {
            trackFile = BookManager.getInstance().getCacheFile(getAudioUrl(track));
        }

        playPosition = 0;
        // Prefers a local file; the stream URL is used only when neither the page file nor the
        // cache file exists.
        Uri uri = trackFile.exists() ? Uri.fromFile(trackFile) : Uri.parse(getAudioUrl(track));
        //播放器已就绪
        if (getExoUtil().getCurrentUris() == null || !uri.equals(getExoUtil().getCurrentUris()[0]) || getExoUtil().getPlayer().getPlaybackState() != 3) {
            //相同音频不切换，不同再切换
            Logger2.info("play from position: " + track.track_austart);
            getExoUtil().play(uri, (long) (track.track_austart * 1000));
        } else {
            //同一音频下跳转播放位置
            Logger2.info("the same uri is prepared, just play from position: " + track.track_austart);
            getExoUtil().seekTo((long) (track.track_austart * 1000));
            getExoUtil().setPlayWhenReady(true);
        }
    }

    //播放nextTrack，必要时翻页或等待资源加载后重试
    private void playCurrentTrack(boolean force) {
        Logger2.debug("" + nextTrack + ", 是否强制播放=" + force);
        if (isFinishing() || nextTrack == null) {
            return;
        }
        //体验模式限制
        if (experienceMode && nextTrack.pageIndex >= getPreviewLimit()) {
            resetNormal();
            showTrialDialog("clickread");
            return;
        }
        //不在该页，跳转页面
        if (nextTrack.pageIndex != mViewPager.getCurrentItem()) {
            Logger2.debug("不在该页，跳转页面，等待1秒重试，page=" + nextTrack.pageIndex);
            clearCurrentHighlight();
            gotoPage(nextTrack.pageIndex);
            handler.removeMessages(MSG_PLAY_CURRENT);

            Message delayed = handler.obtainMessage(MSG_PLAY_CURRENT);
            delayed.arg1 = force ? 1 : 0;
            handler.sendMessageDelayed(delayed, 1000);
            return;
        }
        //在该页，资源未加载完毕
        if (!getPageData(nextTrack.pageIndex).isResourcePrepared) {
            Logger2.debug("已在该页，资源未加载好，等待1秒重试，page=" + nextTrack.pageIndex);
            handler.removeMessages(MSG_PLAY_CURRENT);
            Message delayed = handler.obtainMessage(MSG_PLAY_CURRENT);
            delayed.arg1 = force ? 1 : 0;
            handler.sendMessageDelayed(delayed, 1000);
            return;
        }

        //已在该页，资源已加载，切换音乐
        if (force || !isSameSource()) {
            playTrack(nextTrack);
        } else {
            setCurrentTrack(nextTrack);
            drawCurrentHighlight();
        }
    }

    /**
     * True only when both tracks exist and resolve to the same audio URL at the current quality,
     * meaning the player can keep running across the boundary.
     */
    private boolean isSameSource() {
        if (currentTrack == null || nextTrack == null) {
            return false;
        }
        String currentUrl = getAudioUrl(currentTrack);
        String nextUrl = getAudioUrl(nextTrack);
        return nextUrl != null && nextUrl.equals(currentUrl);
    }

    /**
     * Uses the high-quality URL only when enabled and present for the track; otherwise the normal
     * mp3url.
     */
    private String getAudioUrl(BookDetail.Track track) {
        return hiqEnabled && !TextUtils.isEmpty(track.mp3url_hiq)
                ? track.mp3url_hiq : track.mp3url;
    }
    //点读模式
    enum ReadMode {
        NORMAL, //普通模式

        CONTINUE, //连读

        REPEAT_SELECT, //复读选择模式

        REPEAT //复读模式

    }

}
