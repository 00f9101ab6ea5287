/*
 * Shows the pre-class preview book as a pager of page images whose tappable regions play segments
 * of audio, and counts down to class. loadBook parses the book from the stage content. preloadAll
 * then caches every page's image, extra file and audio on an IO thread one page at a time, while
 * the adapter moves each newly shown page to the front of that queue. A tap on a fully cached page
 * resolves to a track, which is played on the activity's player and highlighted. Player callbacks
 * update currentTrack, lastPlayTime and playing, and a handler loop turns pages on a timer while
 * nothing plays.
 */
package com.jalrorix.wangxiao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.Player;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.SpanBuilder;
import com.jalrorix.wangxiao.view.DragTextView;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.valletix.jalrorix.model.Book;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.ecard.ClickReadView;
import com.jalrorix.wangxiao.ecard.GifActivity;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.util.CountdownTimer;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.jalrorix.wangxiao.util.guide.GuidePopup;
import com.jalrorix.wangxiao.view.VerticalCenterImageSpan;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课前预习
 */
public class PreviewFragment extends BaseWXFragment implements ClickReadView.VideoCallback {

    private View rootView;
    private ProgressBar progressBar;
    private TextView pageIndexText;
    private HackyViewPager pager;
    private BookPagerAdapter pagerAdapter;
    /**
     * Shows the current track's track_genre text; it is hidden whenever the track's visuals are
     * cleared.
     */
    private DragTextView translateView;
    private TextView timerText;
    /**
     * Repositioned over the first track of the current page so the click-read guide has a view to
     * anchor to.
     */
    private View trackOverlay;

