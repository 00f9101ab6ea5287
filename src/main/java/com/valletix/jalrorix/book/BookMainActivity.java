/*
 * Shows a two-tab grid of textbooks and reference books, built from books stored by BookManager
 * and refreshed from the network when the screen resumes. loadBooks rebuilds bookItems and
 * referenceItems in place as flat lists of section headers, an add button and book cards, and
 * BookAdapter shows whichever list listMode selects. refreshFromNetwork merges three list
 * downloads and a token check, saves the results through BookManager, and calls loadBooks again
 * once all of them complete. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy turns download events into item updates that carry a payload, so only the progress
 * area of a card is redrawn. Edit mode lets in-progress books be deleted after a confirmation
 * dialog.
 */
package com.valletix.jalrorix.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.ToolbarActivity;
import com.valletix.jalrorix.ui.CheckNetActivity;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.valletix.jalrorix.utils.TokenUtil;
import com.valletix.jalrorix.view.ProgressView;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;
import com.sevenheaven.segmentcontrol.SegmentControl;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.downloader.DownloadInfo;

/**
 * Screen that owns both book lists, the edit-mode flag and the network refresh; the nested adapter
 * and view holders call back into its private methods.
 */
public class BookMainActivity extends ToolbarActivity {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.net_check)
    TextView netCheckView;
    private BookAdapter adapter;
    /**
     * Toggled only through enterEditMode and exitEditMode; while true, book clicks are ignored,
     * the downloaded badge is hidden and the delete icon appears on books that are in progress.
     */
    private boolean editMode;
    private int listMode;//当前展示的列表，0为课本，1为教辅
    private List<ListItem> bookItems = new ArrayList<>();//课本列表
    private List<ListItem> referenceItems = new ArrayList<>();//教辅列表
    /**
     * Holds the subscription of the latest refreshFromNetwork call so onDestroy can dispose it and
     * stop its callbacks, including the loadBooks call on completion, after the activity is gone.
     */
    private Disposable loadDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "ctype" extra picks the starting tab: only the exact value "referencebook" selects
        // reference books, and any other value or a missing extra selects textbooks.
        String ctype = getIntent().getStringExtra("ctype");
        setContentView(R.layout.activity_book_read_main);
        ButterKnife.bind(this);
        final int spanCount = getResources().getInteger(R.integer.book_span_count);
        GridLayoutManager manager = new SafeGridLayoutManager(this, spanCount);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                if (type == 1) {
                    return 1;
                } else {
                    return spanCount;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        listMode = ctype != null && "referencebook".equals(ctype) ? 1 : 0;
        // The adapter gets the activity's own list object, not a copy, so when loadBooks clears
        // and refills that list the adapter sees the new contents. Both lists stay empty until
        // onResume calls loadBooks.
        adapter = new BookAdapter(listMode == 0 ? bookItems : referenceItems);
        recyclerView.setAdapter(adapter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalrorix.booksdk.action.jxb_event");
        intentFilter.addAction("com.jalrorix.booksdk.action.DOWNLOAD_EVENT");
        // Both actions go to downloadReceiver; the matching unregisterReceiver call is in
        // onDestroy.
        registerReceiver(downloadReceiver, intentFilter);

        // Segment index 0 and 1 map directly onto listMode, matching the order of the two labels,
        // and the initial selection is the listMode chosen from the intent.
        showSegmentControl(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                listMode = index;
                showCurrentList();
            }
        }, listMode, "课本", "教辅");
        showMenuText("编辑", true, editClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds both lists from locally stored books on every resume, so the grid fills before
        // any network result comes back.
        loadBooks();
        // Throttles the network refresh to once per minute: with a stored time of 100000 ms,
        // resuming at 150000 (50000 later) skips it, and resuming at 170001 (70001 later)
        // refreshes. The default of 0 means the first connected resume always refreshes, and the
        // receiver writes 0 here after a finished download to force a refresh on the next resume.
        long lastTime = PrefUtils.getLong(this, "query_time", 0L);
        long curTime = System.currentTimeMillis();
        if (AppUtils.isNetworkConnected(this)) {
            if (curTime - lastTime > 1 * 60 * 1000) {
                // The time is stored before the request starts, so a failed request still blocks
                // another attempt for a minute.
                PrefUtils.putLong(this, "query_time", curTime);
                refreshFromNetwork();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
        // Disposing cancels a refresh that is still running, so its main-thread callbacks do not
        // run after destruction.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    /**
     * Swaps the list the adapter reads and redraws everything; called after a tab change and at
     * the end of every loadBooks.
     */
    private void showCurrentList() {
        List<ListItem> items = listMode == 0 ? bookItems : referenceItems;
        adapter.setItems(items);
    }

    /**
     * Each of the three list requests marks its books and saves them through BookManager, while
     * the fourth checks access tokens; every mapped value is only logged, and the useful effect is
     * the data written to storage.
     */
    private void refreshFromNetwork() {
        String baseUrl = com.valletix.jalrorix.utils.AppUtils.getHttpBaseUrl(this);
        // Books from the order list are flagged isOrdered, which loadBooks uses to place them
        // under the owned sections of either tab.
        Observable<Boolean> obs1 = BookDownloadUtils.loadBookList(this, baseUrl + "/api/app/my_orderbooks").map(new Function<List<BookItem>, Boolean>() {
            @Override
            public Boolean apply(@NonNull List<BookItem> bookItems) throws Exception {
                for (BookItem item : bookItems) {
                    item.isOrdered = true;
                }
                BookManager.getInstance().saveBooks(getApplicationContext(), bookItems);
                return false;
            }
        });
        // isSuggest 1 marks recommended textbooks; loadBooks reads this value for the textbook
        // recommendation section.
        Observable<Boolean> obs2 = BookDownloadUtils.loadBookList(this, baseUrl + "/api/app/book_recom?content_type=schoolbook").map(new Function<List<BookItem>, Boolean>() {
            @Override
            public Boolean apply(@NonNull List<BookItem> bookItems) throws Exception {
                for (BookItem item : bookItems) {
                    item.isSuggest = 1;
                }
                BookManager.getInstance().saveBooks(getApplicationContext(), bookItems);
                return false;
            }
        });
        // isSuggest 2 marks recommended reference books, read by loadBooks for the reference
        // recommendation section.
        Observable<Boolean> obs3 = BookDownloadUtils.loadBookList(this, baseUrl + "/api/app/book_recom?content_type=referencebook").map(new Function<List<BookItem>, Boolean>() {
            @Override
            public Boolean apply(@NonNull List<BookItem> bookItems) throws Exception {
                for (BookItem item : bookItems) {
                    item.isSuggest = 2;
                }
                BookManager.getInstance().saveBooks(getApplicationContext(), bookItems);
                return false;
            }
        });
        // Collects the ids of paid books that are ordered or in progress from whatever is stored
        // when this callable runs, then hands them to TokenUtil for a token check. If the store
        // returns null or nothing qualifies, an empty id list is still passed on.
        Observable<Boolean> obs4 = Observable.fromCallable(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {
                ArrayList<String> bookids = new ArrayList<>();
                List<BookItem> list = BookManager.getInstance().loadAllBooks(BookMainActivity.this);
                if (list != null) {
                    for (BookItem item : list) {
                        if (item.charge && (item.isOrdered || BookDownloadUtils.isInProgress(item))) {
                            bookids.add(item.bookid);
                        }
                    }
                }
                return bookids;
            }
        }).flatMap(new Function<ArrayList<String>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> apply(@NonNull ArrayList<String> bookids) throws Exception {
                return TokenUtil.requestTokenCheck(BookMainActivity.this, bookids);
            }
        });
        // All four streams run on the io scheduler and report on the main thread. The completion
        // action runs only after every stream completes; an error from any one of them ends the
        // merged stream, shows a failure toast and skips the completion reload.
        loadDisposable = obs1.mergeWith(obs2).mergeWith(obs3).mergeWith(obs4).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onResult((Boolean) o);
            }

            public void onResult(Boolean aBoolean) throws Exception {
                Logger2.info("BookMainActivity", "onNext:" + aBoolean);
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onError((Throwable) o);
            }

            public void onError(Throwable e) throws Exception {
                e.printStackTrace();
                toast("网络请求失败");
            }
        }, new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                Logger2.info("BookMainActivity", "onCompleted");
                // Reloads after all saves have finished so the grid reflects the newly stored
                // books and flags.
                loadBooks();
            }
        });
    }

    /**
     * Builds both tabs in one pass over the stored books. Each tab becomes: a header, an add
     * button, owned books sorted by status priority, then an optional recommendation header
     * followed by its books. With one ordered textbook (priority 100) and one free textbook (300),
     * the textbook tab starts [header, add, ordered, free]. Only the list for the current tab is
     * shown at the end.
     */
    private void loadBooks() {
        Logger2.info("BookMainActivity", "loadBooks");
        List<ListItem> items;
        List<ListItem> recommends;
        //我的课本
        items = new ArrayList<>();
        //添加维度
        items.add(new ListItem("我的课本"));
        //添加按钮
        items.add(new ListItem(true));
        List<BookItem> list;
        // When online, every stored book is considered; when offline, only the books
        // loadActiveBooks returns.
        if (AppUtils.isNetworkConnected(this)) {
            list = BookManager.getInstance().loadAllBooks(this);
        } else {
            list = BookManager.getInstance().loadActiveBooks(this);
        }
        recommends = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (BookItem item : list) {
                // A book counts as an owned textbook when its booktype is 0 and it is either
                // ordered or still in progress.
                if (item.booktype == 0) {
                    if (item.isOrdered || BookDownloadUtils.isInProgress(item)) {
                        Logger2.info("BookMainActivity", "load book: " + item.bookid);
                        recommends.add(buildItem(this, item, false));
                    }
                }
            }
            // Sorting uses ListItem priority set by buildItem; Collections.sort is stable, so
            // books with equal priority keep the order the store returned.
            Collections.sort(recommends);
        }
        // Only the textbook tab falls back to the demo book when nothing is owned. The demo item
        // is built directly rather than through buildItem, so it has no status text and the
        // adapter hides its tag.
        if (recommends.isEmpty()) {
            //添加体验课本
            BookItem demoBook = BookManager.getInstance().loadDemoBook(this);
            if (demoBook != null) {
                Logger2.info("BookMainActivity", "load demo book: " + demoBook.bookid);
                items.add(new ListItem(demoBook, false));
            }
        } else {
            items.addAll(recommends);
        }
        //推荐课本
        if (list != null && !list.isEmpty()) {
            // The same list is reused for recommendations, so it is cleared first; the owned items
            // it held were already copied into items.
            recommends.clear();
            for (BookItem item : list) {
                if (item.isSuggest == 1) {
                    // Recommendations leave out books the user already owns and are built with
                    // suggested set to true, which changes how they open and hides their progress
                    // bar.
                    if (!BookDownloadUtils.isOwned(this, item)) {
                        recommends.add(buildItem(this, item, true));
                    }
                }
            }
            Collections.sort(recommends);
        }
        // The recommendation header is added only when at least one recommendation remains.
        if (!recommends.isEmpty()) {
            items.add(new ListItem("为你推荐"));
            items.addAll(recommends);
        }
        // Clears and refills the existing list instead of assigning a new one, because the adapter
        // may be holding this exact list object.
        bookItems.clear();
        bookItems.addAll(items);

        //我的教辅
        items = new ArrayList<>();
        //添加维度
        items.add(new ListItem("我的教辅"));
        //添加按钮
        items.add(new ListItem(false));
        recommends = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (BookItem item : list) {
                // Any booktype other than 0 is treated as a reference book.
                if (item.booktype != 0) {
                    if (item.isOrdered || BookDownloadUtils.isInProgress(item)) {
                        Logger2.info("BookMainActivity", "load reference book: " + item.bookid);
                        recommends.add(buildItem(this, item, false));
                    }
                }
            }
            Collections.sort(recommends);
        }
        // Unlike the textbook tab, there is no demo fallback here, so with no owned reference
        // books the tab shows only its header and add button before any recommendations.
        items.addAll(recommends);
        //推荐教辅
        if (list != null && !list.isEmpty()) {
            recommends.clear();
            for (BookItem item : list) {
                if (item.isSuggest == 2) {
                    if (!BookDownloadUtils.isOwned(this, item)) {
                        recommends.add(buildItem(this, item, true));
                    }
                }
            }
            Collections.sort(recommends);
        }
        if (!recommends.isEmpty()) {
            items.add(new ListItem("为你推荐"));
            items.addAll(recommends);
        }
        referenceItems.clear();
        referenceItems.addAll(items);
        // Pushes whichever list listMode selects into the adapter; the other list is already
        // filled for the next tab switch.
        showCurrentList();
    }

    /**
     * Sets a card's status tag, color and sort priority. Paid books with no stored token get 未订购
     * (400); when both tokens are invalid they get 已过期 (200); when at least one is valid, for
     * example a valid tape token and an invalid click token, they get 已订购 (100). Free books get 免费
     * (300).
     */
    private ListItem buildItem(Context context, BookItem book, boolean suggested) {
        ListItem item = new ListItem(book, suggested);
        // The downloaded flag holds the result of hasUpdate; it controls the badge on the card and
        // is passed to openOrUpdateBook on click.
        item.downloaded = BookDownloadUtils.hasUpdate(book);
        if (book.charge) {
            long now = System.currentTimeMillis();
            String userid = AppUtils.getUserCode(context);
            String tapeToken = null;
            String clickToken = null;
            // When the user code is "0", the token lookup is skipped, both tokens stay null and
            // the book is shown as 未订购.
            if (!"0".equals(userid)) {
                tapeToken = PrefsUtil.getAccessToken(context, book.bookid, "tape", userid);
                clickToken = PrefsUtil.getAccessToken(context, book.bookid, "click", userid);
            }
            if (TextUtils.isEmpty(tapeToken) && TextUtils.isEmpty(clickToken)) {
                item.statusText = "未订购";
                item.statusColor = 0xE6666666;
                item.priority = 400;
            } else {
                boolean tapeExpired = !TokenUtil.isTokenValid(book.bookid, tapeToken, now);
                boolean clickExpired = !TokenUtil.isTokenValid(book.bookid, clickToken, now);
                if (tapeExpired && clickExpired) {
                    item.statusText = "已过期";
                    item.statusColor = 0xE6666666;
                    item.priority = 200;
                } else {
                    item.statusText = "已订购";
                    item.statusColor = 0xE6FE555C;
                    item.priority = 100;
                }
            }
        } else {
            item.statusText = "免费";
            item.statusColor = 0xE600B9FF;
            item.priority = 300;
        }
        return item;
    }

    /**
     * The add button of each tab opens the grade list with a type string matching that tab.
     */
    private void openGradeList(boolean schoolbook) {
        Intent intent = new Intent(this, GradeListActivity.class);
        intent.putExtra("type", schoolbook ? "schoolbook" : "referencebook");
        startActivity(intent);
    }

    /**
     * Sets the visibility of the network-check bar and attaches its click handler each time it is
     * called.
     */
    private void showNetCheck(boolean show) {
        netCheckView.setVisibility(show ? View.VISIBLE : View.GONE);
        netCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNetCheck();
            }
        });
    }

    /**
     * Reads the address the receiver stored on a failed download; a missing or empty value,
     * including the empty string the receiver writes after a finished download, shows a toast and
     * opens nothing.
     */
    private void openNetCheck() {
        String url = PrefUtils.getString(this, "download_error_book", (String) null);
        if (TextUtils.isEmpty(url)) {
            toast("无效的地址");
            return;
        }
        Intent intent = new Intent(this, CheckNetActivity.class);
        intent.putExtra("url", url);
        // The flag is passed as the string "false", not as a boolean extra.
        intent.putExtra("isM3u8", "false");
        startActivity(intent);
    }

    /**
     * The single menu listener switches between the two modes based on the current editMode.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editMode) {
                exitEditMode();
            } else {
                enterEditMode();
            }
        }
    };

    /**
     * The guard makes repeated calls no-ops; a full redraw is needed because edit mode changes the
     * badge and delete icon on every bound card.
     */
    private void enterEditMode() {
        if (editMode) {
            return;
        }
        editMode = true;
        showMenuText("取消编辑", true, editClickListener);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same guard as enterEditMode; onItemClick also calls this before opening the grade list, so
     * it must be safe when edit mode is already off.
     */
    private void exitEditMode() {
        if (!editMode) {
            return;
        }
        editMode = false;
        showMenuText("编辑", true, editClickListener);
        adapter.notifyDataSetChanged();
    }

    /**
     * When deleteBook returns null, nothing happens and no progress dialog is shown. Otherwise the
     * status update to 5 runs on the io thread, and the notification, reload and toasts run on the
     * main thread. The progress dialog is hidden on completion or on error, so a false result
     * shows its toast and is then hidden by the completion action.
     */
    private void delete(final BookItem book) {
        Observable<Boolean> result = BookDownloadUtils.deleteBook(this, book);
        if (result != null) {
            showProgress("正在删除...");
            result.map(new Function<Boolean, Boolean>() {
                @Override
                public Boolean apply(@NonNull Boolean result) throws Exception {
                    if (result) {
                        // Stored status is changed only when the delete reports success, before
                        // the main thread reloads the lists.
                        BookManager.getInstance().updateBookStatus(getApplicationContext(), book, 5);
                    }
                    return result;
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    onDeleted((Boolean) o);
                }

                public void onDeleted(Boolean aBoolean) throws Exception {
                    if (aBoolean) {
                        // The status broadcast goes out first, then loadBooks rebuilds both tabs
                        // without the deleted book.
                        BookDownloadUtils.notifyBookStatus(book);
                        loadBooks();
                    } else {
                        toast("删除失败，请重试");
                    }
                }
            }, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    onDeleteError((Throwable) o);
                }

                public void onDeleteError(Throwable e) throws Exception {
                    hideProgress();
                    toast("删除失败");
                }
            }, new io.reactivex.functions.Action() {
                @Override
                public void run() throws Exception {
                    hideProgress();
                }
            });
        }
    }

    /**
     * The book is deleted only if the user confirms; the cancel button has no listener.
     */
    private void confirmDelete(final BookItem book) {
        showDialog("提示", "确定要删除这本书吗？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(book);
            }
        }, "取消", null);
    }


    /**
     * The add button leaves edit mode and opens the grade list for its tab. In edit mode, book
     * clicks do nothing. Otherwise the demo book opens through BookManager, recommended books
     * through openBook2, and owned books through openOrUpdateBook with their downloaded flag.
     */
    private void onItemClick(ListItem item) {
        if (item.type == 1) {
            exitEditMode();
            openGradeList(item.schoolbook);
        } else {
            if (editMode) {
                Logger2.info("delete mode, just return");
                return;
            }
            if (BookManager.getInstance().isDemoBook(item.book.bookid)) {
                BookManager.getInstance().openDemoBook(this);
                return;
            }
            if (item.suggested) {
                BookDownloadUtils.openBook2(this, item.book);
            } else {
                BookDownloadUtils.openOrUpdateBook(this, item.downloaded, item.book);
            }
        }
    }

    /**
     * Searches only the list currently shown and matches either bookid or publish_bookid; headers
     * and the add button are skipped because their book is null. It returns null when the book is
     * not on the visible tab. The bookid argument must be non-null because equals is called on it.
     */
    private ListItem findItem(String bookid) {
        List<ListItem> items = adapter.getItems();
        for (ListItem item : items) {
            if (item.book != null) {
                if (bookid.equals(item.book.bookid) || bookid.equals(item.book.publish_bookid)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * For DOWNLOAD_EVENT, state 4 clears the card's downloaded flag, zeroes query_time so the next
     * resume refreshes, clears the stored failure address and hides the network bar. State 5
     * stores the download address and shows the bar, unless the address contains "archive", in
     * which case the whole event is dropped without redrawing the card. The DownloadInfo is then
     * passed as a change payload to the card.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jalrorix.booksdk.action.DOWNLOAD_EVENT".equals(action)) {
                DownloadInfo info = intent.getParcelableExtra("downloadInfo");
                String bookid = info.id;
                ListItem item = findItem(bookid);
                switch (info.state) {
                    case 4:
                        if (item != null) {
                            item.downloaded = false;
                        }
                        PrefUtils.putLong(BookMainActivity.this, "query_time", 0L);
                        String key = "download_error_book";
                        PrefUtils.putString(BookMainActivity.this, key, "");
                        showNetCheck(false);
                        break;
                    case 5:
                        if (info.url.contains("archive")) {
                            return;
                        }
                        key = "download_error_book";
                        PrefUtils.putString(BookMainActivity.this, key, info.url);
                        showNetCheck(true);
                        break;
                }
                int pos = adapter.getItems().indexOf(item);
                adapter.notifyItemChanged(pos, info);
            } else if ("com.jalrorix.booksdk.action.jxb_event".equals(action)) {
                String bookid = intent.getStringExtra("bookid");
                ListItem item = findItem(bookid);
                if (item == null) {
                    return;
                }
                int pos = adapter.getItems().indexOf(item);
                adapter.notifyItemChanged(pos, intent);
            }
        }
    };

    /**
     * A local title image is tried for books whose sdk id is empty (keyed by bookid) or passes
     * isRenjiaoSdk (keyed by publish_bookid); other books, or a missing file, fall back to the
     * icon URL.
     */
    private void loadCover(final ImageView imageView, final BookItem book) {
        File file = null;
        if (BookDownloadUtils.isEmptySdkId(book.sdk_id) || BookDownloadUtils.isRenjiaoSdk(book.sdk_id)) {
            String bookid = BookDownloadUtils.isEmptySdkId(book.sdk_id) ? book.bookid : book.publish_bookid;
            file = BookManager.getInstance().getTitleImageFile(bookid);
        }
        if (file != null && file.exists()) {
            Logger2.warn("BookMainActivity", "image from zip: " + file);
            // The local file bypasses both the memory and disk caches, so each bind reads the file
            // as it currently is; the remote icon below skips only the memory cache.
            com.bumptech.glide.Glide.with(this).load(file).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.book_default_bg).error(R.drawable.book_default_bg)).into(imageView);
        } else {
            Logger2.warn("BookMainActivity", "image from url: " + book.icon);
            com.bumptech.glide.Glide.with(this).load(AppUtils.formatUrl(book.icon)).apply(new RequestOptions().skipMemoryCache(true).placeholder(R.drawable.book_default_bg).error(R.drawable.book_default_bg)).into(imageView);
        }
    }

    /**
     * Used for both book cards and the add button; the item field is reassigned on every full
     * bind, so the click always reports the item currently shown.
     */
    private static class BookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        ImageView coverView;
        ImageView deleteView;
        TextView tagView;
        View flagView;
        ProgressView progressView;

        public ListItem item;
        long lastClickTime;
        public BookMainActivity activity;

        BookViewHolder(View view, BookMainActivity activity) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.book_title);
            coverView = (ImageView) view.findViewById(R.id.book_image);
            deleteView = (ImageView) view.findViewById(R.id.book_delete);
            tagView = (TextView) view.findViewById(R.id.book_tag_flag);
            flagView = view.findViewById(R.id.book_flag);
            progressView = (ProgressView) view.findViewById(R.id.book_download_progress);
            // A maximum of 100 makes progress values percentages, matching the 100 used for the
            // unzip state.
            progressView.setMax(100);

            view.setOnClickListener(this);
            this.activity = activity;
        }

        /**
         * Ignores clicks within 500 ms of the last accepted click: clicks at 1000 and 1300 ms
         * accept only the first, and a click at 1600 is accepted because the time is updated only
         * on accepted clicks.
         */
        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            if (now - lastClickTime > 500) {
                activity.onItemClick(item);
                lastClickTime = now;
            } else {
                Logger2.debug("click too fast!");
            }
        }
    }

    /**
     * Holder for header rows (view type 0); only nameView is set during binding.
     */
    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        View dividerView;

        SectionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.section_name);
            dividerView = itemView.findViewById(R.id.section_divider);
        }
    }

    /**
     * One type for all three row kinds, told apart by type and by which constructor set the
     * fields. Only book rows have a book, and only rows from buildItem have status text and
     * priority.
     */
    private static class ListItem implements Comparable {
        int type;//0维度，1为添加按钮，3为书本
        String sectionTitle;
        BookItem book;
        boolean downloaded;
        boolean suggested;//是否是推荐类型
        boolean schoolbook;//教辅或者课本
        String statusText;
        int statusColor;
        int priority;//状态的排序，越小越靠前

        ListItem(String title) {
            this.type = 0;
            sectionTitle = title;
        }

        /**
         * true builds the textbook tab's add button and false the reference tab's; onItemClick
         * passes this value on to openGradeList.
         */
        ListItem(boolean schoolbook) {
            this.type = 1;
            this.schoolbook = schoolbook;
        }

        ListItem(BookItem book, boolean suggested) {
            this.type = 3;
            this.book = book;
            this.suggested = suggested;
        }

        /**
         * The cast means a ListItem can only be compared with another ListItem.
         */
        @Override
        public int compareTo(@android.support.annotation.NonNull Object o) {
            ListItem item = (ListItem) o;
            return compareByPriority(item);
        }

        /**
         * Lower priority sorts first, so 已订购 (100) comes before 已过期 (200), 免费 (300) and 未订购 (400).
         * Equal priorities give 0.
         */
        public int compareByPriority(@android.support.annotation.NonNull ListItem item) {
            if (priority > item.priority) {
                return 1;
            } else if (priority < item.priority) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Reads a list owned by the activity; all rows except headers share view type 1 and
     * BookViewHolder.
     */
    private class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ListItem> items;

        BookAdapter(List<ListItem> list) {
            this.items = list;
        }

        /**
         * Replaces the list reference and redraws every row; used for tab switches and after each
         * rebuild.
         */
        public void setItems(List<ListItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public List<ListItem> getItems() {
            return items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_book_download_header, parent, false);
                return new SectionViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_book_download_item, parent, false);
                return new BookViewHolder(view, BookMainActivity.this);
            }
        }

        /**
         * An empty payload list means a full bind. Otherwise only the last payload is used,
         * because RecyclerView may merge several pending changes for one position into a single
         * bind, so earlier payloads are skipped. Header rows ignore payloads.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                if (holder instanceof BookViewHolder) {
                    Object extras = payloads.get(payloads.size() - 1);
                    ListItem item = items.get(position);
                    if (extras instanceof DownloadInfo) {
                        updateProgressFromInfo((BookViewHolder) holder, item, (DownloadInfo) extras);
                    } else if (extras instanceof Intent) {
                        updateProgressFromIntent((BookViewHolder) holder, item, (Intent) extras);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ListItem item = items.get(position);
            if (holder instanceof SectionViewHolder) {
                SectionViewHolder sectionHolder = (SectionViewHolder) holder;

                sectionHolder.nameView.setText(item.sectionTitle);
            } else if (holder instanceof BookViewHolder) {
                final BookViewHolder bookHolder = (BookViewHolder) holder;
                bookHolder.item = item;
                // The add button hides every overlay; the title is INVISIBLE rather than GONE, so
                // it keeps its space in the cell.
                if (item.type == 1) {
                    //添加按钮
                    com.bumptech.glide.Glide.with(BookMainActivity.this).load(R.drawable.book_add_bg).into(bookHolder.coverView);
                    bookHolder.titleView.setVisibility(View.INVISIBLE);
                    bookHolder.progressView.setVisibility(View.GONE);
                    bookHolder.deleteView.setVisibility(View.GONE);
                    bookHolder.flagView.setVisibility(View.GONE);
                    bookHolder.tagView.setVisibility(View.GONE);
                } else {
                    bookHolder.titleView.setVisibility(View.VISIBLE);
                    // When a grade is present, it is shown as a tag in front of the title in the
                    // theme color; the leading space separates the tag from the name.
                    if (!TextUtils.isEmpty(item.book.grade)) {
                        com.valletix.jalrorix.utils.AppUtils.setTitleWithTag(BookMainActivity.this, bookHolder.titleView, " " + item.book.bookname, item.book.grade, themeColor);
                    } else {
                        bookHolder.titleView.setText(item.book.bookname);
                    }
                    // The badge appears only outside edit mode, for owned books whose downloaded
                    // flag is set.
                    bookHolder.flagView.setVisibility(!editMode && item.downloaded && !item.suggested ? View.VISIBLE : View.GONE);
                    if (TextUtils.isEmpty(item.statusText)) {
                        bookHolder.tagView.setVisibility(View.GONE);
                    } else {
                        bookHolder.tagView.setVisibility(View.VISIBLE);
                        bookHolder.tagView.setText(item.statusText);
                        // The tag background is tinted with the status color that buildItem chose.
                        ViewCompat.setBackgroundTintList(bookHolder.tagView, ColorStateList.valueOf(item.statusColor));
                    }
                    loadCover(bookHolder.coverView, item.book);
                    // Progress and the delete icon apply only to owned, non-demo books;
                    // recommended and demo cards always hide both.
                    if (!item.suggested && !BookManager.getInstance().isDemoBook(item.book.bookid)) {
                        updateStatus(bookHolder, item.book);
                    } else {
                        bookHolder.progressView.setVisibility(View.GONE);
                        bookHolder.deleteView.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * States come from the jxb_event "state" extra: 0 waiting, 1 percent progress, 3 unzipping
         * at 100, 4 hides the badge and bar and clears downloaded, 5 paused, 6 failed. A missing
         * extra gives -1, which matches no case and leaves the card unchanged.
         */
        private void updateProgressFromIntent(BookViewHolder holder, ListItem item, Intent intent) {
            switch (intent.getIntExtra("state", -1)) {
                case 0:
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(0);
                    holder.progressView.setText("等待中");
                    break;
                case 1:
                    int percent = intent.getIntExtra("percent", 0);
                    holder.progressView.setVisibility(View.VISIBLE);
                    if (!holder.progressView.isShown()) {
                        holder.progressView.setVisibility(View.VISIBLE);
                    }
                    holder.progressView.setProgress(percent);
                    break;
                case 3:
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(100);
                    holder.progressView.setText("解压中");
                    break;
                case 4://下载完成
                    holder.flagView.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    item.downloaded = false;
                    break;
                case 5:
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(0);
                    holder.progressView.setText("已暂停");
                    break;
                case 6:
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(0);
                    holder.progressView.setText("下载失败");
                    break;

            }
        }

        /**
         * DownloadInfo states use a different numbering from the intent extras: 0 paused, 1
         * waiting, 2 progress, 3 unzipping, 4 hides the bar and badge, 5 failed. State 4 does not
         * touch item.downloaded here because the receiver already cleared it.
         */
        private void updateProgressFromInfo(BookViewHolder holder, ListItem item, DownloadInfo info) {
            switch (info.state) {
                case 0:
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setProgress(0);
                    holder.progressView.setText("已暂停");
                    break;
                case 1:
                    holder.progressView.setProgress(0);
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("等待中");
                    break;
                case 2:
                    holder.progressView.setVisibility(View.VISIBLE);
                    if (!holder.progressView.isShown()) {
                        holder.progressView.setVisibility(View.VISIBLE);
                    }
                    holder.progressView.setProgress(info.progress);
                    break;
                case 3:
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("解压中");
                    break;
                case 4:
                    holder.flagView.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    break;
                case 5:
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.progressView.setText("下载失败");
                    break;
            }
        }

        /**
         * Sets the bar from stored book.status: 1 hides it, 2 shows waiting, unzipping or
         * downloading depending on the sdk type, 3 paused, 4 failed, and any other value shows
         * 未下载. The delete icon is visible only in edit mode for books that are in progress, though
         * its listener is attached on every bind.
         */
        private void updateStatus(BookViewHolder holder, final BookItem book) {
            holder.progressView.setProgress(0);
            holder.deleteView.setVisibility(editMode && BookDownloadUtils.isInProgress(book) ? View.VISIBLE : View.GONE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(book);
                }
            });
            if (book.status == 1) {
                holder.progressView.setVisibility(View.GONE);//已下载
            } else if (book.status == 2) {
                // Books that pass isWaiyanSdk take their in-progress state from the FileState of
                // their publish_bookid; any state other than waiting or unzipping shows
                // downloading.
                if (BookDownloadUtils.isWaiyanSdk(book.sdk_id)) {
                    FileState state = BookDownloadUtils.getFileState(BookMainActivity.this, book.publish_bookid);
                    if (state == FileState.WAITINGDOWNLOAD) {
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setText("等待中");
                    } else if (state == FileState.UNZIPLOADING) {
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setText("解压中");
                    } else {
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.progressView.setText("下载中");
                    }
                } else {
                    // This state comes from getLocalStatus: 5 shows waiting, 3 shows unzipping,
                    // and anything else shows downloading.
                    int downloadState = BookDownloadUtils.getLocalStatus(book);
                    if (downloadState == 5) {
                        holder.progressView.setText("等待中");
                        holder.progressView.setVisibility(View.VISIBLE);
                    } else if (downloadState == 3) {
                        holder.progressView.setText("解压中");
                        holder.progressView.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressView.setText("下载中");
                        holder.progressView.setVisibility(View.VISIBLE);
                    }

                }
            } else if (book.status == 3) {
                holder.progressView.setText("已暂停");
                holder.progressView.setVisibility(View.VISIBLE);
            } else if (book.status == 4) {
                holder.progressView.setText("下载失败");
                holder.progressView.setVisibility(View.VISIBLE);
            } else {
                holder.progressView.setText("未下载");
                holder.progressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            ListItem item = items.get(position);
            // Types 1 and 3 both map to view type 1, so the add button and books share a layout
            // and a holder; the span lookup in onCreate relies on this mapping.
            return item.type == 0 ? 0 : 1;
        }
    }

    /**
     * 捕获onLayoutChildren中抛出的IndexOutOfBoundsException
     */
    private static class SafeGridLayoutManager extends GridLayoutManager {
        SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        /**
         * An IndexOutOfBoundsException during layout is caught and logged, so the rest of that
         * layout pass is skipped instead of ending the app.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
