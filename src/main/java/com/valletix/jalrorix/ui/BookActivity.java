/*
 * Shows one audio book's catalog as a sectioned list and plays its tracks, from a downloaded copy
 * or online. The launching intent supplies the listing entry, an optional section title and a play
 * mode; init loads the book in the background, and initTaskDone either shows an error or builds
 * the header and list in initUI. Row taps go through onPlayItem to playBookItem, while the player
 * callbacks playUpdate, playComplete and playStateChange feed back into A-B repeat and the
 * adapter's playing indicator. A-B repeat is a three-step cycle on the repeat button, and its
 * bounds stay -1 until a range is chosen. When the page is destroyed, its open time, capped at 30
 * minutes, is recorded in seconds for the book.
 */
package com.valletix.jalrorix.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.Book;
import com.valletix.jalrorix.model.BookListing;
import com.valletix.jalrorix.helper.BookFileStore;
import com.valletix.jalrorix.helper.ReadStatsRecorder;
import com.valletix.jalrorix.common.app.AbsActivity;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.common.view.ItemDecoration;
import com.valletix.jalrorix.receiver.MainService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class BookActivity extends AbsActivity implements InitBookTask.InitTaskListener {
    public static final String ARG_BOOK = "book";
    public static final String ARG_SECTION = "section";
    public static final String ARG_MODE = "mode";
    public static final String TAG = "BookActivity";

    /**
     * Listing entry read from the launching intent and replaced on each init; its bookid keys the
     * download directory, the stats record and the feedback link.
     */
    BookListing.BookItem item;
    /**
     * Catalog delivered by InitBookTask; it is null until initTaskDone succeeds, which is why
     * sharing checks it first.
     */
    private Book book;
    private BookAdapter adapter;
    private View mProgress;
    RecyclerView mRecyclerView;
    Toolbar mToolbar;
    View mHeader;
    View mHeaderContent;
    ImageView mHeaderImage;
    TextView mHeaderTitle;
    TextView mHeaderSubtitle;
    int mHeaderHeight;
    float translationY;
    int mActionBarHeight;
    private String mSelectedSection;
    private String mSelectedMode;
    /**
     * Time of the last accepted play tap, used by the 300 ms debounce in onPlayItem; it starts at
     * zero, so the first tap always passes.
     */
    private long playTime;
    /**
     * Set in onCreate and read in onDestroy to measure how long the page stayed open.
     */
    private long openTime;
    /**
     * Latest position and duration from playUpdate; setABRepeat reads both, and a totalTime of
     * zero counts as not yet playing.
     */
    private int currentTime;
    private int totalTime;
    /**
     * One of the AB_MODE values; setABRepeat moves it from idle to A set, then to on, then back to
     * idle.
     */
    private int ab_mode;
    /**
     * URL of the track last started; a tap that resolves to the same URL toggles pause and resume
     * instead of restarting.
     */
    private String currentUrl;
    /**
     * Repeat bounds in play-time units, where -1 means unset; playUpdate and playComplete loop
     * only when both are set.
     */
    int ab_start;
    int ab_end;
    static final int AB_MODE_IDLE = 0;
    static final int AB_MODE_SET_A = 1;
    static final int AB_MODE_ON = 2;
    /**
     * Smallest allowed gap between A and B, in the same units as the playUpdate times.
     */
    static final int MIN_DISTANCE = 2000;

    private RecyclerView.OnScrollListener scrollListener = new BookScrollListener(this);

    /**
     * online is 0 when a download directory exists for the book and 1 otherwise, so a downloaded
     * book opens the feedback URL ending in online=0.
     */
    final void feedback() {
        File f = BookFileStore.getBookDir(this, item.bookid);
        int online = 1;
        if (null != f && f.exists()) {
            online = 0;
        }
        String url = "/diary/feedback?type=tape&bookid="+item.bookid+"&online="+online;
        openView(NetworkUtils.getBaseUrl(this) + url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openTime = System.currentTimeMillis();
        // Hardware volume keys adjust the music stream while this page is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Lets the page show over the lock screen, wake the screen and keep it on while it is
        // open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mActionBarHeight = NetworkUtils.getActionBarHeight(this);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.book_header_height);
        setContentView(R.layout.activity_book);
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setNavigationIcon(R.drawable.ic_home_up_white);
        setSupportActionBar(mToolbar);
        mProgress = findViewById(R.id.progress);

        mHeader = findViewById(R.id.book_header);
        mHeaderContent = findViewById(R.id.book_header_content);
        mHeaderImage = (ImageView) findViewById(R.id.book_header_image);
        mHeaderTitle = (TextView) findViewById(R.id.book_header_title);
        mHeaderSubtitle = (TextView) findViewById(R.id.book_header_subtitle);
        findViewById(R.id.feedback).setOnClickListener(new BookFeedbackClickListener(this));
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.addOnScrollListener(scrollListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new ItemDecoration(this, 1));
        // init must run after the header views are found, because it writes the title and subtitle
        // into them.
        init(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads everything: the book is fetched again, and initUI later replaces
        // the adapter.
        init(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRecyclerView.removeOnScrollListener(scrollListener);
        long time = System.currentTimeMillis() - openTime;
        // Clamps the stay to 0..30 minutes before recording whole seconds; a 45-minute visit
        // records "1800", and a clock moved backwards records "0".
        time = Math.max(0, Math.min(time, 30 * 60 * 1000));// [0, 30min]
        Logger2.log("record book:" + item.bookid);
        ReadStatsRecorder.record(this, item.bookid, String.valueOf(time / 1000), NetworkUtils.getDate());
    }

    /**
     * Reads the book, an optional section title and a play mode from the intent, then loads the
     * book on the thread pool using its id and catalogue URL; the result arrives in initTaskDone.
     */
    private void init(Intent intent) {
        item = intent.getParcelableExtra(ARG_BOOK);
        mSelectedSection = intent.getStringExtra(ARG_SECTION);
        mSelectedMode = intent.getStringExtra(ARG_MODE);
        setTitle(item.bookname);
        mHeaderSubtitle.setText(item.subtitle);
        mHeaderTitle.setText(item.itemname);
        new InitBookTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.bookid, item.catalogueurl);
    }

    @Override
    public void initTaskDone(Book book, String error) {
        if (book != null) {
            if (error.equals("检测到你下载的书数据有异常，建议删除后重新下载")) {
                showError(error, false);
            }
            this.book = book;
            initUI();
        } else {
            showError(error, true);
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; its button is handled by
     * ErrorDialogClickListener, which receives the exit flag.
     */
    private void showError(String message, final boolean exit) {
        new AlertDialog.Builder(BookActivity.this)
                .setMessage(message)
                .setPositiveButton(R.string.done, new ErrorDialogClickListener(this, exit))
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Palette generation runs asynchronously and hands its result to PaletteListener, so the
     * header changes after this method returns.
     */
    final void setHeaderBg(Bitmap bitmap) {
        Palette.Builder builder = new Palette.Builder(bitmap);
        builder.generate(new PaletteListener(this));
    }

    /**
     * Loads the cover, then flattens the catalog into one list where a header row comes before
     * each run of items that share a unit.
     */
    private void initUI() {
        String url = item.icon;
        BookFileStore.loadCover(getApplicationContext(), mHeaderImage, item.vdir, url, R.drawable.book_default_bg, item.bookid, new BookCoverLoadCallback(this));
        ArrayList<Book.CatalogItem> items = new ArrayList<>();
        String unit = null;
        int current = -1;
        int index = 0;
        int id = 0;
        // Units A, A, B give [header A, item id 0, item id 1, header B, item id 2]; an empty unit
        // fails the running check each time, so every item with an empty unit gets its own header.
        for (Book.CatalogItem c : book.bookaudio.bookitem) {
            if (TextUtils.isEmpty(unit) || !unit.equals(c.unit)) {// new section
                unit = c.unit;
                Book.CatalogItem head = new Book.CatalogItem();
                head.unit = unit;
                head.isHeader = true;
                items.add(head);
                index++;
            }
            // current is a list position that counts headers, not the item id; the loop does not
            // break, so the last item with a matching title wins.
            if (!TextUtils.isEmpty(mSelectedSection) && mSelectedSection.equals(c.title)) {
                current = index;
            }
            // Ids count items only and skip headers.
            c.id = id;
            items.add(c);
            index++;
            id++;
        }
        adapter = new BookAdapter(items);
        mRecyclerView.setAdapter(adapter);

        mProgress.setVisibility(View.GONE);
        boolean download = false;
        File f = BookFileStore.getBookDir(this, item.bookid);
        if (null != f && f.exists()) {
            download = true;
        }
        // The tip is inflated only for books without a download directory, and only while the
        // show_book_tip preference is true (it defaults to true).
        boolean showTip = PrefUtils.getBoolean(this, "show_book_tip", true);
        if (!download && showTip) {
            View tips = ((ViewStub)findViewById(R.id.tips_container)).inflate();
            tips.setOnClickListener(new TipsClickListener(this, tips));
        }
        // When the intent named a section, its row plays at once; the continuous-play mode label
        // selects CONTINUE, and any other label selects REPEAT.
        if (current != -1) {
            onPlayItem(current);
            initAudioLayout("full");
            setMode(mSelectedMode.equals("连续播放") ? PlayMode.CONTINUE : PlayMode.REPEAT);
        }
    }

    @Override
    protected void initAudioLayout(String mode) {
        super.initAudioLayout(mode);
        mABRepeatBtn.setVisibility(View.VISIBLE);
        mABRepeatBtn.setOnClickListener(new AbRepeatClickListener(this));
        mABRangeBar.setOnRangeSeekBarChangeListener(new AbRangeChangeListener(this));
    }

    final void setABRepeat() {
        // Setting A needs play state 3, a known duration and at least MIN_DISTANCE left; with
        // totalTime 60000 and currentTime 59000 only 1000 remains, so the start-too-late toast
        // shows instead.
        if (ab_mode == AB_MODE_IDLE) {
            final int state = getAudioPlayer().getPlayState();
            if (state != 3 || totalTime == 0) {
                toast("请先开始播放");
            } else if (totalTime - currentTime < MIN_DISTANCE) {
                toast("所选复读起点过于靠后");
            } else {
                ab_mode = AB_MODE_SET_A;
                mABRepeatBtn.setImageResource(R.drawable.ic_ab_a);
                mABRangeBar.setVisibility(View.VISIBLE);
                // The bar spans the whole track, and its lower thumb is set from the current
                // position.
                mABRangeBar.setRangeValues(0, totalTime);
                mABRangeBar.setMinDistance(MIN_DISTANCE);
                mABRangeBar.setNormalizedMinValue(currentTime);
            }
        } else if (ab_mode == AB_MODE_SET_A) {
            final int state = getAudioPlayer().getPlayState();
            if (state != 3 || totalTime == 0) {
                toast("请先开始播放");
            } else {
                ab_mode = AB_MODE_ON;
                mABRepeatBtn.setImageResource(R.drawable.ic_ab_ab);
                // B is the current position but at least MIN_DISTANCE past A; with ab_start 10000
                // and currentTime 11000, B becomes 12000.
                mABRangeBar.setNormalizedMaxValue(currentTime < ab_start + MIN_DISTANCE ? ab_start + MIN_DISTANCE : currentTime);
            }
        } else {
            resetABRepeat();
        }
    }

    /**
     * Returns to idle, hides the bar and clears both bounds to -1 so that playUpdate and
     * playComplete stop looping.
     */
    private void resetABRepeat() {
        ab_mode = AB_MODE_IDLE;
        mABRepeatBtn.setImageResource(R.drawable.ic_ab);
        mABRangeBar.setVisibility(View.GONE);
        mABRangeBar.setNormalizedMinValue(-1);
        mABRangeBar.setNormalizedMaxValue(-1);
        ab_start = -1;
        ab_end = -1;
    }

    /**
     * A tap within 300 ms of the last accepted one is ignored: taps at 1000 and 1200 play once,
     * playTime stays 1000, and a tap at 1350 is accepted.
     */
    final void onPlayItem(int position) {
        long playTimeNow = System.currentTimeMillis();
        if (playTimeNow - playTime < 300) {
            Logger2.debug(TAG, "click too fast...");
        } else {
            Book.CatalogItem item = adapter.getItem(position);
            playBookItem(item);
            playTime = playTimeNow;
            // The checked row set here is the one repeatPlay and continuePlay later read from the
            // adapter.
            adapter.setChecked(position);
        }
    }

    /**
     * Plays, pauses or resumes one catalog item; it returns early for a null item, such as after
     * the last track, or when no player exists.
     */
    private void playBookItem(Book.CatalogItem item) {
        if (item == null) {
            Logger2.warn(TAG, "book item is null, just return");
            return;
        }

        if (getAudioPlayer() == null) {
            return;
        }

        initAudioLayout("full");

        String url = null;
        // The high-quality URL is used only when the book offers it, NetworkUtils allows it and
        // the item has one; otherwise the normal URL is used.
        boolean canHiq = this.item.hiq && NetworkUtils.isHighQualityAllowed(this);
        if (!TextUtils.isEmpty(item.mp3url_hiq) && canHiq) {
            url = item.mp3url_hiq;
        } else {
            url = item.mp3url;
        }
        // For the same URL, a playing track pauses and a paused track resumes; any other state
        // falls through and starts the track again.
        if (currentUrl != null && url.equals(currentUrl)) {
            // play state 3: playing, 2: paused
            if (getAudioPlayer().getPlayState() == 3) {
                getAudioPlayer().pause();
                return;
            } else if (getAudioPlayer().getPlayState() == 2) {
                getAudioPlayer().resume();
                return;
            }
        }
        currentUrl = url;

        File f = BookFileStore.getBookDir(this, this.item.bookid);

        // Both resets happen before the new track starts, so an old A-B range is not applied to
        // it.
        resetPlayerUI();
        resetABRepeat();
        // When a download directory exists, tracks are read from local files, and an unreadable
        // file asks the user to download the book again rather than streaming it.
        if (null != f && f.exists()) {
            File res = BookFileStore.getAudioFile(this, false, this.item.bookid, item
                    .mp3name, canHiq);
            Logger2.info(TAG, "play download file");
            if (res != null) {
                getAudioPlayer().playFile(res);
            } else {
                toast("无法读取文件，请重新下载书本");
            }
        } else {
            Logger2.info(TAG, "play online file");
            // An expired cached copy for this URL is deleted before playUrl; a failed delete is
            // ignored.
            File localFile = FileUtils.getCacheFile(getApplicationContext(), currentUrl);
            if (localFile.exists() && FileUtils.isExpired(localFile)) {
                if (localFile.delete()) {
                    Logger2.debug(TAG, "delete expired cache file");
                }
            }
            getAudioPlayer().playUrl(currentUrl);
        }
    }

    @Override
    public void playUpdate(int currentTime, int totalTime){
        // Stores the position for setABRepeat and, while looping, seeks by the distance to A: with
        // A at 5000 and B at 12000, a position of 12000 calls seek(7000, false), and a position of
        // 3000 calls seek(2000, true).
        super.playUpdate(currentTime, totalTime);
        this.currentTime = currentTime;
        this.totalTime = totalTime;
        if(ab_mode == AB_MODE_ON && ab_start != -1 && ab_end != -1){
            //jumping
            if(currentTime < ab_start){
                getAudioPlayer().seek(ab_start - currentTime, true);
            }else if(currentTime >= ab_end){
                getAudioPlayer().seek(currentTime - ab_start, false);
            }
        }
    }

    @Override
    public void playComplete(){
        // While looping, the end of the track seeks back by totalTime minus A instead of running
        // the base completion.
        if(ab_mode == AB_MODE_ON && ab_start != -1 && ab_end != -1){
            getAudioPlayer().seek(totalTime - ab_start, false);
        }else{
            super.playComplete();
        }
    }

    @Override
    protected void repeatPlay() {
        // Replays the checked row through playBookItem after the base handling.
        super.repeatPlay();
        Book.CatalogItem item = adapter.getCheckedItem();
        playBookItem(item);
    }

    @Override
    protected void continuePlay() {
        // Moves the check to the next track and plays it; on the last row getNextItem returns
        // null, and playBookItem only logs.
        super.continuePlay();
        Book.CatalogItem item = adapter.getNextItem(true);
        playBookItem(item);
    }

    @Override
    public void playStateChange(int state) {
        // Play state 3 turns on the checked row's animation, and any other state turns it off; the
        // adapter is null until the book loads.
        super.playStateChange(state);
        if (state == 3) {
            if (adapter != null) {
                adapter.setPlaying(true);
            }
        } else {
            if (adapter != null) {
                adapter.setPlaying(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 99 starts a download and is hidden once a download directory exists; item 100
        // shares the book.
        boolean download = false;
        File f = BookFileStore.getBookDir(this, item.bookid);
        if (null != f && f.exists()) {
            download = true;
        }
        menu.add(0, 99, 1, R.string.action_download).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setVisible(!download);
        menu.add(0, 100, 100, R.string.action_share).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 99) {
            downloadBook();
            return true;
        } else if (menuItem.getItemId() == 100) {
            // Share does nothing until the book and its share data are loaded, but the click is
            // still consumed.
            if (book != null && book.wxshare != null) {
                showShare(book.wxshare.imgurl, book.wxshare.doclink, book.wxshare.grouptitile,
                        book.wxshare.friendtitile, book.wxshare.groupcontent);
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void downloadBook() {
        // Without a network a toast shows, on Wi-Fi the download starts at once, and on other
        // networks a dialog asks first and passes confirmation to DownloadConfirmClickListener.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            toast(getString(R.string.error_network));
        } else if (NetworkUtils.isWifi(getApplicationContext())) {
            MainService.downloadBook(this, item);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("当前为移动网络，下载将消耗流量，是否要继续下载？")
                    .setPositiveButton("确定", new DownloadConfirmClickListener(this))
                    .setNegativeButton("取消", null)
                    .create()
                    .show();
        }
    }

    /**
     * Adapter over the flattened catalog; checkedPosition is the selected row (-1 for none), and
     * playing decides whether that row animates.
     */
    private class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Book.CatalogItem> items;
        private int checkedPosition = -1;
        private boolean playing;

        public void setPlaying(boolean playing) {
            this.playing = playing;
            // Only the checked row is redrawn, because it is the only row that shows the
            // animation.
            notifyItemChanged(getCheckedPosition());
        }

        public int getCheckedPosition() {
            return checkedPosition;
        }

        public BookAdapter(ArrayList<Book.CatalogItem> items) {
            this.items = items;
        }

        public Book.CatalogItem getItem(int position) {
            return items == null ? null : items.get(position);
        }

        public Book.CatalogItem getCheckedItem() {
            return checkedPosition != -1 ? getItem(checkedPosition) : null;
        }

        /**
         * Returns the item after the checked one and steps over one header: in [header A, item0,
         * item1, header B, item2] with item1 checked, position 3 is a header, so item2 at 4 is
         * returned. Each header is followed by an item, so the step stays in range. Returns null
         * when nothing is checked or the last row is checked.
         */
        public Book.CatalogItem getNextItem(boolean checked) {
            Book.CatalogItem item = null;
            if (checkedPosition > -1 && checkedPosition < getItemCount() - 1) {
                int position = checkedPosition + 1;
                item = getItem(position);
                if (item.isHeader) {
                    item = getItem(++position);
                }
                if (checked) {
                    setChecked(position);
                }
            }
            return item;
        }

        public void setChecked(int position) {
            // Moves the single checked flag and redraws both the old row and the new one, so
            // onBindViewHolder updates their marks.
            if (checkedPosition != -1) {
                getItem(checkedPosition).isChecked = false;
                notifyItemChanged(checkedPosition);
            }
            getItem(position).isChecked = true;
            notifyItemChanged(position);
            checkedPosition = position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            // View type 1 inflates a section header; any other type inflates an audio row whose
            // click listener receives this activity.
            if (viewType == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bookitem_header, parent, false);
                holder = new BookActivity.SectionViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bookitem_item, parent, false);
                holder = new BookActivity.AudioViewHolder(view, BookActivity.this);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Book.CatalogItem item = getItem(position);
            if (item.isHeader) {
                ((BookActivity.SectionViewHolder)holder).sectionName.setText(item.unit);
            } else {
                BookActivity.AudioViewHolder audioViewHolder = (BookActivity.AudioViewHolder)holder;
                audioViewHolder.audioName.setText(item.title);
                audioViewHolder.audioPage.setText(String.valueOf(item.page));
                audioViewHolder.position = position;
                // Holders are recycled, so each branch sets every view's visibility and explicitly
                // starts or stops the animation left by a previous row.
                if (item.isChecked) {
                    audioViewHolder.playMark.setVisibility(View.VISIBLE);
                    AnimationDrawable animationDrawable = (AnimationDrawable)audioViewHolder.animateIcon.getDrawable();
                    if (playing) {
                        audioViewHolder.animateIcon.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                    } else {
                        audioViewHolder.animateIcon.setVisibility(View.INVISIBLE);
                        animationDrawable.stop();
                    }
                    audioViewHolder.audioPage.setVisibility(View.INVISIBLE);
                } else {
                    audioViewHolder.playMark.setVisibility(View.INVISIBLE);
                    audioViewHolder.animateIcon.setVisibility(View.INVISIBLE);
                    audioViewHolder.audioPage.setVisibility(View.VISIBLE);
                    ((AnimationDrawable)audioViewHolder.animateIcon.getDrawable()).stop();
                }
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // 1 marks a header row and 2 an audio row, matching the check in onCreateViewHolder.
            return getItem(position).isHeader ? 1 : 2;
        }
    }

    /**
     * Holder for a track row; its position field is refreshed on every bind, so it follows the row
     * currently shown.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        public TextView audioName;
        public TextView audioPage;
        public ImageView playMark;
        public ImageView animateIcon;
        int position;

        public AudioViewHolder(View itemView, BookActivity activity) {
            super(itemView);
            audioName = (TextView) itemView.findViewById(R.id.audio_name);
            audioPage = (TextView) itemView.findViewById(R.id.audio_page);
            playMark = (ImageView) itemView.findViewById(R.id.audio_play_mark);
            animateIcon = (ImageView) itemView.findViewById(R.id.audio_play_animate);
            itemView.setOnClickListener(new AudioItemClickListener(this, activity));
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView sectionName;
        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionName = (TextView) itemView.findViewById(R.id.section_name);
        }
    }
}