    private Book book;
    /**
     * Player position in ms at the previous onProgress call; reset to 0 when a new segment starts,
     * so the end of a segment is detected by the position crossing it between two calls.
     */
    private long lastPlayTime;
    /**
     * The track being played and highlighted; its pageIndex selects the holder whose view is drawn
     * or cleared.
     */
    private Book.TrackInfo currentTrack;
    private Book.TrackInfo nextTrack;
    /**
     * True only while the player is ready and set to play; the auto page-turn loop holds back
     * while it is set.
     */
    boolean playing;
    private int currentPageIndex;
    /**
     * Last ViewPager scroll state; 0 is idle, and the page-turn loop only turns while it is idle.
     */
    int scrollState;
    private List<Book.TrackInfo> allTracks = new ArrayList<>();
    /**
     * Last player state seen by onStatusChanged; it starts at -1, before any callback, so the
     * first STATE_ENDED counts as a change.
     */
    private int playbackState = -1;
    /**
     * Seconds left before class as last reported for the preview stage; read by the delayed hint.
     */
    int countdownSeconds;
    OkHttpClient httpClient;
    /**
     * Set when the preload stream is disposed; the download loop checks it after each page and
     * stops.
     */
    boolean preloadFinished;
    /**
     * Pages still waiting for the serial preload; the IO worker and the main thread both touch it,
     * so every access synchronizes on the list itself.
     */
    LinkedList<Book.BookPage> preloadQueue = new LinkedList<>();
    /**
     * Subscription of the serial preload; null once it completes, which tells enqueuePreload there
     * is nothing left to reorder.
     */
    Disposable preloadDisposable;
    /**
     * One slot per page for a retry download started by preloadPage; a non-null slot means that
     * page already has a running task.
     */
    private Disposable[] pageLoadTasks;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // On a real page change it pauses the player and clears the old highlight before recording
        // the new index, so a track from the previous page neither keeps playing nor stays drawn.
        // If the new page has tracks and no guide popup is up, it waits 500 ms, then moves
        // trackOverlay over the page's first track and shows the click-read guide on it.
        @Override
        public void onPageSelected(final int position) {
            if (activity == null) {
                return;
            }
            updatePageIndex(position);
            pager.setCurrentItem(position);
            if (currentPageIndex != position) {
                //停止翻页之前的播放器
                activity.getExoUtil().setPlayWhenReady(false);
                clearCurrentTrack();
                currentPageIndex = position;
            }
            if (getCurrentPage().track_info != null && getCurrentPage().track_info.size() > 0 & !GuidePopup.isShowing()) {
                new CountdownTimer().startCountdown(500, new CountdownTimer.TickListener() {
                    @Override
                    public void onTick(Long time) {

                    }

                    @Override
                    public void onFinish() {
                        // The page is read again here because the user may have swiped to another
                        // page during the 500 ms wait.
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) trackOverlay.getLayoutParams();
                        Book.BookPage bookPage = getCurrentPage();
                        if (bookPage == null || bookPage.track_info == null || bookPage.track_info.size() == 0) {
                            return;
                        }

                        float left = bookPage.track_info.get(0).track_left;
                        float top = bookPage.track_info.get(0).track_top;
                        float right = bookPage.track_info.get(0).track_right;
                        float bottom = bookPage.track_info.get(0).track_bottom;
                        // Track bounds are fractions of the page, so they are scaled by the pager
                        // size; e.g. a pager 1080 px wide with track_left 0.25 and track_right
                        // 0.75 gives leftMargin 270 and width 540.
                        layoutParams.leftMargin = (int) (pager.getWidth() * left);
                        layoutParams.topMargin = (int) (pager.getHeight() * top);
                        layoutParams.width = (int) (pager.getWidth() * (right - left));
                        layoutParams.height = (int) (pager.getHeight() * (bottom - top));
                        trackOverlay.setLayoutParams(layoutParams);
                        trackOverlay.requestLayout();
                        // Posting defers the guide until after the layout pass, so it finds the
                        // overlay at its new position and size.
                        trackOverlay.post(new Runnable() {
                            @Override
                            public void run() {
                                GuidePopup.showGuideForView(activity, trackOverlay, GuideInfo.CLICK_READ);
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    };

    public static PreviewFragment newInstance() {
        return new PreviewFragment();
    }

    /**
     * Shows a welcome tip only when the joining user is a living instructor. It runs on the main
     * thread because it touches the activity's UI; registration happens in onCreate and removal in
     * onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserJoin(NewEnterEvent event) {
        if (event.user.living && event.user.isInstructor() && activity != null) {
            activity.showTips(FormatUtils.format("欢迎助教老师%s进入教室！大家可以在讨论区沟通哦！", event.user.name));

        }
    }

    /**
     * Acts only for the stage named "课前预习". It stores the seconds left and redraws the countdown
     * as an icon, the bold formatted duration and trailing text. At exactly 600, 180 and 60
     * seconds it posts both a tip and a red system message. Because these are exact matches, a
     * tick that skips one of those values shows no message for it.
     */
    @Override
    public void onStageChanged2(Schedule.Stage stage, int seconds) {
        super.onStageChanged2(stage, seconds);
        if (stage.name.equals("课前预习")) {
            countdownSeconds = seconds;
            if (timerText != null) {
                SpanBuilder span = new SpanBuilder("ICON", new VerticalCenterImageSpan(activity, R.drawable.wx_countdown_icon))
                        .append(FormatUtils.formatDuration(seconds), new StyleSpan(Typeface.BOLD))
                        .append(" 后上课");
                timerText.setText(span);
            }
            if (seconds == 600) {
                if (activity != null) {
                    activity.showTips("离正式上课还有10分钟（上课前会先分组哦）");
                    activity.addSystemMessage("离正式上课还有10分钟（上课前会先分组哦）", Color.RED);
                }
            } else if (seconds == 180) {
                if (activity != null) {
                    activity.showTips("离正式上课还有3分钟（上课前会先分组哦）");
                    activity.addSystemMessage("离正式上课还有3分钟（上课前会先分组哦）", Color.RED);
                }
            } else if (seconds == 60) {
                if (activity != null) {
                    activity.showTips("离正式上课还有1分钟（上课前会先分组哦）");
                    activity.addSystemMessage("离正式上课还有1分钟（上课前会先分组哦）", Color.RED);
                }
            }
        }
    }

    /**
     * Registers for EventBus events and takes the activity's OkHttp client, which every resource
     * download below reuses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        httpClient = activity.getOkHttpClient();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run before loadBook, which uses the progress bar, the pager and the page
        // index text.
        bindViews(view);
        loadBook();
        // Message 101 shows the preview hint once, one second after the view appears.
        handler.sendEmptyMessageDelayed(101, 1000);
        ImageView bg_image = (ImageView) view.findViewById(R.id.bg);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate();
        Glide.with(activity)
                .load(R.drawable.wx_yuxi_bg)
                .apply(options)
                .into(bg_image);
    }

    private void bindViews(View rootView) {
        this.rootView = rootView;
        trackOverlay = rootView.findViewById(R.id.view_tag);
        timerText = rootView.findViewById(R.id.timer_text);
        pager = rootView.findViewById(R.id.pager);
        progressBar = rootView.findViewById(R.id.progress);
        pageIndexText = rootView.findViewById(R.id.pager_index);
        translateView = rootView.findViewById(R.id.translate_view);
        pager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Message 100 is the auto page-turn loop. It turns only when nothing plays and the pager is
     * idle, and it always reposts itself after book.turns_time seconds (e.g. 8 gives 8000 ms), so
     * a skipped turn is tried again on the next tick. Message 101 is the one-shot hint, and any
     * other code goes to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 100) {
            if (!playing && scrollState == 0) {
                turnToNextPage();
            }
            handler.sendEmptyMessageDelayed(100, book.turns_time * 1000);
            return true;
        } else if (msg.what == 101) {
            showPreviewHint();
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

    /**
     * Whole minutes come from integer division, e.g. 659 seconds shows 10; at 60 seconds or less
     * no hint appears.
     */
    private void showPreviewHint() {
        if (countdownSeconds > 60) {
            activity.showTips(FormatUtils.format("当前处于课前预习，离上课还有%d分钟，您可以翻阅预习材料", countdownSeconds / 60));
        }
    }

    /**
     * Wraps from the last page to the first: with 5 pages, index 4 goes to 0, and any other index
     * goes to index + 1, animated.
     */
    private void turnToNextPage() {
        int index = pager.getCurrentItem();
        pager.setCurrentItem(index == pager.getAdapter().getCount() - 1 ? 0 : index + 1, true);
    }

    /**
     * Taps outside any playable track hand control back to the activity.
     */
    private void onBlankTap() {
        activity.onPageExit();
    }

    /**
     * Drops any leftover track highlight and redraws every page view the adapter still holds.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            clearCurrentTrack();
            for (PageHolder holder : pagerAdapter.holders) {
                if (holder != null) {
                    holder.clickReadView.invalidate();
                }
            }
        }
    }

    /**
     * Pauses the activity's player when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        activity.getExoUtil().setPlayWhenReady(false);
    }

    /**
     * Unregisters from EventBus and disposes the serial preload and every retry task still
     * running, so their callbacks stop reaching this fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (preloadDisposable != null && !preloadDisposable.isDisposed()) {
            preloadDisposable.dispose();
        }
        if (pageLoadTasks != null) {
            for (Disposable task : pageLoadTasks) {
                if (task != null && !task.isDisposed()) {
                    task.dispose();
                }
            }
        }
    }

    /**
     * The book is parsed from the "电子卡片" member of the stage content only when the preview stage
     * is current and its content is a JSON object; otherwise book stays null and an error dialog
     * is shown. Order matters: pageLoadTasks is sized before any retry can run, preloading starts
     * before the adapter exists (so its onNext checks for a null adapter), and removeMessages
     * keeps only one page-turn loop running.
     */
    private void loadBook() {
        if (activity.isCurrentStage("课前预习") && activity.getStage().content != null && activity.getStage().content instanceof JsonObject) {
            JsonElement jsonElement = ((JsonObject) activity.getStage().content).get("电子卡片");
            Gson gson = new Gson();
            book = gson.fromJson(jsonElement, Book.class);
        }
        progressBar.setVisibility(View.GONE);
        if (book == null || book.bookpage == null || book.bookpage.isEmpty()) {
            activity.showErrorDialog("书本数据为空", false);
        } else {
            pageLoadTasks = new Disposable[book.bookpage.size()];
            preloadAll();
            setupPages();
            updatePageIndex(0);
            pager.setCurrentItem(0);
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, book.turns_time * 1000);
        }
    }

    private void updatePageIndex(int position) {
        // One-based position over page count, e.g. position 0 of 12 reads "1/12"; pagerAdapter
        // must already be set.
        pageIndexText.setText(FormatUtils.format("%d/%d", position + 1, pagerAdapter.getCount()));
    }

    /**
     * Stamps each track with the index of its page, which is used later to find its holder and to
     * switch pages, and gathers all tracks into allTracks in TrackInfo's own ordering. The adapter
     * is created last because its holder array is sized from book.bookpage.
     */
    private void setupPages() {
        int index = 0;
        for (Book.BookPage page : book.bookpage) {
            //init track page index
            for (Book.TrackInfo track_info : page.track_info) {
                track_info.pageIndex = index;
                allTracks.add(track_info);
            }
            index++;
        }
        Collections.sort(allTracks);

        pagerAdapter = new BookPagerAdapter();
        pager.setAdapter(pagerAdapter);
    }

    /**
     * Carries a finished page, and whether all its downloads succeeded, from the IO thread to the
     * main thread.
     */
    private static class PreloadResult {
        Book.BookPage page;
        boolean loaded;

        public PreloadResult(Book.BookPage page, boolean loaded) {
            this.page = page;
            this.loaded = loaded;
        }
    }

    private Book.BookPage getPage(int position) {
        return book.bookpage.get(position);
    }

    /**
     * Follows the pager's current item, which can differ from currentPageIndex while a page change
     * is being handled.
     */
    private Book.BookPage getCurrentPage() {
        return getPage(pager.getCurrentItem());
    }

    /**
     * Rejects empty or inverted rectangles, then tests a half-open box in which the left and top
     * edges are inside and the right and bottom edges are not. For a track spanning x 0.1 to 0.3,
     * x = 0.3 is outside, so two tracks that touch never both match.
     */
    static boolean isPointInTrack(Book.TrackInfo track, float x, float y) {
        if (!(track.track_left < track.track_right && track.track_top < track.track_bottom)) {
            return false;
        }
        return x >= track.track_left && x < track.track_right && y >= track.track_top && y < track.track_bottom;
    }

    /**
     * Tracks are matched only once the page and all its resources are cached. The first track in
     * list order that contains the point is played, and any other tap is treated as a blank tap.
     */
    private void onPhotoTap(float x, float y) {
        Logger2.debug("onPhotoTap: x=" + x + ", y=" + y);
        Book.BookPage page = getCurrentPage();
        if (page != null && isPageDownloaded(page)) {
            for (Book.TrackInfo info : page.track_info) {
                if (isPointInTrack(info, x, y)) {
                    playTrack(info);
                    return;
                }
            }
        }
        onBlankTap();
    }

    /**
     * Opens the GIF viewer with the URL and ratio, passing the tapped rectangle, rounded to whole
     * pixels, as the intent's source bounds; the pending transition animation is turned off.
     */
    @Override
    public void showGif(String url, RectF rect, float ratio) {
        Logger2.debug("showGif: " + url);
        Intent intent = new Intent(activity, GifActivity.class);
        intent.putExtra("gif_url", url);
        intent.putExtra("gif_ratio", ratio);
        Rect outRect = new Rect();
        rect.round(outRect);
        intent.setSourceBounds(outRect);
        startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void playVideo(String url, RectF rect, float ratio) {
    }

    /**
     * Clears the previous highlight and any queued next track before starting the new one. When
     * drawCurrentTrack has revealed a translation, a long-press guide is shown on it 500 ms later.
     */
    private void playTrack(Book.TrackInfo track) {
        clearCurrentTrack();
        setNextTrack(null);
        playTrackInfo(track);
        if (translateView.getVisibility() == View.VISIBLE) {
            translateView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuidePopup.showGuideForView(activity, translateView, GuideInfo.LONG_CLICK_TRANSLATE);
                }
            }, 500);
        }
    }

    /**
     * playing combines playWhenReady with STATE_READY, so buffering and paused states both count
     * as not playing for the page-turn loop.
     */
    @Override
    public void onStatusChanged(boolean playWhenReady, int playbackState) {
        super.onStatusChanged(playWhenReady, playbackState);
        int last = this.playbackState;
        this.playbackState = playbackState;
        playing = playWhenReady && playbackState == Player.STATE_READY;
        // Only the change into STATE_ENDED counts, so repeated "ended" callbacks don't finish the
        // track twice. The initial -1 lets the very first ended state count as a change.
        if (playbackState == Player.STATE_ENDED && last != Player.STATE_ENDED) {
            Logger2.info("###当前音频播放完毕###");
            finishCurrentTrack();
        }
    }

    /**
     * Segment boundaries are found by crossing, not equality: track_auend 3.5 gives an end of 3500
     * ms, and a previous position of 3400 with a current one of 3600 stops the track. A queued
     * next track is entered when the position crosses its start while still inside its range.
     * lastPlayTime is updated last, so every check compares against the previous callback.
     */
    @Override
    public void onProgress(long currentTime, long playTime, long preloadTime) {
        if (currentTrack == null) {
            return;
        }
        int currentEnd = (int) (currentTrack.track_auend * 1000);
        if (lastPlayTime < currentEnd && currentEnd <= currentTime) {
            Logger2.info("退出当前track " + currentTrack + ", lastPlayTime=" + lastPlayTime + ", currentTime=" + currentTime);
            stopCurrentTrack();
        }
        if (nextTrack != null) {
            int nextStart = (int) (nextTrack.track_austart * 1000);
            int nextEnd = (int) (nextTrack.track_auend * 1000);
            if (lastPlayTime <= nextStart && nextStart <= currentTime && currentTime <= nextEnd) {
                Logger2.info("进入下一个track " + nextTrack + ", lastPlayTime=" + lastPlayTime + ", currentTime=" + currentTime);
                tryPlayNextTrack(false);
                if (nextTrack != null) {
                    setCurrentTrack(nextTrack);
                    drawCurrentTrack();
                }
            }
        }
        lastPlayTime = currentTime;
    }

    /**
     * Runs when playback reaches its end. If the last reported position still lay inside the
     * current segment, the player is also paused; in every case the highlight is cleared.
     */
    private void finishCurrentTrack() {
        if (currentTrack == null) {
            return;
        }
        int currentStart = (int) (currentTrack.track_austart * 1000);
        int currentEnd = (int) (currentTrack.track_auend * 1000);
        if (lastPlayTime <= currentEnd && currentStart <= lastPlayTime) {
            Logger2.info("pending track未改变，查找下一个");
            stopCurrentTrack();
        }
        Logger2.info("点读结束");
        clearCurrentTrack();
    }

    /**
     * Clears the highlight and then pauses the player, leaving currentTrack in place.
     */
    private void stopCurrentTrack() {
        clearCurrentTrack();
        activity.getExoUtil().setPlayWhenReady(false);
    }

    /**
     * Removes only the visuals and leaves currentTrack set. The page's click-read highlight is
     * cleared unless the track is a gif, and the translation text is hidden either way. When the
     * track's page has been destroyed its holder is null and only the text is hidden.
     */
    private void clearCurrentTrack() {
        Logger2.info("清除当前track区域：" + currentTrack);
        if (currentTrack == null) {
            return;
        }
        PageHolder holder = pagerAdapter.getHolder(currentTrack.pageIndex);
        if (holder != null) {
            if (TextUtils.isEmpty(currentTrack.extend_type) || !"gif".equals(currentTrack.extend_type)) {
                translateView.setVisibility(View.GONE);
                holder.clickReadView.clearClickRead();
            }
        }
        translateView.setVisibility(View.GONE);
    }

    /**
     * Shows track_genre as translation text when present, and draws the track on its page only if
     * that page's holder exists.
     */
    private void drawCurrentTrack() {
        Logger2.info("绘制当前track区域：" + currentTrack);
        if (currentTrack == null) {
            return;
        }
        PageHolder holder = pagerAdapter.getHolder(currentTrack.pageIndex);
        if (!TextUtils.isEmpty(currentTrack.track_genre)) {
            translateView.setVisibility(View.VISIBLE);
            translateView.setText(currentTrack.track_genre);
        } else {
            translateView.setVisibility(View.GONE);
        }
        if (holder != null) {
            holder.clickReadView.showTrack(currentTrack);
        }
    }

    private void setCurrentTrack(Book.TrackInfo currentTrack) {
        Logger2.info("当前track设置为: " + currentTrack);
        this.currentTrack = currentTrack;
    }

    private void setNextTrack(Book.TrackInfo nextTrack) {
        Logger2.info("下一个track设置为: " + nextTrack);
        this.nextTrack = nextTrack;
    }

    /**
     * mp4 tracks stop the audio player and play nothing here, and a track whose start equals its
     * end plays nothing either. Otherwise the cached file is preferred over the remote URL, and
     * lastPlayTime is reset to 0 so the end check in onProgress starts from the new segment.
     */
    private void playTrackInfo(Book.TrackInfo track) {
        Logger2.info("playTrackInfo: " + track);
        setCurrentTrack(track);
        drawCurrentTrack();
        if (!TextUtils.isEmpty(track.extend_type) && "mp4".equals(track.extend_type)) {
            Logger2.debug("play mp4...");
            activity.getExoUtil().stop();
        } else if (track.track_austart == track.track_auend) {
            Logger2.warn("invalid play time...");
        } else {
            File cacheFile = getCacheFile(getAudioUrl(track));
            lastPlayTime = 0;
            Uri uri;
            if (cacheFile.exists()) {
                uri = Uri.fromFile(cacheFile);
            } else {
                uri = Uri.parse(getAudioUrl(track));
            }
            // If the same URI is already prepared and ready (STATE_READY), it seeks and resumes
            // instead of preparing the source again. The cached file is checked first, so its file
            // URI and the remote URL count as different sources.
            if (activity.getExoUtil().getCurrentUris() != null && uri.equals(activity.getExoUtil().getCurrentUris()[0]) && activity.getExoUtil().getPlayer().getPlaybackState() == Player.STATE_READY) {
                Logger2.debug("the same uri is prepared, just play from position: " + track.track_austart);
                // Times are seconds in the book and milliseconds in the player, e.g. track_austart
                // 12.3 seeks to 12300.
                activity.getExoUtil().seekTo((long) (track.track_austart * 1000));
                activity.getExoUtil().setPlayWhenReady(true);
            } else {
                Logger2.debug("play from position: " + track.track_austart);
                activity.getExoUtil().play(uri, (long) (track.track_austart * 1000));
            }
        }
    }

    /**
     * If the next track sits on another page, it clears the highlight, switches pages and returns
     * without playing. On the right page, once the page's resources are cached, it restarts
     * playback only when forced or when the next track uses a different audio URL; with the same
     * URL the running audio already covers it, so only currentTrack moves.
     */
    private void tryPlayNextTrack(boolean force) {
        Logger2.info("尝试播放track: " + nextTrack + ", 是否强制播放=" + force);
        if (!isDetached() || nextTrack == null) {
            return;
        }
        if (nextTrack.pageIndex != pager.getCurrentItem()) {
            Logger2.info("不在该页，跳转页面，等待1秒重试，page=" + nextTrack.pageIndex);
            clearCurrentTrack();
            pager.setCurrentItem(nextTrack.pageIndex);
            return;
        }
        Book.BookPage page = getPage(nextTrack.pageIndex);
        if (isPageDownloaded(page)) {
            if (force || !isSameAudio()) {
                playTrackInfo(nextTrack);
            } else {
                setCurrentTrack(nextTrack);
            }
        }
    }

    /**
     * True only when both tracks exist and resolve to the same non-null URL.
     */
    private boolean isSameAudio() {
        if (currentTrack != null && nextTrack != null) {
            String url1 = getAudioUrl(currentTrack);
            String url2 = getAudioUrl(nextTrack);
            return url2 != null && url2.equals(url1);
        }
        return false;
    }

    /**
     * The high-quality URL wins whenever it is non-empty; otherwise the plain URL is returned,
     * which may itself be empty or null.
     */
    private String getAudioUrl(Book.TrackInfo track) {
        if (!TextUtils.isEmpty(track.mp3url_hiq)) {
            return track.mp3url_hiq;
        } else {
            return track.mp3url;
        }
    }

    /**
     * A page counts as downloaded only when its image is cached and, for every track, its extra
     * file and audio are cached wherever they are given; one missing file makes the result false.
     */
    private boolean isPageDownloaded(Book.BookPage page) {
        if (!getCacheFile(page.page_url).exists()) {
            return false;
        }
        for (Book.TrackInfo track : page.track_info) {
            if (!TextUtils.isEmpty(track.extend_url)) {
                if (!getCacheFile(track.extend_url).exists()) {
                    return false;
                }
            }
            String audioUrl = getAudioUrl(track);
            if (!TextUtils.isEmpty(audioUrl)) {
                if (!getCacheFile(audioUrl).exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Files are named by the URL's cache key (its hash and extension), the name the GIF viewer and the
     * page view look for, so the same URL used on several pages shares one cache file.
     */
    public File getCacheFile(String url) {
        return new File(activity.getCacheDir(), CacheKeyUtil.getCacheKey(url));
    }

    /**
     * Moves a page to the head of the serial queue so it is downloaded next. It does nothing after
     * preloading has ended, for a page already handled, on an empty queue, or when the page is
     * already first. remove returns false for a page no longer queued, and then nothing is added
     * back.
     */
    private void enqueuePreload(Book.BookPage page) {
        if (preloadDisposable == null) {
            Logger2.error("预加载已结束，不用调整：" + page);
            return;
        }
        if (page.preLoaded) {
            Logger2.error("已预加载过，不用调整：" + page);
            return;
        }
        synchronized (preloadQueue) {
            if (preloadQueue.isEmpty()) {
                Logger2.error("下载列表已经为空，不用调整：" + page);
                return;
            }
            if (preloadQueue.getFirst().equals(page)) {
                Logger2.error("已在队列第一个，不用调整：" + page);
                return;
            }
            if (preloadQueue.remove(page)) {
                preloadQueue.addFirst(page);
            }
        }
        Logger2.error("插到队列前面：" + page);
    }

    /**
     * Downloads every page in queue order on an IO thread and reports each one on the main thread,
     * where that page's holder, if present, reloads. Disposal sets preloadFinished, so the loop
     * stops after the page in progress, and completion clears preloadDisposable.
     */
    private void preloadAll() {
        Observable.create(new ObservableOnSubscribe<PreloadResult>() {
            @Override
            public void subscribe(ObservableEmitter<PreloadResult> e) throws Exception {
                synchronized (preloadQueue) {
                    // loadBook only starts this with a non-empty page list, so the first getFirst
                    // always finds a page.
                    preloadQueue.addAll(book.bookpage);
                }
                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        preloadFinished = true;
                    }
                });
                boolean more;
                do {
                    Book.BookPage page;
                    synchronized (preloadQueue) {
                        // The head is read, not removed, so while it downloads enqueuePreload
                        // still sees it as first and leaves it there. Afterwards it is removed by
                        // identity, because another page may have been moved ahead of it in the
                        // meantime.
                        page = preloadQueue.getFirst();
                    }
                    boolean success = downloadPageResources(page);
                    Logger2.error(page + "下载是否成功：" + success);
                    // preLoaded is set even when a download failed; loadImage then shows the retry
                    // error instead of a spinner.
                    page.preLoaded = true;
                    synchronized (preloadQueue) {
                        preloadQueue.remove(page);
                        more = !preloadQueue.isEmpty();
                    }
                    e.onNext(new PreloadResult(page, success));
                } while (more && !preloadFinished);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PreloadResult>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        preloadDisposable = disposable;
                    }

                    @Override
                    public void onNext(PreloadResult result) {
                        // indexOf maps the finished page back to its pager position so the
                        // matching holder can be found.
                        int position = book.bookpage.indexOf(result.page);
                        if (pagerAdapter != null && pagerAdapter.getHolder(position) != null) {
                            pagerAdapter.getHolder(position).loadImage();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        preloadDisposable = null;
                        Logger2.error("下载队列结束");
                    }
                });
    }

    /**
     * Retry download for one page, started from the page's error view. At most one task runs per
     * position; its slot in pageLoadTasks is filled on subscribe and cleared on completion or
     * error. On success the holder reloads, which shows either the image or the error again.
     */
    private void preloadPage(final int position) {
        if (pageLoadTasks[position] != null) {
            Logger2.error("单页下载任务已存在: " + position);
            return;
        }
        Observable.just(getPage(position)).map(new Function<Book.BookPage, Book.BookPage>() {
            @Override
            public Book.BookPage apply(Book.BookPage page) throws Exception {
                boolean success = downloadPageResources(page);
                Logger2.error(page + "单页下载是否成功：" + success);
                return page;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Book.BookPage>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        pageLoadTasks[position] = d;
                    }

                    @Override
                    public void onNext(Book.BookPage bookPage) {
                        if (pagerAdapter != null && pagerAdapter.getHolder(position) != null) {
                            pagerAdapter.getHolder(position).loadImage();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pageLoadTasks[position] = null;
                    }

                    @Override
                    public void onComplete() {
                        pageLoadTasks[position] = null;
                        Logger2.error("单页下载结束");
                    }
                });
    }

    /**
     * Collects the distinct URLs not yet cached (the page image, then each track's extra file and
     * audio) and downloads each to its cache file; with nothing to fetch it returns true. The
     * download call comes before "&& success", so the remaining files are still fetched after a
     * failure, and without a network every remaining URL counts as failed. E.g. three URLs where
     * the second fails give false, with the first and third cached.
     */
    private boolean downloadPageResources(Book.BookPage page) {
        ArrayList<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(page.page_url)) {
            if (!getCacheFile(page.page_url).exists()) {
                if (!urls.contains(page.page_url)) {
                    urls.add(page.page_url);
                }
            }
        }
        for (Book.TrackInfo track : page.track_info) {
            if (!TextUtils.isEmpty(track.extend_url)) {
                if (!getCacheFile(track.extend_url).exists()) {
                    if (!urls.contains(track.extend_url)) {
                        urls.add(track.extend_url);
                    }
                }
            }
            String audioUrl = getAudioUrl(track);
            if (!TextUtils.isEmpty(audioUrl)) {
                if (!getCacheFile(audioUrl).exists()) {
                    if (!urls.contains(audioUrl)) {
                        urls.add(audioUrl);
                    }
                }
            }
        }
        Logger2.error("下载：" + page + ", 需下载资源数：" + urls.size());
        if (urls.size() == 0) {
            return true;
        }
        boolean success = true;
        for (String url : urls) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                success = NetworkUtils.downloadFile(httpClient, url, getCacheFile(url)) && success;
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Keeps a PageHolder per position while its view exists; getHolder returns null for positions
     * not yet instantiated or already destroyed, and callers check for that. book must be set
     * before construction, since the holder array is sized from it.
     */
    private class BookPagerAdapter extends PagerAdapter {

        /**
         * Starts at -1 so the first setPrimaryItem call always counts as a change.
         */
        private int primaryPosition = -1;
        private PageHolder[] holders = new PageHolder[book.bookpage.size()];

        @Override
        public int getCount() {
            return book.bookpage.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Creates the page view, stores its holder and at once shows whatever is already cached
         * for that page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger2.error("instantiateItem: " + position);
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View view = inflater.inflate(R.layout.layout_wx_click_read, container, false);
            container.addView(view);
            holders[position] = new PageHolder(view, position, getPage(position));
            holders[position].loadImage();
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (primaryPosition == position) {
                return;
            }
            Logger2.error("setPrimaryItem: " + position);
            primaryPosition = position;
            enqueuePreload(getPage(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger2.error("destroyItem: " + position);
            container.removeView((View) object);
            if (holders[position] != null) {
                holders[position] = null;
            }
        }

        PageHolder getHolder(int index) {
            return holders[index];
        }
    }

    /**
     * Binds one page view to its BookPage and routes its input: photo taps go to track lookup,
     * other taps on the view go to onBlankTap, and the retry button starts a single-page download.
     */
    private class PageHolder {
        Book.BookPage page;
        int pageIndex;
        ClickReadView clickReadView;
        View errorLayout;
        TextView errorText;
        View retryButton;
        View progressView;

        public PageHolder(View view, int index, Book.BookPage page) {
            pageIndex = index;
            this.page = page;
            clickReadView = (ClickReadView) view.findViewById(R.id.click_read_view);
            errorLayout = view.findViewById(R.id.click_image_error_layout);
            errorText = (TextView) view.findViewById(R.id.click_image_error_text);
            retryButton = view.findViewById(R.id.click_image_error_btn);
            progressView = view.findViewById(R.id.click_image_progress);

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideError();
                    showLoading();
                    preloadPage(pageIndex);
                }
            });
            clickReadView.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    PreviewFragment.this.onPhotoTap(x, y);
                }
            });
            clickReadView.setOnViewTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    onBlankTap();
                }
            });
            clickReadView.setVideoCallback(PreviewFragment.this);
        }

