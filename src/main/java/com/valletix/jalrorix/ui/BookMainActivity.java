/*
 * Shows the click-read bookshelf as a grid with a banner, a row of shortcut entries, an
 * edit/network-check header, and one tile per locally recorded book after an "add book" tile.
 * LoadBooksTask reads the local book table, the cached banner and cached update flags on a worker
 * thread, delivers them once, then may query for updates and refresh the banner at most once per
 * interval and deliver again through onLoadFinished. Tapping a tile routes by sdk_id to one of
 * three paths: BookSdk keyed by bookid, BookSdk keyed by publish_bookid, or the Flippedjxb SDK.
 * Progress comes back as EventBus events and local broadcasts that update the tile's bound holder
 * and an ongoing notification. The data list, the isDeleteMode flag and each BookItem's holder
 * link are shared state read by clicks, events and binds.
 */
package com.valletix.jalrorix.ui;

import android.app.NotificationManager;
import com.jalrorix.util.ProgressTask;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.common.app.AbsActivity;
import com.jalrorix.util.ActivityTask;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.common.view.ProgressView;
import com.valletix.jalrorix.event.RefreshEvent2;
import com.jalrorix.commonlib.event.MessageEvent;
import com.valletix.jalrorix.event.DownloadStateEvent;
import com.valletix.jalrorix.helper.AuthUtil;
import com.valletix.jalrorix.helper.ReadRecorder;
import com.valletix.jalrorix.model.TextImage;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.provider.ProviderContract.AllBookTable;
import com.valletix.jalrorix.provider.ProviderContract.BookTable;
import com.valletix.jalrorix.receiver.MainService;
import com.galveren.ienglish.entrance.Flippedjxb;
import com.galveren.flippedjxb.sdk.Listener.DeleteSingleFileListener;
import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.galveren.flippedjxb.sdk.data.FlippedjxbFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.jalrorix.util.Logger2;
import jalrorix.booksdk.BookSdk;
import jalrorix.booksdk.PlayTime;
import jalrorix.booksdk.bean.BookList;
import jalrorix.booksdk.bean.SdkRecord.SpendTime;
import jalrorix.booksdk.download.DownloadInfo;
import jalrorix.booksdk.event.DownloadInfoEvent;
import jalrorix.booksdk.event.SdkEvent;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookMainActivity extends AbsActivity {
    private static final String TAG = "BookMainActivity";
    private Toolbar toolbar;
    /**
     * Compared exactly by isWaiyanBook and isRenjiaoBook. A null or empty sdk_id does not use
     * either constant and marks a book that BookSdk handles under its bookid.
     */
    public static final String SDK_ID_WAIYAN = "waiyansdk";
    public static final String SDK_ID_RENJIAO = "renjiaosdk";
    private RecyclerView recyclerView;
    private BookListAdapter bookMainAdapter;
    private LoadBooksTask loadTask;
    /**
     * Null until the first load finishes. Index 0 is the add-book tile (book == null), and the
     * adapter shows element i at position i + 3.
     */
    private List<BookItem> data; // 下载列表
    private TextImage banner;  // 横幅
    /**
     * Multiplies banner.height into pixels in onBindViewHolder.
     */
    private float density;  // 资源文件的real density
    private View statusBar;
    /**
     * While true, tiles show their delete button and taps on real books do nothing. Only the
     * delete button acts on them.
     */
    private boolean isDeleteMode;
    /**
     * Scroll distance in pixels (200dp) over which the status bar and toolbar fade from
     * transparent to the opaque theme colour.
     */
    private int maxDistance;

    /**
     * Posts an ongoing notification with progress out of 100 while running and cancels it
     * otherwise. Stopping it only works if the caller passes the same id used to show it. A time
     * of 0, the broadcast default, hides the timestamp.
     */
    private static void showDownloadNotification(Context context, int id, long time, boolean running, String bookName, int progress) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("书本下载")
                .setAutoCancel(false)
                .setOngoing(true)
                .setWhen(time)
                .setShowWhen(time != 0)
                .setColor(ContextCompat.getColor(context, R.color.theme_color))
                .setSmallIcon(R.drawable.ic_notification);
        if (running) {
            builder.setContentText("正在下载：" + bookName);
            builder.setProgress(100, progress, false);
            manager.notify(id, builder.build());
        } else {
            manager.cancel(id);
        }
    }

    /**
     * Position 0 is the banner, whose top goes negative as the list scrolls up. When that holder
     * is not laid out (scrolled far away), the bar is made fully opaque.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
            if (viewHolder!=null) {
                int top = viewHolder.itemView.getTop();
                setTopAlpha(top);
            } else {
                setTopAlpha(maxDistance);
            }
        }
    };

    /**
     * Example with maxDistance 600px (200dp at density 3): top -150 gives t 150 and alpha 255 *
     * 150 / 600 = 63 in integer maths. Any |top| of 600 or more gives 255. Multiplying before
     * dividing keeps small offsets from rounding to 0, and maxDistance is set in onCreate before
     * the listener is attached.
     */
    private void setTopAlpha(int top) {
        int t = Math.min(Math.abs(top), maxDistance);
        int alpha = 255 * t/maxDistance;
        int color = ColorUtils.setAlphaComponent(themeColor, alpha);
        statusBar.setBackgroundColor(color);
        toolbar.setBackgroundColor(color);
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this process
     * arrive. It handles three actions: payment finished, reading time spent, and download
     * notification updates.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Looks the book up by either identifier and posts an evaluationend MessageEvent with
            // sdkid and type fixed to waiyansdk and clickread. An unknown book id posts nothing.
            if ("com.galveren.flippedjxb.ORDER_PAY".equals(action)) {
                String bookId = intent.getStringExtra("bookID");
                final BookList.Item book = queryBook(context, bookId);
                if (book != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("command", "evaluationend");
                    map.put("bookid", book.bookid);
                    map.put("sdkid", "waiyansdk");
                    map.put("type", "clickread");
                    EventBus.getDefault().post(new MessageEvent("", new Gson().toJson(map), "evaluationend"));
                }
            } else if ("com.galveren.flippedjxb.SPEND_TIME".equals(action)) {
                String bookId = intent.getStringExtra("bookID");

                // Posted before the lookup, so the refresh happens even when the book is not
                // found.
                EventBus.getDefault().post(new RefreshEvent2());

                final BookList.Item book = queryBook(context, bookId);
                if (book!=null) {
                    // spendTime arrives in milliseconds and is stored as whole seconds in string
                    // form. For example, 95500 becomes "95".
                    long spendTime = intent.getLongExtra("spendTime", 0);
                    SpendTime spendTimeEvent = new SpendTime();
                    spendTimeEvent.bookid = book.bookid;
                    spendTimeEvent.duration = String.valueOf(spendTime / 1000);
                    spendTimeEvent.playtime = PlayTime.getPlayTime();
                    ReadRecorder.recordSdk(context, spendTimeEvent);
                }
            } else if ("jalrorix.action.DOWNLOAD_NOTIFY".equals(action)){
                boolean downloading = intent.getBooleanExtra("downloading", false);
                String bookName = intent.getStringExtra("name");
                int progress = intent.getIntExtra("progress", 0);
                long when = intent.getLongExtra("when", 0);
                boolean isWaiyan = intent.getBooleanExtra("isWaiyan", false);
                // isWaiyan picks between two fixed ids, so a Flippedjxb download notification and
                // the other download notification neither replace nor cancel each other.
                int id = isWaiyan? 12345 : 12346;
                showDownloadNotification(context, id, when, downloading, bookName, progress);
            }
        }
    };

    /**
     * Uses a file cache keyed by imgUrl. If the file exists it is loaded directly; otherwise the
     * full URL is fetched as a bitmap and saved to that file, so the next call takes the file
     * path. Glide's own memory and disk caches are switched off, leaving this file as the only
     * cache.
     */
    public static void displayImage(Context context, ImageView imageView, String imgUrl, int res){
        final File file = FileUtils.getCacheFile(context, imgUrl);
        if (file.exists()) {
            Logger2.debug("image from cache: " + file);
            Glide.with(context)
                    .load(file)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(res)
                    .error(res)
                    .into(imageView);
        } else {
            Logger2.debug("image from net: " + imgUrl);
            Glide.with(context)
                    .load(CommonUtils.toFullUrl(imgUrl))
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(res)
                    .error(res)
                    .into(new BitmapImageViewTarget(imageView){
                        // super puts the bitmap into the view first; only then is it written to
                        // the cache file at quality 85.
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            Logger2.info("save image");
                            FileUtils.saveBitmap(resource, 85, file);
                        }
                    });
        }
    }

    /**
     * On KitKat the status bar tint is turned off. From Lollipop on, the layout draws behind a
     * transparent status bar. In both cases the statusBar view and the toolbar then carry the
     * fading colour from setTopAlpha.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (tintManager!=null) {
                tintManager.setStatusBarTintEnabled(false);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The SDK base URL is chosen by debug mode before any BookSdk call made from this screen.
        BookSdk.getInstance().setBaseUrl(CommonUtils.isDebugMode(this) ? "http://dev.books.example" : "http://publish.books.example");
        // Computed before the scroll listener is added, so setTopAlpha never divides by zero.
        maxDistance = CommonUtils.dpToPx(getApplicationContext(), 200);
        setContentView(R.layout.activity_book_read_main);
        statusBar = findViewById(R.id.status_bar_layout);
        // The placeholder view is sized to the system status bar height, so content starts below
        // it while drawing full-screen. Below KitKat the layout's own height is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int result = CommonUtils.getStatusBarHeight(this);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
            lp.height = result;
        }
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.menu_clickread);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);
        density = getResources().getDisplayMetrics().density;

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Book tiles (view type 3) take one column, and the banner, shortcut row and header take
        // the whole row. With a span count of 3 that gives three full-width rows, then books three
        // per row. The lookup reads bookMainAdapter, which is assigned just below and before any
        // layout pass asks for sizes.
        final int spanCount = getResources().getInteger(R.integer.book_span_count);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = bookMainAdapter.getItemViewType(position);
                return (type==3)?1:spanCount;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        bookMainAdapter = new BookListAdapter();
        recyclerView.setAdapter(bookMainAdapter);
        recyclerView.addOnScrollListener(scrollListener);

        // Registered here and unregistered in onDestroy, pairing with the activity's lifetime.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galveren.flippedjxb.ORDER_PAY");
        intentFilter.addAction("com.galveren.flippedjxb.SPEND_TIME");
        intentFilter.addAction("jalrorix.action.DOWNLOAD_NOTIFY");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reloads each time the screen comes to the front, so books added, downloaded or removed
     * elsewhere show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBooks();
    }

    /**
     * Cancels an in-flight load and detaches the listeners registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null){
            loadTask.cancel(true);
        }
        recyclerView.removeOnScrollListener(scrollListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Any previous task is cancelled before a new one starts. THREAD_POOL_EXECUTOR runs it
     * alongside other AsyncTasks instead of queuing behind them on the serial executor.
     */
    private void loadBooks(){
        Logger2.info(TAG, "loadBooks");
        if (loadTask != null){
            loadTask.cancel(true);
        }
        loadTask = new LoadBooksTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes the task's list by reference and rebinds every row. It can run twice per load: first
     * with cached data from onProgressUpdate, then after the update query and banner request from
     * onPostExecute.
     */
    private void onLoadFinished(List<BookItem> data, TextImage banner){
        Logger2.info(TAG, "onLoadFinished");
        this.data = data;
        this.banner = banner;
        bookMainAdapter.notifyDataSetChanged();
    }

    /**
     * True when the list is exactly [add tile, one book] and BookSdk reports that book ready. That
     * is the shape the loader builds when only the demo book is added, and it also holds for a
     * single ready downloaded book. Delete mode is blocked in that state.
     */
    private boolean isDemoShow() {
        return data!=null&& data.size()==2&& data.get(1).book!=null && BookSdk.getInstance().isBookReady(data.get(1).book.bookid);
    }

    /**
     * A null or empty sdk_id counts as a book that BookSdk handles under its bookid.
     */
    public static boolean isJalrorixBook(String sdkId) {
        return TextUtils.isEmpty(sdkId);
    }

    /**
     * Exact, case-sensitive match against SDK_ID_RENJIAO; sdkId is dereferenced directly.
     */
    public static boolean isRenjiaoBook(String sdkId) {
        return sdkId.equals(SDK_ID_RENJIAO);
    }

    /**
     * Exact, case-sensitive match against SDK_ID_WAIYAN; sdkId is dereferenced directly.
     */
    public static boolean isWaiyanBook(String sdkId) {
        return sdkId.equals(SDK_ID_WAIYAN);
    }

    /**
     * Events can carry either identifier, so both bookid and publish_bookid are compared and the
     * first match wins. It returns null before the first load or when nothing matches. bookId must
     * not be null because equals is called on it.
     */
    private BookItem getItem(String bookId){
        if (data != null){
            for (BookItem item : data){
                if (item.book!=null && (bookId.equals(item.book.bookid) || bookId.equals(item.book.publish_bookid))){
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Collects the ids of books already on the shelf, skipping the add tile and empty ids, and
     * opens GradeListActivity in filter mode. The cast holds because bookIds was created as an
     * ArrayList.
     */
    private void openFilter(){
        List<String> bookIds = new ArrayList<>();
        for (BookItem bookItem: data) {
            if (bookItem.book != null && !TextUtils.isEmpty(bookItem.book.bookid)) {
                bookIds.add(bookItem.book.bookid);
            }
        }
        Intent intent = new Intent(this, GradeListActivity.class);
        intent.putExtra("book_ids", (ArrayList<String>)bookIds);
        intent.putExtra("filter_mode", true);
        startActivity(intent);
    }

    /**
     * Does nothing when there is no banner or its url is empty.
     */
    private void onBannerClick(){
        if (banner != null && !TextUtils.isEmpty(banner.url)) {
            openView(banner.url);
        }
    }

    /**
     * The numbers match the item2 to item5 views wired in MainItemsViewHolder. Entry 5 needs a
     * logged-in user and starts login otherwise. Any other number does nothing.
     */
    private void onItemClick(int position) {
        switch (position){
            case 2:
                startActivity(new Intent(this, BookListActivity2.class));
                break;
            case 3:
                startActivity(new Intent(this, ClockSettingActivity.class));
                break;
            case 4:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case 5:
                if (CommonUtils.isLogin(this)) {
                    startActivity(new Intent(this, MyBookActivity.class));
                }else{
                    login();
                }
                break;
        }
    }

    /**
     * Checks run in order. The add tile leaves delete mode and opens the download chooser. In
     * delete mode real books are ignored. A book BookSdk reports ready opens through the SDK
     * before any sdk_id branching. For BookSdk status codes, 2 opens the book or offers an update,
     * 1 cancels the queued download, 3 (labelled unzipping in updateDownloadStatus) is ignored,
     * and anything else starts a download.
     */
    private void onBookItemClicked(final BookItem bookItem){
        if (bookItem.book == null) {
            exitDeleteMode();
            selectDownload();
        } else if (isDeleteMode) {
            Logger2.info("delete mode, just return");
        } else if (BookSdk.getInstance().isBookReady(bookItem.book.bookid)) {
            BookSdk.getInstance().openBook(this, bookItem.book);
        } else if(isJalrorixBook(bookItem.book.sdk_id)){
            int status = BookSdk.getInstance().getBookStatus(bookItem.book.bookid);
            if (status == 2){
                if (bookItem.needsUpdate) {
                    showUpdateDialog(bookItem.book);
                } else {
                    openBookView(this, bookItem.book);
                }
            } else if(status == 1){
                BookSdk.getInstance().cancelDownload(bookItem.book.bookid);
            } else if(status != 3){
                download(bookItem.book);
            }
        } else if(isRenjiaoBook(bookItem.book.sdk_id)){
            // These books are keyed in BookSdk by publish_bookid rather than bookid, for status,
            // cancel and removal alike.
            int status = BookSdk.getInstance().getBookStatus(bookItem.book.publish_bookid);
            if (status == 2){
                if (bookItem.needsUpdate) {
                    showUpdateDialog(bookItem.book);
                } else {
                    openBookView(this, bookItem.book);
                }
            } else if(status == 1){
                BookSdk.getInstance().cancelDownload(bookItem.book.publish_bookid);
            } else if(status != 3){
                download(bookItem.book);
            }
        }else if(isWaiyanBook(bookItem.book.sdk_id)){
            // The user id is set before each Flippedjxb state query, so the state is looked up for
            // the current phone user.
            Flippedjxb.setUserID(PrefUtils.getString(this,"user_phone",""));
            FileState state = Flippedjxb.getBookState(this,bookItem.book.publish_bookid);
            if (state == FileState.UNZIPSUCCESS) {
                // checkLogin defaults to true. A not_go_book entry for this sdk_id in the config
                // file replaces it, so a mapping of waiyansdk to false opens the book without the
                // login check.
                File config = ConfigFiles.getConfigFile(this);
                boolean checkLogin = true;
                if (config.exists()) {
                    AppConfig bookConfig = FileUtils.readJson(config, AppConfig.class);
                    if (bookConfig!=null && bookConfig.not_go_book!=null && bookConfig.not_go_book.containsKey(bookItem.book.sdk_id)) {
                        checkLogin = bookConfig.not_go_book.get(bookItem.book.sdk_id);
                    }
                }
                openBookView(this,bookItem.book, checkLogin);
            }else if (state == FileState.DOWNLOADLOADING) {
                FlippedjxbFile flippedjxbFile = new FlippedjxbFile(bookItem.book.publish_bookid);
                flippedjxbFile.stopDownload(this);

            }else if(state == FileState.PAUSEDOWNLOAD || state == FileState.UNDOWNLOAD || state == FileState.DOWNLOADERROR){
                if (bookItem.needsUpdate) {
                    showUpdateDialog(bookItem.book);
                } else {
                    download(bookItem.book);
                }
            }
        }
    }

    private void netCheck() {
        startActivity(new Intent(this, CheckNetActivity.class));
    }

    /**
     * No-op when already in delete mode or when the demo layout is shown.
     */
    private void enterDeleteMode (){
        if (!isDeleteMode && !isDemoShow()) {
            isDeleteMode = true;
            bookMainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * BookSdk books leave the table and list only if removeBook succeeds; otherwise a retry toast
     * is shown. The table row is deleted by bookid even for books keyed by publish_bookid in the
     * SDK.
     */
    private void delete(final BookItem bookItem){
        try {
            if(isJalrorixBook(bookItem.book.sdk_id)) {
                if (BookSdk.getInstance().removeBook(bookItem.book.bookid)) {
                    getContentResolver().delete(BookTable.CONTENT_URI, "bookid=?", new String[]{bookItem.book.bookid});
                    data.remove(bookItem);
                } else {
                    toast("删除失败，请重试");
                }
            }else if(isRenjiaoBook(bookItem.book.sdk_id)){
                if (BookSdk.getInstance().removeBook(bookItem.book.publish_bookid)) {
                    getContentResolver().delete(BookTable.CONTENT_URI, "bookid=?", new String[]{bookItem.book.bookid});
                    data.remove(bookItem);
                }else {
                    toast("删除失败，请重试");
                }
            }else if(isWaiyanBook(bookItem.book.sdk_id)) {
                Flippedjxb.setUserID(PrefUtils.getString(this, "user_phone", ""));
                FlippedjxbFile flippedjxbFile = new FlippedjxbFile(bookItem.book.publish_bookid);
                flippedjxbFile.removeDownload(this);
                flippedjxbFile.deleteFile(this, 2, new DeleteSingleFileListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(int i, String s) {
                        Logger2.error("onError:" + s);
                    }
                });
                getContentResolver().delete(BookTable.CONTENT_URI, "bookid=?", new String[]{bookItem.book.bookid});
                data.remove(bookItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A size of 1 means only the add tile is left. The screen leaves delete mode and reloads,
        // which lets the loader add the demo book.
        if (data.size()==1) {
            exitDeleteMode();
            loadBooks();
        } else{
            bookMainAdapter.notifyDataSetChanged();
        }
    }

    private void exitDeleteMode (){
        if (isDeleteMode) {
            isDeleteMode = false;
            bookMainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Confirms before deleting; cancelling just closes the dialog.
     */
    private void showDeleteDialog(final BookItem book){
        new AlertDialog.Builder(this)
                .setMessage("确定要删除这本书？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(book);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
    }

    /**
     * Gates a download on connectivity. With no network only a toast is shown, on mobile data the
     * user must confirm, and on Wi-Fi it starts at once. addDb and toast are false because the
     * tile's book is already in the table.
     */
    private void download(final BookList.Item item){
        if (!CommonUtils.isNetworkConnected(this)) {
            toast("请检查网络连接！");
        } else if (!CommonUtils.isWifiConnected(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.mobile_network_message)
                    .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doDownloadBook(BookMainActivity.this, false, false, item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        } else {
            doDownloadBook(this, false, false, item);
        }
    }

    /**
     * Confirming removes the BookSdk copy under its SDK key and downloads again. Flippedjxb books
     * skip that removal here. Cancelling opens the copy already on the device.
     */
    private void showUpdateDialog(final BookList.Item item) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.update_book_message)
                .setPositiveButton(R.string.action_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(isJalrorixBook(item.sdk_id)) {
                            BookSdk.getInstance().removeBook(item.bookid);
                        }else if(isRenjiaoBook(item.sdk_id)) {
                            BookSdk.getInstance().removeBook(item.publish_bookid);
                        }
                        download(item);
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openBookView(BookMainActivity.this, item);
                    }
                })
                .create().show();
    }

    /**
     * Same connectivity gate as download(), applied before opening the book chooser.
     */
    private void selectDownload() {
        if (!CommonUtils.isNetworkConnected(this)) {
            toast("请检查网络连接！");
        } else if (!CommonUtils.isWifiConnected(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.mobile_network_message)
                    .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openFilter();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        } else {
            openFilter();
        }
    }

    /**
     * Handles the state codes posted by the Flippedjxb listener in doDownloadBook: 0 waiting, 1
     * progress, 2 unzipping at 100, 3 finished, 4 paused, 5 failed. This numbering differs from
     * DownloadInfoEvent's. Nothing happens when the book has no tile or its tile is not bound to a
     * view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadEvent(DownloadStateEvent event){
        BookItem item = getItem(event.bookId);
        if(item == null || item.holder == null){
            return;
        }
        switch (event.state){
            case 0:
                item.holder.progressView.setVisibility(View.VISIBLE);
                item.holder.progressView.setProgress(0);
                item.holder.progressView.setText("等待中");
                break;
            case 1:
                item.holder.progressView.setVisibility(View.VISIBLE);
                if (!item.holder.progressView.isShown()) {
                    item.holder.progressView.setVisibility(View.VISIBLE);
                }
                item.holder.progressView.setProgress(event.percent);
                break;
            case 2:
                item.holder.progressView.setVisibility(View.VISIBLE);
                item.holder.progressView.setProgress(100);
                item.holder.progressView.setText("解压中");
                break;
            case 3:
                item.holder.flagView.setVisibility(View.GONE);
                item.holder.progressView.setVisibility(View.GONE);
                // Clearing the flag keeps the update marker hidden on later binds, not just on the
                // current view.
                item.needsUpdate = false;
                break;
            case 4:
                item.holder.progressView.setVisibility(View.VISIBLE);
                item.holder.progressView.setProgress(0);
                item.holder.progressView.setText("已暂停");
                break;
            case 5:
                item.holder.progressView.setVisibility(View.VISIBLE);
                item.holder.progressView.setProgress(0);
                item.holder.progressView.setText("下载失败");
                break;
        }
    }

    /**
     * Handles BookSdk download progress using its own numbering, shown in the case comments.
     * Toasts and the MainService report run even when the book has no tile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downloadEvent(DownloadInfoEvent event) {
        DownloadInfo downloadInfo = event.downloadInfo;
        final String bookId = downloadInfo.bookId;
        String bookName = downloadInfo.bookName;
        BookItem item = getItem(bookId);
        switch (downloadInfo.state) {
            case 0:   // 等待中
                if (item != null && item.holder != null) {
                    item.holder.progressView.setVisibility(View.VISIBLE);
                    item.holder.progressView.setText("等待中");
                }
                break;
            case 1:   // 正在下载
                if (item != null && item.holder != null) {
                    item.holder.progressView.setVisibility(View.VISIBLE);
                    if (!item.holder.progressView.isShown()) {
                        item.holder.progressView.setVisibility(View.VISIBLE);
                    }
                    item.holder.progressView.setProgress(downloadInfo.percent);
                }
                break;
            case 2: // 下载完成
                if (item!=null) {
                    item.needsUpdate = false;
                }
                // Resetting query_time to 0 makes the next load pass the interval check (now - 0 >
                // interval), so update flags are queried again.
                PrefUtils.putLong(this, "query_time", 0);
                // A local modified time of 0 after completion is taken as a broken package. The
                // book is removed and its tile shows the failure label.
                if (BookSdk.getInstance().getLocalModifiedTime(bookId) == 0) {
                    Logger2.error(TAG, "invalid book zip, delete");
                    toast("下载文件异常");
                    BookSdk.getInstance().removeBook(bookId);
                    if (item != null && item.holder != null) {
                        item.holder.progressView.setVisibility(View.VISIBLE);
                        item.holder.progressView.setText("下载失败");
                    }
                } else {
                    toast(bookName + "下载完成");
                    // Example: startBytes 0, endBytes 2,048,000, and start and end times 4,500 ms
                    // apart. downloadTime = max(1, 4500 / 1000) = 4, the speed is 2,000 / 4 =
                    // "500k/s", and the size is "2000k". All divisions truncate.
                    long downloadSize = downloadInfo.endBytes - downloadInfo.startBytes;
                    // at least one second, so a fast download does not divide by zero
                    long downloadTime = Math.max(1, (downloadInfo.endTime - downloadInfo.startTime) / 1000);
                    String speed = (downloadSize / 1024) / downloadTime + "k/s";
                    String size = downloadInfo.endBytes / 1024 + "k";
                    String fileSize = BookSdk.getInstance().getFileSize(bookId);
                    MainService.downloadFinish(this, downloadInfo.sdkId, bookId, speed, size,
                            fileSize, false);
                    if (item != null && item.holder != null) {
                        item.holder.flagView.setVisibility(View.GONE);
                        item.holder.progressView.setVisibility(View.GONE);
                    }
                }
                break;
            case 3: // 暂停
                if (item != null && item.holder != null) {
                    item.holder.progressView.setVisibility(View.VISIBLE);
                    item.holder.progressView.setText("已暂停");
                }
                break;
            case 4: // 出错
                toast(bookName + "下载失败");
                // Failures are reported with zero speed and size and the last argument true,
                // matching the Flippedjxb error path.
                MainService.downloadFinish(this, downloadInfo.sdkId, bookId, "0k/s",
                        "0k", "", true);
                if (item != null && item.holder != null) {
                    item.holder.progressView.setVisibility(View.VISIBLE);
                    item.holder.progressView.setText("下载失败");
                }
                break;
            case 5: // 解压中
                if (item != null && item.holder != null) {
                    item.holder.progressView.setVisibility(View.VISIBLE);
                    item.holder.progressView.setText("解压中");
                }
                break;
        }
    }

    /**
     * eventType selects the action: 0 opens a feedback page, 1 and 5 record reading and evaluation
     * data, 2 posts evaluationend, 3 shares, and 4 adds the book to the local table. Other values
     * do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSdkEvent(SdkEvent event){
        if (event.eventType == 0) {
            BookList.Item book = queryBook(this, event.bookId);
            // The app's own bookid is used when the catalogue knows the event's id under either
            // column; otherwise the raw id from the event is passed.
            String realBookId = (book == null) ? event.bookId : book.bookid;
            StringBuilder sb = new StringBuilder();
            sb.append(CommonUtils.getBaseUrl(this));
            sb.append("/diary/feedback?type=");
            sb.append(event.type);
            sb.append("&bookid=");
            sb.append(realBookId);
            sb.append("&online=");
            sb.append(event.online);
            // The page parameter is appended only when present.
            if (!TextUtils.isEmpty(event.page)) {
                sb.append("&page=");
                sb.append(event.page);
            }
            openView(sb.toString());
        } else if (event.eventType == 1) {
            ReadRecorder.recordSdk(this, event.bookread);
        } else if (event.eventType == 5) {
            ReadRecorder.recordSdk(this, event.evaluation);
        } else if (event.eventType == 2) {
            // Unlike the ORDER_PAY broadcast, this uses the book's real sdk_id and the event's
            // type.
            BookList.Item book = queryBook(this, event.bookId);
            if (book != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("command", "evaluationend");
                map.put("bookid", book.bookid);
                map.put("sdkid", book.sdk_id);
                map.put("type", event.type);
                EventBus.getDefault().post(new MessageEvent("", new Gson().toJson(map), "evaluationend"));
            }
        } else if (event.eventType == 3) {
            // Without an image file, the wxshare link and titles from the event are shared. With
            // one, a score share is built, and that needs a logged-in user for the userid
            // parameter.
            if (TextUtils.isEmpty(event.imgFilePath)) {
                showShare(false, null, event.wxshare.imgurl, event.wxshare.doclink, event.wxshare.grouptitile,
                        event.wxshare.friendtitile, event.wxshare.groupcontent, null);
            } else {
                if (CommonUtils.isLogin(this)) {
                    String imgUrl = "http://r.books.example/static/logo.png";
                    String url = CommonUtils.getBaseUrl(this) + "/v/push/d/jct3content/003802?score=" + event.score + "&userid=" + CommonUtils.getUserId(this);
                    String content = "我在书童APP3.0的跟读评测中得了" + event.score + "分，跟我一起来PK吧！";
                    showShare(false, new File(event.imgFilePath), imgUrl, url, "书童跟读评测", content, content, null);
                } else{
                    login();
                }
            }
        } else if (event.eventType == 4) {
            // Inserting the catalogue entry into the local table puts the book on the shelf at the
            // next load. Insert errors are only logged.
            BookList.Item book = queryBook(this, event.bookId);
            if (book != null) {
                ContentValues values = toContentValues(book);
                try {
                    getContentResolver().insert(BookTable.CONTENT_URI, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Searches the full catalogue table, not the shelf table, and matches either bookid or
     * publish_bookid, returning the first row. It returns null when nothing matches or the query
     * throws. The cursor is closed in finally on every path.
     */
    public static BookList.Item queryBook(Context ctx, String bookId) {
        BookList.Item book = null;
        Cursor cursor = null;
        try {
            cursor = ctx.getContentResolver().query(AllBookTable.CONTENT_URI,
                    null,
                    "bookid=? OR publish_bookid=?",
                    new String[]{bookId, bookId},
                    null);
            if (cursor != null && cursor.moveToFirst()){
                book = fromCursor(cursor);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return book;
    }

    /**
     * BookSdk books prefer the cover inside their downloaded package, looked up under each book's
     * SDK key. Flippedjxb books, and any package without a cover file, fall back to the icon URL
     * through displayImage.
     */
    private void displayBookImage(ImageView imageView, BookList.Item item){
        File imageFile = null;
        if (isJalrorixBook(item.sdk_id)){
            imageFile = BookSdk.getInstance().getImageFile(item.bookid);
        } else if (isRenjiaoBook(item.sdk_id)){
            imageFile = BookSdk.getInstance().getImageFile(item.publish_bookid);
        }
        if (imageFile != null && imageFile.exists()) {
            Logger2.debug(TAG, "image from zip: " + imageFile);
            Glide.with(this)
                    .load(imageFile)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.book_default_bg)
                    .error(R.drawable.book_default_bg)
                    .into(imageView);
        } else {
            displayImage(this, imageView, item.icon, R.drawable.book_default_bg);
        }
    }

    /**
     * Static so other AbsActivity screens can start downloads. When addDb is true the book row is
     * inserted first; an insert failure is only logged and the download still goes ahead. toast
     * only controls the informational toasts on the BookSdk paths, while the Flippedjxb state
     * toasts always show.
     */
    public static void doDownloadBook(final AbsActivity  activity, boolean addDb, final boolean toast, final BookList.Item item) {
        if (addDb) {
            try {
                ContentValues values = toContentValues(item);
                activity.getContentResolver().insert(BookTable.CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isJalrorixBook(item.sdk_id)) {
            // Status 1 means queued and 2 downloaded, and both stop here. Any other status
            // requests an access token and starts the download.
            int status = BookSdk.getInstance().getBookStatus(item.bookid);
            if (status == 1){
                if(toast) {
                    activity.toast("这本书已在下载队列");
                }
            } else if (status == 2){
                if(toast) {
                    activity.toast("这本书已下载");
                }
            } else {
                Logger2.info(TAG, "download start, request access token: " + item.bookid);
                ArrayList<String> bookids = new ArrayList<>();
                bookids.add(item.bookid);
                // The token is requested for bookid on every path, even where the SDK download key
                // is publish_bookid.
                AuthUtil.requestAccessToken(activity, bookids, null);
                Logger2.debug("start download: " + item.bookid);
                BookSdk.getInstance().startDownload(item.bookid, item.downloadurl, item.bookname);
                if(toast){
                    activity.toast(item.bookname+"开始下载");
                }
            }
        } else if(isRenjiaoBook(item.sdk_id)){
            int status = BookSdk.getInstance().getBookStatus(item.publish_bookid);
            if (status == 1){
                if(toast) {
                    activity.toast("这本书已在下载队列");
                }
            } else if (status == 2){
                if(toast) {
                    activity.toast("这本书已下载");
                }
            } else {
                Logger2.info(TAG, "download start, request access token: " + item.bookid);
                ArrayList<String> bookids = new ArrayList<>();
                bookids.add(item.bookid);
                AuthUtil.requestAccessToken(activity, bookids, null);
                // For these books the start toast waits for the SDK's onStart callback instead of
                // being shown immediately.
                BookSdk.getInstance().startDownload(item.publish_bookid, new BookSdk.DownloadCallback() {
                    @Override
                    public void onStart() {
                        if(toast){
                            activity.toast(item.bookname+"开始下载");
                        }
                    }
                });
            }
        }else if(isWaiyanBook(item.sdk_id)){
            // Login is required before anything changes; an unauthenticated user gets the login
            // flow and nothing else.
            if (!CommonUtils.isLogin(activity)) {
                activity.login();
                return;
            }
            FileState state = Flippedjxb.getBookState(activity,item.publish_bookid);
            if (state == FileState.UNZIPSUCCESS) {
                activity.toast("这本书已下载");
            }else if (state == FileState.DOWNLOADLOADING) {
                activity.toast("这本书已在下载队列");
            }else if (state == FileState.UNZIPLOADING) {
                activity.toast("正在解压中");
            }else {
                if(toast){
                    activity.toast(item.bookname+"开始下载");
                }
                // Any BookSdk copy stored under bookid is removed before the Flippedjxb download
                // starts.
                BookSdk.getInstance().removeBook(item.bookid);
                Flippedjxb.setUserID(PrefUtils.getString(activity,"user_phone",""));
                final FlippedjxbFile flippedjxbFile = new FlippedjxbFile(item.publish_bookid);
                // The waiting state is posted at once, so the tile shows progress before the first
                // SDK callback arrives.
                DownloadStateEvent stateEvent = new DownloadStateEvent(0);
                stateEvent.bookId = item.bookid;
                EventBus.getDefault().post(stateEvent);
                Logger2.info(TAG, "download start, request access token: " + item.bookid);
                ArrayList<String> bookids = new ArrayList<>();
                bookids.add(item.bookid);
                AuthUtil.requestAccessToken(activity, bookids, null);
                // The listener turns each SDK callback into a DownloadStateEvent code for the tile
                // and, where it concerns the notification, a DOWNLOAD_NOTIFY broadcast with
                // isWaiyan true, which the receiver maps to the Flippedjxb notification id.
                flippedjxbFile.downloadFile(activity, true, new DownloadSingleFileListener() {
                    @Override
                    public void onDownloadStart() {
                        Logger2.error("jxb---onDownloadStart");
                    }

                    @Override
                    public void onDownloadSuccess() {
                        Logger2.error("jxb---onDownloadSuccess");
                        // downloading=false cancels the notification. The tile is only marked
                        // finished later by onUnzipSuccess.
                        Intent intent = new Intent("jalrorix.action.DOWNLOAD_NOTIFY");
                        intent.putExtra("downloading", false);
                        intent.putExtra("isWaiyan", true);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }

                    @Override
                    public void onError(int i, String s) {
                        Logger2.error("jxb---error:" + i + ", message=" + s);
                        DownloadStateEvent stateEvent = new DownloadStateEvent(5);
                        stateEvent.bookId = item.bookid;
                        EventBus.getDefault().post(stateEvent);
                        Intent intent = new Intent("jalrorix.action.DOWNLOAD_NOTIFY");
                        intent.putExtra("downloading", false);
                        intent.putExtra("isWaiyan", true);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        // Error 303 gets a device-limit message; other codes are shown in brackets
                        // after the name.
                        switch (i){
                            case 303:
                                activity.toast(item.bookname+"下载失败，超出书本对应的设备限制");
                                break;
                            default:
                                activity.toast(item.bookname+"下载失败（"+i+"）");
                                break;
                        }
                        MainService.downloadFinish(activity, "", item.bookid, "0k/s",
                                "0k", "", true);
                    }
                    @Override
                    public void onPause() {
                        Logger2.error("jxb---onPause");
                        DownloadStateEvent stateEvent = new DownloadStateEvent(4);
                        stateEvent.bookId = item.bookid;
                        EventBus.getDefault().post(stateEvent);
                        Intent intent = new Intent("jalrorix.action.DOWNLOAD_NOTIFY");
                        intent.putExtra("downloading", false);
                        intent.putExtra("isWaiyan", true);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                    @Override
                    public void onDownloadProgress(long l, long l1, String s) {
                        // Example: l = 3,000,000 of l1 = 12,000,000 gives 300,000,000 / 12,000,000
                        // = 25. The product is taken in long before the cast, and a total of 0
                        // leaves the percent at 0 instead of dividing by zero.
                        Logger2.error("jxb---onDownloadProgress:" + l + "," + l1 + "," + s);
                        DownloadStateEvent stateEvent = new DownloadStateEvent(1);
                        stateEvent.percent = 0;
                        if (l1!=0){
                            stateEvent.percent = (int) (l*100/l1);
                        }
                        stateEvent.bookId = item.bookid;
                        EventBus.getDefault().post(stateEvent);
                        Intent intent = new Intent("jalrorix.action.DOWNLOAD_NOTIFY");
                        intent.putExtra("downloading", true);
                        intent.putExtra("progress", stateEvent.percent);
                        intent.putExtra("name", item.bookname);
                        intent.putExtra("isWaiyan", true);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }
                    @Override
                    public void onUnzipSuccess() {
                        Logger2.error("jxb---onUnzipSuccess");
                        // State 3 hides the progress and update flag and clears needsUpdate on the
                        // item. The finish report is sent without speed or size.
                        DownloadStateEvent stateEvent = new DownloadStateEvent(3);
                        stateEvent.bookId = item.bookid;
                        EventBus.getDefault().post(stateEvent);
                        activity.toast(item.bookname + "下载完成");
                        MainService.downloadFinish(activity, "", item.bookid, "0k/s",
                                "0k", "", false);
                    }
                    @Override
                    public void onUnzipStart() {
                        Logger2.error("jxb---onUnzipStart");
                    }
                    @Override
                    public void onUnzipProgress() {
                        Logger2.error("jxb---onUnzipProgress");
                        DownloadStateEvent stateEvent = new DownloadStateEvent(2);
                        stateEvent.bookId = item.bookid;
                        EventBus.getDefault().post(stateEvent);
                    }
                    @Override
                    public void onMessage(String s) {
                        Logger2.info("jxb---onMessage:" + s);
                    }
                });
            }
        }
    }

    /**
     * Passes checkLogin false, so Flippedjxb books skip the login branch and open through
     * openBookPage like the others.
     */
    public static void openBookView(AbsActivity activity, BookList.Item bookItem) {
        openBookView(activity, bookItem, false);
    }

    /**
     * tape_click -1 means unset and is derived from clickread: true gives 2, false gives 0. The
     * download parameter is 1 when the book is not yet on the device (BookSdk status not 2, or
     * Flippedjxb not unzipped) and 0 when it is. Only bookname is URI-encoded in the page URL.
     */
    public static void openBookView(AbsActivity activity, BookList.Item bookItem, boolean checkLogin) {
        int downloaded = 0;
        int tapeclick = bookItem.tape_click;
        if (tapeclick==-1) {
            tapeclick = bookItem.clickread ? 2 : 0;
        }
        if (isJalrorixBook(bookItem.sdk_id)) {
            downloaded = (BookSdk.getInstance().getBookStatus(bookItem.bookid) != 2) ? 1 : 0;
        } else if (isRenjiaoBook(bookItem.sdk_id)){
            downloaded = (BookSdk.getInstance().getBookStatus(bookItem.publish_bookid) != 2) ? 1 : 0;
        }else if(isWaiyanBook(bookItem.sdk_id)) {
            Flippedjxb.setUserID(PrefUtils.getString(activity, "user_phone", ""));
            FileState state = Flippedjxb.getBookState(activity, bookItem.publish_bookid);
            downloaded = (state != FileState.UNZIPSUCCESS) ? 1 : 0;
            // An unzipped Flippedjxb book is inserted into the shelf table, so opening it from
            // elsewhere also puts it on the shelf. Insert errors are only logged.
            if(downloaded == 0) {
                try {
                    activity.getContentResolver().insert(BookTable.CONTENT_URI, toContentValues(bookItem));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With checkLogin, a logged-out user gets login. A logged-in user opens the local page
            // only when the book is unzipped and otherwise sees a download-first toast. This
            // branch returns and never reaches openBookPage.
            if (checkLogin) {
                if (!CommonUtils.isLogin(activity)) {
                    activity.login();
                } else {
                    if (downloaded == 0) {
                        CommonUtils.openBookPageLocal(activity,
                                CommonUtils.getBaseUrl(activity) + "/book?bookid=" + bookItem.bookid + "&bookname=" + Uri.encode(bookItem.bookname) + "&tapeclick=" + tapeclick + "&download="
                                        + downloaded + "&modifytime=" + bookItem.modifytime + "&app_limit_version=" + bookItem.app_limit_version + "&ignore_query=yes", bookItem);
                    } else {
                        activity.toast("请下载后打开");
                    }
                }
                return;
            }
        }
        CommonUtils.openBookPage(activity, CommonUtils.getBaseUrl(activity) + "/book?bookid=" + bookItem.bookid + "&bookname=" + Uri.encode(bookItem.bookname) + "&tapeclick=" + tapeclick + "&download="
                + downloaded + "&modifytime=" + bookItem.modifytime + "&app_limit_version=" + bookItem.app_limit_version + "&ignore_query=yes", bookItem);
    }

    /**
     * Hands the book and three mode flags to CheckTokenActivity as intent extras.
     */
    public static void openBook(Context ctx, BookList.Item item, boolean clickRead, boolean experience, boolean evaluation){
        Intent intent = new Intent(ctx, CheckTokenActivity.class);
        intent.putExtra("item", item);
        intent.putExtra("clickRead", clickRead);
        intent.putExtra("experience", experience);
        intent.putExtra("evaluation", evaluation);
        ctx.startActivity(intent);
    }

    /**
     * vdir is left out when empty, so an insert keeps whatever the table supplies for that column.
     * Boolean fields are stored as 1 or 0 in SQLite, which fromCursor reads back with != 0.
     */
    public static ContentValues toContentValues(BookList.Item item){
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(item.vdir)) {
            values.put("vdir", item.vdir);
        }
        values.put("readcount", item.readcount);
        values.put("path", item.path);
        values.put("itemname", item.itemname);
        values.put("subtitle", item.subtitle);
        values.put("grade", item.grade);
        values.put("icon", item.icon);
        values.put("bookid", item.bookid);
        values.put("downloadurl", item.downloadurl);
        values.put("backup", item.backup);
        values.put("catalogueurl", item.catalogueurl);
        values.put("modifytime", item.modifytime);
        values.put("bookname", item.bookname);
        values.put("clickread", item.clickread);
        values.put("updateflag", item.updateflag);
        values.put("hiq", item.hiq);
        values.put("evaluation", item.evaluation);
        values.put("app_limit_version", item.app_limit_version);
        values.put("charge", item.charge);
        values.put("islogin_experience", item.islogin_experience);
        values.put("islogin_download", item.islogin_download);
        values.put("publish_bookid", item.publish_bookid);
        values.put("sdk_id", item.sdk_id);
        values.put("tape_click", item.tape_click);
        return values;
    }

    /**
     * Reverses toContentValues. Every column named here must be in the cursor. Both callers in
     * this class query with a null projection, which returns all columns.
     */
    public static BookList.Item fromCursor(Cursor cursor){
        BookList.Item item = new BookList.Item();
        item.vdir = cursor.getString(cursor.getColumnIndex("vdir"));
        item.readcount = cursor.getInt(cursor.getColumnIndex("readcount"));
        item.path = cursor.getString(cursor.getColumnIndex("path"));
        item.itemname = cursor.getString(cursor.getColumnIndex("itemname"));
        item.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
        item.grade = cursor.getString(cursor.getColumnIndex("grade"));
        item.icon = cursor.getString(cursor.getColumnIndex("icon"));
        item.bookid = cursor.getString(cursor.getColumnIndex("bookid"));
        item.downloadurl = cursor.getString(cursor.getColumnIndex("downloadurl"));
        item.backup = cursor.getString(cursor.getColumnIndex("backup"));
        item.catalogueurl = cursor.getString(cursor.getColumnIndex("catalogueurl"));
        item.modifytime = cursor.getString(cursor.getColumnIndex("modifytime"));
        item.bookname = cursor.getString(cursor.getColumnIndex("bookname"));
        item.clickread = cursor.getInt(cursor.getColumnIndex("clickread")) != 0;
        item.updateflag = cursor.getInt(cursor.getColumnIndex("updateflag")) != 0;
        item.hiq = cursor.getInt(cursor.getColumnIndex("hiq")) != 0;
        item.evaluation = cursor.getInt(cursor.getColumnIndex("evaluation")) != 0;
        item.app_limit_version = cursor.getString(cursor.getColumnIndex("app_limit_version"));
        item.charge = cursor.getInt(cursor.getColumnIndex("charge")) != 0;
        item.islogin_experience = cursor.getInt(cursor.getColumnIndex("islogin_experience")) != 0;
        item.islogin_download = cursor.getInt(cursor.getColumnIndex("islogin_download")) != 0;
        item.publish_bookid = cursor.getString(cursor.getColumnIndex("publish_bookid"));
        item.sdk_id = cursor.getString(cursor.getColumnIndex("sdk_id"));
        item.tape_click = cursor.getInt(cursor.getColumnIndex("tape_click"));
        return item;
    }

    /**
     * Per-tile state. holder is the view holder currently showing this item, or null. sortOrder
     * comes from buildBookItem (100 subscribed, 200 expired, 300 free, 400 not subscribed), and
     * the add tile and demo keep 0.
     */
    static class BookItem implements Comparable {
        public BookList.Item book;
        BookItemViewHolder holder;
        boolean needsUpdate;
        String statusText;
        long localModifiedTime;
        int sortOrder;

        @Override
        public int compareTo(@NonNull Object another) {
            return compareSortOrder((BookItem)another);
        }

        @Override
        public String toString() {
            return "[Item: " + book + "]";
        }

        /**
         * Ascending, so subscribed books (100) come before free ones (300). compareTo casts its
         * argument, so only BookItems may be sorted together.
         */
        public int compareSortOrder(@NonNull BookItem other) {
            return sortOrder > other.sortOrder? 1 : (sortOrder < other.sortOrder? -1 : 0);
        }
    }

    /**
     * Holds one book tile. item and position are set on each bind, and onClick passes the bound
     * item to the owner activity.
     */
    static class BookItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView coverView;
        ImageView deleteView;
        TextView tagView;
        View flagView;
        ProgressView progressView;
        public BookItem item;
        public int position;
        public BookMainActivity owner;
        /**
         * Time of the last accepted click. Clicks within 500 ms of it are dropped. Starting from
         * 0, clicks at 1000, 1300 and 1600 ms are accepted, dropped and accepted (600 > 500),
         * because rejected clicks do not move it.
         */
        long lastClickTime;

        BookItemViewHolder(View itemView, BookMainActivity owner) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.book_title);
            coverView = (ImageView) itemView.findViewById(R.id.book_image);
            deleteView = (ImageView) itemView.findViewById(R.id.book_delete);
            tagView = (TextView) itemView.findViewById(R.id.book_tag_flag);
            // The add tile has no book, so its delete button does nothing even if shown.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.book != null) {
                        BookItemViewHolder.this.owner.showDeleteDialog(item);
                    }
                }
            });
            flagView = itemView.findViewById(R.id.book_flag);
            progressView = (ProgressView) itemView.findViewById(R.id.book_download_progress);
            progressView.setMax(100);
            itemView.setOnClickListener(this);
            // owner is set after the listeners are attached, which is fine because they only read
            // it when clicked.
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime > 500) {
                lastClickTime = clickTime;
                owner.onBookItemClicked(item);
            } else {
                Logger2.warn("click too fast!");
            }
        }
    }

    /**
     * Header row. Edit toggles delete mode unless the demo layout is shown, and the second control
     * opens the network check screen.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView editView;
        private TextView netCheckView;

        HeaderViewHolder(View itemView, final BookMainActivity  activity) {
            super(itemView);
            editView = (TextView) itemView.findViewById(R.id.edit);
            netCheckView = (TextView) itemView.findViewById(R.id.net_check);
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!activity.isDemoShow()) {
                        if (activity.isDeleteMode) {
                            activity.exitDeleteMode();
                        } else {
                            activity.enterDeleteMode();
                        }
                    }
                }
            });
            netCheckView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.netCheck();
                }
            });
        }
    }

    /**
     * Whole banner row is clickable and forwards to onBannerClick.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        BannerViewHolder(View view, final BookMainActivity owner) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.grade_banner_image);
            textView = (TextView) view.findViewById(R.id.grade_banner_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onBannerClick();
                }
            });
        }
    }

    /**
     * The numbers passed must match the cases in onItemClick.
     */
    static class MainItemsViewHolder extends RecyclerView.ViewHolder {
        MainItemsViewHolder(View view, final BookMainActivity owner){
            super(view);
            view.findViewById(R.id.item2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onItemClick(2);
                }
            });
            view.findViewById(R.id.item3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onItemClick(3);
                }
            });
            view.findViewById(R.id.item4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onItemClick(4);
                }
            });
            view.findViewById(R.id.item5).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    owner.onItemClick(5);
                }
            });
        }
    }

    /**
     * Position 0 is the banner, 1 the shortcut row, 2 the header, and 3 onward the books, taken
     * from data at position - 3.
     */
    private class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 0) { // headerBanner
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_banner, parent, false);
                holder = new BannerViewHolder(view, BookMainActivity.this);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_book_main_items, parent, false);
                holder = new MainItemsViewHolder(view, BookMainActivity.this);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_book_download_header, parent, false);
                holder = new HeaderViewHolder(view, BookMainActivity.this);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_book_download_item, parent, false);
                holder = new BookItemViewHolder(view, BookMainActivity.this);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof BannerViewHolder) {
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                if (banner != null && !TextUtils.isEmpty(banner.img)) {
                    // Reads only the file that downloadBanner stored under the same key. Until
                    // that exists the error drawable is shown.
                    File imgFile = FileUtils.getCacheFile(BookMainActivity.this, banner.img);
                    Glide.with(BookMainActivity.this)
                            .load(imgFile)
                            .error(R.drawable.default_banner)
                            .into(bannerViewHolder.imageView);
                } else {
                    bannerViewHolder.imageView.setImageResource(R.drawable.default_banner);
                }
                if (banner != null && !TextUtils.isEmpty(banner.text)) {
                    bannerViewHolder.textView.setText(banner.text);
                    bannerViewHolder.textView.setVisibility(View.VISIBLE);
                } else {
                    bannerViewHolder.textView.setVisibility(View.GONE);
                }
                // For example, a height of 120 at density 3.0 gives 360 px. A height of 0 or less
                // leaves the layout height unchanged.
                if (banner != null && banner.height > 0) {
                    ViewGroup.LayoutParams layoutParams = bannerViewHolder.imageView.getLayoutParams();
                    layoutParams.height = (int) (banner.height * density);
                    bannerViewHolder.imageView.setLayoutParams(layoutParams);
                }
            } else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                if (isDeleteMode) {
                    headerViewHolder.editView.setText("取消编辑");
                } else {
                    headerViewHolder.editView.setText("编辑");
                }
            } else if (holder instanceof BookItemViewHolder) {
                BookItemViewHolder itemHolder = (BookItemViewHolder) holder;
                BookItem item = data.get(position - 3);
                // A recycled holder first unlinks its previous item, so events for that book stop
                // updating a view now showing another. The identity check avoids clearing a link
                // the item already has to a newer holder.
                if (itemHolder.item != null && itemHolder.item.holder == itemHolder){
                    itemHolder.item.holder = null;
                }
                itemHolder.item = item;
                itemHolder.position = position;
                item.holder = itemHolder;
                if (item.book == null) {
                    Glide.with(BookMainActivity.this).load(R.drawable.book_add_bg)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(itemHolder.coverView);
                    itemHolder.titleView.setVisibility(View.GONE);
                    itemHolder.progressView.setVisibility(View.GONE);
                    itemHolder.deleteView.setVisibility(View.GONE);
                    itemHolder.flagView.setVisibility(View.GONE);
                    itemHolder.tagView.setVisibility(View.GONE);
                }else {
                    // Must come before updateDownloadStatus, which hides the delete button again
                    // for books BookSdk reports ready.
                    itemHolder.deleteView.setVisibility(isDeleteMode?View.VISIBLE:View.GONE);
                    updateDownloadStatus(itemHolder, item.book);
                    itemHolder.titleView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(item.book.grade)) {
                        // With a grade, the helper builds the title with a leading space before
                        // the name.
                        CommonUtils.setGradeText(BookMainActivity.this, itemHolder.titleView, " " + item.book.bookname, item.book.grade, themeColor);
                    } else {
                        itemHolder.titleView.setText(item.book.bookname);
                    }

                    itemHolder.flagView.setVisibility(item.needsUpdate ? View.VISIBLE : View.GONE);

                    if (TextUtils.isEmpty(item.statusText)) {
                        itemHolder.tagView.setVisibility(View.GONE);
                    } else {
                        itemHolder.tagView.setVisibility(View.VISIBLE);
                        itemHolder.tagView.setText(item.statusText);
                    }

                    displayBookImage(itemHolder.coverView, item.book);
                }
            }
        }

        /**
         * Labels mirror the click logic. For BookSdk status codes, 2 hides the progress, 1 shows
         * waiting, 3 shows unzipping, and anything else shows paused. A ready book also hides its
         * delete button.
         */
        private void updateDownloadStatus(BookItemViewHolder holder, BookList.Item book){
            if (BookSdk.getInstance().isBookReady(book.bookid)) {
                holder.progressView.setVisibility(View.GONE);
                holder.deleteView.setVisibility(View.GONE);
            } else if(isJalrorixBook(book.sdk_id)) {
                int status = BookSdk.getInstance().getBookStatus(book.bookid);
                if (status == 2) {
                    holder.progressView.setVisibility(View.GONE);
                } else if(status == 1){
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("等待中");
                } else if(status == 3){
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("解压中");
                } else {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("已暂停");
                }
            } else if(isRenjiaoBook(book.sdk_id)) {
                int status = BookSdk.getInstance().getBookStatus(book.publish_bookid);
                if (status == 2) {
                    holder.progressView.setVisibility(View.GONE);
                } else if(status == 1){
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("等待中");
                } else if(status == 3){
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("解压中");
                } else {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("已暂停");
                }
            } else if (isWaiyanBook(book.sdk_id)) {
                // Flippedjxb states other than unzipped, paused and never downloaded, such as
                // downloading, failed or unzipping, show the waiting label.
                Flippedjxb.setUserID(PrefUtils.getString(BookMainActivity.this,"user_phone",""));
                FileState state = Flippedjxb.getBookState(BookMainActivity.this,book.publish_bookid);
                if (state == FileState.UNZIPSUCCESS) {
                    holder.progressView.setVisibility(View.GONE);
                } else if (state == FileState.PAUSEDOWNLOAD) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("已暂停");
                } else if(state == FileState.UNDOWNLOAD) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("未下载");
                } else {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("等待中");
                }
            }
        }

        /**
         * With no loaded books only the banner and shortcut row appear, without the header. A
         * loaded list holds at least the add tile, so an add tile plus 2 books gives 3 + 3 = 6
         * positions.
         */
        @Override
        public int getItemCount() {
            return (data==null || data.isEmpty())? 2 : data.size()+3;
        }

        /**
         * Must stay in step with onCreateViewHolder and the getSpanSize rule in onCreate.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == 1) {
                return 1;
            }
            return (position == 2) ? 2 : 3;
        }
    }

    /**
     * Builds the tile list and banner on a worker thread. The same list object is delivered twice:
     * in onProgressUpdate with cached flags, then in onPostExecute after the network steps have
     * updated needsUpdate and the banner. Both deliveries skip a missing or finishing activity.
     */
    private static class LoadBooksTask extends ProgressTask<BookMainActivity, Void, Void> {
        List<BookItem> items = new ArrayList<>();
        TextImage banner;

        LoadBooksTask(BookMainActivity activity) {
            super(activity);
        }

        /**
         * needsUpdate compares the BookSdk local time with the catalogue modifytime and stays
         * false when the local time is 0. Paid books get a status text and sort rank from the
         * stored purchase records for this user.
         */
        private BookItem buildBookItem(Context ctx, BookList.Item book) {
            BookItem item = new BookItem();
            item.book = book;
            item.localModifiedTime = BookSdk.getInstance().getLocalModifiedTime(book.bookid);
            if (item.localModifiedTime != 0) {
                long remoteModifiedTime = CommonUtils.parseTime(book.modifytime);
                item.needsUpdate = item.localModifiedTime < remoteModifiedTime;
            }
            if (book.charge) {
                long now = System.currentTimeMillis();
                String userId = CommonUtils.getUserId(ctx);
                String tapeJson = PrefUtils.getPurchaseInfo(ctx, book.bookid, "tape", userId);
                String clickJson = PrefUtils.getPurchaseInfo(ctx, book.bookid, "click", userId);
                // No record of either kind means not subscribed (400). Both records invalid at now
                // means expired (200). Either one valid means subscribed (100).
                if (TextUtils.isEmpty(tapeJson) && TextUtils.isEmpty(clickJson)) {
                    item.statusText = "未订购";
                    item.sortOrder = 400;
                } else {
                    boolean tapeExpired = !AuthUtil.isValid(book.bookid, tapeJson, now);
                    boolean clickExpired = !AuthUtil.isValid(book.bookid, clickJson, now);
                    if (tapeExpired && clickExpired) {
                        item.statusText = "已过期";
                        item.sortOrder = 200;
                    } else {
                        item.statusText = "已订购";
                        item.sortOrder = 100;
                    }
                }
            } else {
                item.statusText = "免费";
                item.sortOrder = 300;
            }
            return item;
        }

        @Override
        protected Void doInBackground(BookMainActivity activity, Void... params) {
            Context appContext = activity.getApplicationContext();
            String bannerUrl = CommonUtils.getBaseUrl(appContext) + "/api/app/get_banner?name=click";
            OkHttpClient okHttpClient = activity.getOkHttpClient();

            // The add tile has sortOrder 0, below every book's 100 to 400, so it stays first after
            // sorting.
            items.add(new BookItem()); // "add book" tile

            // load downloaded books
            try {
                Cursor cursor = appContext.getContentResolver().query(BookTable.CONTENT_URI, null, null, null, "bookid ASC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BookList.Item book = fromCursor(cursor);
                        Logger2.info(TAG, "add download book: " + book.bookid);
                        items.add(buildBookItem(appContext, book));
                    }
                    cursor.close();
                    Collections.sort(items);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // get demo book
            if (items.size()==1) {
                BookList.Item demo = BookSdk.getInstance().getDemoBook();
                if (demo != null) {
                    Logger2.info(TAG, "add demo book: " + demo.bookid);
                    BookItem item = new BookItem();
                    item.book = demo;
                    items.add(item);
                }
            }
            // parse cached data
            File cacheFile = FileUtils.getCacheFile(activity, bannerUrl);
            if (cacheFile.exists()) {
                banner = FileUtils.readJson(cacheFile, TextImage.class);
            }
            // Update flags cached by the previous query are applied before any network call. The
            // map is keyed by publish_bookid.
            File renjiaoFile = new File(FileUtils.getCacheDir(appContext), "renjiao_updateinfo");
            if (renjiaoFile.exists()) {
                //noinspection unchecked
                Map<String, Boolean> map = FileUtils.readMap(renjiaoFile);
                if (map != null) {
                    for (BookItem item : items) {
                        if (item.book != null && map.containsKey(item.book.publish_bookid)) {
                            item.needsUpdate = map.get(item.book.publish_bookid);
                        }
                    }
                }
            }

            boolean netcheck = CommonUtils.isNetworkConnected(appContext);
            if (netcheck) {
                long queryTime = PrefUtils.getLong(appContext, "query_time", 0);
                long now = System.currentTimeMillis();
                // Interval is 1 minute in debug mode and 1 hour otherwise. query_time is saved
                // before querying, so a failed query is not retried until the next interval.
                long interval = CommonUtils.isDebugMode(appContext)?60*1000:60*60*1000;
                if (now - queryTime > interval) {
                    PrefUtils.putLong(appContext, "query_time", now);
                    // check book update
                    publishProgress();
                    ArrayList<String> bookIds = new ArrayList<>();
                    for (BookItem item: items) {
                        // Only books using SDK_ID_RENJIAO are sent, keyed by publish_bookid.
                        if (item.book == null || !isRenjiaoBook(item.book.sdk_id)) {
                            continue;
                        }
                        bookIds.add(item.book.publish_bookid);
                    }
                    // A result is written to the cache file and applied to the tiles. A null
                    // result deletes the file so stale flags are not applied next time.
                    HashMap<String, Boolean> map = BookSdk.getInstance().queryNeedsUpdate(bookIds);
                    if (map != null) {
                        String json = new Gson().toJson(map);
                        try {
                            FileUtils.writeText(json, renjiaoFile, "utf-8");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        for (BookItem item: items) {
                            if (item.book!=null && map.containsKey(item.book.publish_bookid)) {
                                item.needsUpdate = map.get(item.book.publish_bookid);
                            }
                        }
                    } else {
                        if (renjiaoFile.exists()) {
                            renjiaoFile.delete();
                        }
                    }
                    // request banner
                    Logger2.debug(TAG, "request: " + bannerUrl);
                    // FORCE_NETWORK bypasses OkHttp's response cache. The JSON is cached and the
                    // image fetched only when it parses into a banner.
                    final Request request = new Request.Builder()
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .url(bannerUrl).build();
                    try {
                        Response response = okHttpClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String str = response.body().string();
                            banner = FileUtils.parseJson(str, TextImage.class);
                            if (banner != null) {
                                Logger2.debug(TAG, "response success, save banner");
                                FileUtils.writeText(str, cacheFile, "utf-8");
                                downloadBanner(appContext, okHttpClient, banner.img);
                            }
                        }
                        // The body is closed on both outcomes to release the connection.
                        if (response.body()!=null) {
                            response.body().close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Stores the image under the cache key that onBindViewHolder reads for banner.img. The url
         * is requested as given, without toFullUrl, and failures are only logged.
         */
        private void downloadBanner(Context context, OkHttpClient okHttpClient, String url) {
            File file = FileUtils.getCacheFile(context, url);
            final Request request = new Request.Builder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .url(url).build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    FileUtils.writeStream(response.body().byteStream(), file);
                }
                if (response.body()!=null) {
                    response.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * First delivery, from publishProgress, carrying the cached flags and banner.
         */
        @Override
        protected void onProgressUpdate(BookMainActivity activity, Void... values) {
            if (activity!=null && !activity.isFinishing()) {
                activity.onLoadFinished(items, banner);
            }
        }

        /**
         * Final delivery after the update query and banner request.
         */
        @Override
        protected void onPostExecute(BookMainActivity activity, Void result) {
            if (activity!=null && !activity.isFinishing()) {
                activity.onLoadFinished(items, banner);
            }
        }
    }
}
