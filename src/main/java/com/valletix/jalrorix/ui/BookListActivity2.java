/*
 * Shows the book list for the grade stored in preferences as a sectioned staggered grid, in one of
 * two modes chosen by the launching intent. In browse mode a tap opens the book. In filter mode
 * taps toggle selection, and a bottom bar either downloads the chosen books and finishes with
 * RESULT_OK or cancels with RESULT_CANCELED. LoadBookTask first parses and publishes the cached
 * JSON. It then fetches the list from the network, replaces the items, rewrites the cache and
 * syncs every book into the content provider. Results reach the UI through onBookListLoaded, which
 * refills the list shared with the adapter.
 */
package com.valletix.jalrorix.ui;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.common.app.AbsActivity;
import com.jalrorix.util.ActivityTask;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.provider.ProviderContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.jalrorix.util.Logger2;
import jalrorix.booksdk.bean.BookList;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 书籍列表
 */
public class BookListActivity2 extends AbsActivity {
    /**
     * Boolean extra; true switches to select-and-download mode.
     */
    public static final String ARG_FILTER_MODE = "filter_mode";
    /**
     * String-list extra of book ids to leave out of the list; when absent it is null and nothing
     * is left out.
     */
    public static final String ARG_BOOK_IDS = "book_ids";
    private static final String TAG = "BookListActivity";