        private void showLoading() {
            progressView.setVisibility(View.VISIBLE);
        }

        private void hideLoading() {
            progressView.setVisibility(View.GONE);
        }

        private void showError(String text) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(text);
        }

        private void hideError() {
            errorLayout.setVisibility(View.GONE);
        }

        /**
         * activity is null once the fragment is detached, so a late Glide callback does nothing;
         * the view size is set to the bitmap's pixel size.
         */
        private void showBitmap(Bitmap bitmap) {
            if (activity == null) {
                return;
            }
            clickReadView.setImageBitmap(bitmap);
            clickReadView.setViewSize(bitmap.getWidth(), bitmap.getHeight());
        }

        /**
         * Works in two independent steps. First the state: when every resource is cached the view
         * gets its tracks and the spinner hides; otherwise a page the preload already tried shows
         * the retry error, and an untried one shows the spinner. Then, if the page image alone is
         * cached, it is decoded with Glide's memory and disk caches off, and a decode failure
         * deletes the file so the next download fetches it again.
         */
        private void loadImage() {
            if (isPageDownloaded(page)) {
                hideLoading();
                clickReadView.setTrackInfo(page.track_info);
            } else {
                if (page.preLoaded) {
                    Logger2.error("本页预加载过但缓存不存在，需手动加载: " + page);
                    showError("下载失败，请重试");
                } else {
                    showLoading();
                }
            }
            final File cacheFile = getCacheFile(page.page_url);
            if (cacheFile.exists()) {
                Logger2.error("加载缓存图片: " + page);
                RequestOptions options = new RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(activity)
                        .asBitmap()
                        .load(cacheFile)
                        .apply(options)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                showBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                Logger2.error("load cached image error, delete: " + page);
                                cacheFile.delete();
                                showError("加载缓存图片失败，请重试");
                            }
                        });
            }
        }
    }
}