    /**
     * Time of the last accepted tap, used for the 500 ms debounce in onBookClick; it starts at 0,
     * so the first tap passes.
     */
    long clickTime;
    private String gradeName, vdir, sectionName;
    private boolean isFilterMode;
    private ArrayList<String> filteredBookIds;
    /**
     * Ids picked in filter mode; cleared on every load, so a selection never refers to a list that
     * has been replaced.
     */
    private ArrayList<String> selectedBookIds = new ArrayList<>();
    private BookAdapter mAdapter;
    private LoadBookTask loadBookTask;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private ArrayList<BookItem> data = new ArrayList<>();
    private ProgressBar mProgressBar;
    /**
     * Set only in filter mode, when the button bar is inflated; updateDownloadBtn is reached only
     * in that mode.
     */
    private TextView mDownloadBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gradeName = PrefUtils.getString(this, "selected_grade_name", "");
        vdir = PrefUtils.getString(this, "selected_vdir", "");
        sectionName = PrefUtils.getString(this, "selected_publisher", "");
        Intent intent = getIntent();
        isFilterMode = intent.getBooleanExtra(ARG_FILTER_MODE, false);
        filteredBookIds = intent.getStringArrayListExtra(ARG_BOOK_IDS);
        if (isFilterMode) {
            setTitle("选择下载");
            getSupportActionBar().setSubtitle(gradeName);
        } else {
            setTitle("在线点读");
            getSupportActionBar().setSubtitle(gradeName);
            // Browse mode needs a selected grade. Without one it sends the user to pick a grade
            // and returns before setContentView, so no views are built and nothing loads. Filter
            // mode skips this check.
            if (TextUtils.isEmpty(vdir) || TextUtils.isEmpty(gradeName)) {
                Intent toIntent = new Intent(this, GradeListActivity.class);
                startActivity(toIntent);
                finish();
                return;
            }
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
        LinearLayout actionView = new LinearLayout(this);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        // The custom view sits at the end of the action bar, centred vertically, and holds the
        // all-books link.
        getSupportActionBar().setCustomView(actionView, lp);
        TextView allBooks = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_booklist_menu, actionView, false);
        allBooks.setText("全部书籍");
        actionView.addView(allBooks);
        allBooks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BookListActivity2.this, GradeListActivity.class));
            }
        });

        setContentView(R.layout.activity_book_list2);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        int spanCount = getResources().getInteger(R.integer.book_span_count);
        // The column count comes from a resource, so it can differ by screen configuration.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new BookAdapter(data);
        recyclerView.setAdapter(mAdapter);

        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        View feedback = findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openView(CommonUtils.getBaseUrl(BookListActivity2.this) + "/diary/feedback?type=tapelist&class=" + vdir);
            }
        });
        if (isFilterMode) {
            feedback.setVisibility(View.GONE);
            ViewStub viewStub = (ViewStub) findViewById(R.id.button_bar);
            // The stub is inflated only in filter mode, so btn1 and btn2 exist only then.
            View view = viewStub.inflate();

            mDownloadBtn = (TextView) view.findViewById(R.id.btn1);
            mDownloadBtn.setEnabled(false);
            // The button starts disabled with a count of 0 until something is selected.
            mDownloadBtn.setText(getString(R.string.download_btn_number, 0));
            mDownloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doneFilter();
                }
            });
            view.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelFilter();
                }
            });
        }
        loadBookList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this instance: the grade preferences are read again and the list is
        // reloaded, while the mode and the excluded ids stay those of the first intent.
        gradeName = PrefUtils.getString(this, "selected_grade_name", "");
        vdir = PrefUtils.getString(this, "selected_vdir", "");
        sectionName = PrefUtils.getString(this, "selected_publisher", "");
        if (isFilterMode) {
            getSupportActionBar().setSubtitle(gradeName);
        } else {
            getSupportActionBar().setSubtitle(gradeName);
        }
        loadBookList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadBookTask != null) {
            // Cancelling makes the task's callbacks see isCancelled and skip touching this
            // activity.
            loadBookTask.cancel(true);
        }
    }

    private void loadBookList() {
        Logger2.i(TAG, "loadBookList");
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // Only the newest task delivers results; a stale task is cancelled and its callbacks
        // return early.
        if (loadBookTask != null) {
            loadBookTask.cancel(true);
        }
        loadBookTask = new LoadBookTask(this);
        // Runs on the thread pool instead of the default serial executor, so it is not queued
        // behind other AsyncTasks.
        loadBookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the UI thread at most twice per load. The first call, with cache=true, comes after
     * the cached list is read and only when the network is reachable. The second, with
     * cache=false, comes when the task ends.
     */
    private void onBookListLoaded(ArrayList<BookItem> items, boolean cache) {
        Logger2.i(TAG, "onBookListLoaded");
        if (isFilterMode) {
            selectedBookIds.clear();
            updateDownloadBtn();
        }
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // An empty cached result keeps the spinner up because the network result is still coming.
        // For example, with no cache file items is null and the bar stays visible until the final
        // call. The final call always hides it, even when the list is empty.
        if (cache && (items == null || items.isEmpty())) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    //下载已选择教材
    private void doneFilter() {
        // Header entries have a null t and are skipped; books download in list order.
        for (BookItem item : data) {
            if (item.t != null && selectedBookIds.contains(item.t.bookid)) {
                BookMainActivity.doDownloadBook(this, true, false, item.t);
            }
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void cancelFilter() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void onSelectedChanged(BookList.Item book, int position) {
        // For books this check flags, a user who is not logged in is sent to login and the
        // selection is left unchanged.
        if (!CommonUtils.isLoggedIn(this)
                && BookMainActivity.isWaiyanBook(book.sdk_id)) {
            login();
            return;
        }
        // Toggle: tapping a selected book again removes it.
        if (selectedBookIds.contains(book.bookid)) {
            selectedBookIds.remove(book.bookid);
        } else {
            selectedBookIds.add(book.bookid);
        }
        updateDownloadBtn();
        // Only the tapped row is rebound, which refreshes its checkbox.
        mAdapter.notifyItemChanged(position);
    }

    private void updateDownloadBtn() {
        // Enabled only while at least one book is chosen; the label is formatted with the count,
        // e.g. 3 for three picks.
        mDownloadBtn.setEnabled(!selectedBookIds.isEmpty());
        mDownloadBtn.setText(getString(R.string.download_btn_number, selectedBookIds.size()));
    }

    private void onBookClick(BookList.Item book, int position) {
        long currentTime = System.currentTimeMillis();
        // Example: taps at 1000 ms and 1400 ms are 400 ms apart, so the second is dropped. A tap
        // at 1501 ms is 501 ms after the last accepted one, so it passes and becomes the new
        // clickTime.
        if (currentTime - clickTime <= 500) {
            Logger2.w("click too fast");
            return;
        }
        clickTime = currentTime;
        if (isFilterMode) {
            onSelectedChanged(book, position);
        } else {
            BookMainActivity.openBookView(this, book);
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; each callback gets the activity
     * as a parameter and checks it for null.
     */
    private static class LoadBookTask extends ActivityTask<BookListActivity2, Void, Void, Void> {
        /**
         * Written by addSections on the background thread and read by the callbacks on the UI
         * thread, hence volatile. It stays null until a list with sections has been parsed.
         */
        private volatile ArrayList<BookItem> items;

        public LoadBookTask(BookListActivity2 activity) {
            super(activity);
        }

        @Override
        protected Void doInBackground(BookListActivity2 activity, Void... params) {
            // Activity fields are read once here, and the rest of the work uses these local
            // copies.
            Context appContext = activity.getApplicationContext();
            OkHttpClient okHttpClient = activity.getOkHttpClient();
            String vdir = activity.vdir;
            String sectionName = activity.sectionName;
            String url = CommonUtils.getBaseUrl(appContext) + "/api/app/tape/bookList?vdir=" + vdir;
            // The cache file is derived from the request URL.
            File cacheFile = FileUtils.getCacheFile(activity, url);
            ArrayList<String> filterBookIds = activity.filteredBookIds;
            if (cacheFile.exists()) {
                Logger2.d(TAG, "read cached book list");
                BookList cachedList = FileUtils.readJson(cacheFile, BookList.class);
                if (cachedList != null) {
                    addSections(cachedList, filterBookIds, sectionName);
                }
            }
            if (CommonUtils.isNetworkAvailable(appContext)) {
                // Publishing before the request lets the cached list show while the network call
                // runs. Without network nothing is published and only onPostExecute reports.
                publishProgress();
                Logger2.d(TAG, "request: " + url);
                // FORCE_NETWORK bypasses OkHttp's HTTP cache; offline data comes from the file
                // cache instead.
                Request request = new Request.Builder().cacheControl(CacheControl.FORCE_NETWORK).url(url).build();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String bodyStr = response.body().string();
                        BookList list = FileUtils.fromJson(bodyStr, BookList.class);
                        if (list != null) {
                            addSections(list, filterBookIds, sectionName);
                            Logger2.d(TAG, "response success, save book list");
                            // The cache is rewritten only after the body parses, so an unparsable
                            // response never replaces the cached copy.
                            FileUtils.writeString(bodyStr, cacheFile, "utf-8");
                            syncBooksToProvider(appContext, list);
                        }
                    }
                    if (response.body() != null) {
                        // The body is closed whether or not the response was successful.
                        response.body().close();
                    }
                } catch (Exception e) {
                    // On a network or parse failure, the items from the cache remain the result.
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Builds a new list and swaps it in whole. When sectionName is set, only sections with
         * that name are kept; an empty name keeps them all. Each kept section adds a header, even
         * with no books, then the books of its first item group only, minus any id in
         * filterBookIds. A list with null sections leaves items as they were.
         */
        private void addSections(BookList cachedList, List<String> filterBookIds, String sectionName) {
            if (cachedList.sections != null) {
                ArrayList<BookItem> items = new ArrayList<>();
                for (BookList.Section section : cachedList.sections) {
                    if (!TextUtils.isEmpty(sectionName) && !sectionName.equals(section.sectionname)) {
                        continue;
                    }
                    items.add(new BookItem(true, section.sectionname));
                    if (section.section != null && !section.section.isEmpty()) {
                        BookList.ItemGroup bookList = section.section.get(0);
                        if (bookList != null && bookList.item != null) {
                            for (BookList.Item item : bookList.item) {
                                if (filterBookIds != null && filterBookIds.contains(item.bookid)) {
                                    continue;
                                }
                                items.add(new BookItem(item));
                            }
                        }
                    }
                }
                this.items = items;
            }
        }

        /**
         * For every book in every group of every section, ignoring the section and exclusion
         * filters used for display, queues two operations. One updates the book-table row with the
         * same bookid, which changes only rows that already exist. The other inserts into
         * all_book, which the provider performs with replace-on-conflict.
         */
        private void syncBooksToProvider(Context appContext, BookList list) {
            if (list.sections != null) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                for (BookList.Section section : list.sections) {
                    if (section.section == null) {
                        continue;
                    }
                    for (BookList.ItemGroup bookList : section.section) {
                        if (bookList == null || bookList.item == null) {
                            continue;
                        }
                        for (BookList.Item item : bookList.item) {
                            ContentProviderOperation updateOp = ContentProviderOperation
                                    .newUpdate(ProviderContract.BookTable.CONTENT_URI)
                                    .withSelection("bookid=?", new String[]{item.bookid})
                                    .withValues(BookMainActivity.toContentValues(item))
                                    .build();
                            ops.add(updateOp);
                            ContentProviderOperation insertOp = ContentProviderOperation
                                    .newInsert(ProviderContract.AllBookTable.CONTENT_URI)
                                    .withValues(BookMainActivity.toContentValues(item))
                                    .build();
                            ops.add(insertOp);
                        }
                    }
                }
                try {
                    // A failure here is only printed.
                    appContext.getContentResolver().applyBatch("com.valletix.jalrorix", ops);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(BookListActivity2 activity, Void... values) {
            // Returns early if the activity is gone or finishing, or if a newer load cancelled
            // this task.
            if (activity == null || activity.isFinishing() || isCancelled()) {
                return;
            }
            activity.onBookListLoaded(items, true);
        }

        @Override
        protected void onPostExecute(BookListActivity2 activity, Void values) {
            if (activity == null || activity.isFinishing() || isCancelled()) {
                return;
            }
            activity.onBookListLoaded(items, false);
        }
    }

    /**
     * Header entries carry only the header text and have t null; book entries carry their item in
     * t.
     */
    static class BookItem extends SectionEntity<BookList.Item> {
        public BookItem(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public BookItem(BookList.Item item) {
            super(item);
        }
    }

    /**
     * Binds header and book rows from the shared data list, reading the mode and the selection
     * from the activity on every bind.
     */
    private class BookAdapter extends BaseSectionQuickAdapter<BookItem> {

        public BookAdapter(List<BookItem> data) {
            super(R.layout.layout_book_list_item, R.layout.layout_book_list_header, data);
        }

        @Override
        protected void convertHead(final BaseViewHolder helper, final BookItem item) {
            helper.setText(R.id.section_name, item.header);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final BookItem item) {
            helper.setText(R.id.book_title, item.t.bookname);
            // A read count of 0 hides the counter view.
            if (item.t.readcount != 0) {
                helper.getView(R.id.book_readcount).setVisibility(View.VISIBLE);
                helper.setText(R.id.book_readcount, CommonUtils.formatCount(BookListActivity2.this, item.t.readcount));
            } else {
                helper.getView(R.id.book_readcount).setVisibility(View.GONE);
            }
            if (isFilterMode) {
                // The checkbox's enabled state shows whether the book is selected.
                helper.getView(R.id.book_checkbox).setEnabled(selectedBookIds.contains(item.t.bookid));
                helper.getView(R.id.book_checkbox).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.book_checkbox).setVisibility(View.GONE);
            }
            BookMainActivity.displayImage(BookListActivity2.this,
                    ((ImageView) helper.getView(R.id.book_image)),
                    item.t.icon, R.drawable.book_default_bg);
            // The listener is set on every bind and reads the position at click time, so it stays
            // correct after the list changes.
            helper.convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBookClick(item.t, helper.getAdapterPosition());
                }
            });
        }
    }
}
