/*
 * Shows the books of one catalog as a sectioned grid, either to open a book or, in filter mode, to
 * pick books for download. onCreate reads the intent extras and builds the grid, then calls
 * loadBookList. loadBookList starts a BookLoadTask that builds items first from a cached catalog
 * file and then from the network. Each result goes to onBookListLoaded on the main thread, which
 * refills the shared books list that the adapter displays. In filter mode a click toggles a book
 * id in selectedBookIds and updates the button count; otherwise the click opens the book. When the
 * type is not schoolbook, a search bar swaps the adapter data for a copy filtered by name.
 */
package com.valletix.jalrorix.book;

import android.content.Context;
import com.jalrorix.util.ActivityTask;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.ToolbarActivity;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.ui.SysConfigTask;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.tools.RecyclerViewHelper;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.ProgressTask;
import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookCatalog;
import jalrorix.booksdk.bean.BookItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BookListActivity2 extends ToolbarActivity {

    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.feedback)
    View feedbackView;

    /**
     * Grade or item label from the itemname extra; it is shown as the subtitle and sent as the
     * grade text in feedback.
     */
    private String itemName;
    /**
     * Catalog directory from the vdir extra; it goes into the request URL and the feedback link.
     */
    private String bookVdir;
    /**
     * Value of the page extra, sent as the page query parameter of the book list request.
     */
    private String pageName;
    /**
     * Read from the section extra; when it is non-empty, buildItems keeps only the catalog
     * sections whose sectionname equals it.
     */
    private String publisher;
    /**
     * When equal to schoolbook, section headers are added and a fixed title is set; any other
     * value, null included, gets the search bar.
     */
    private String listType;
    /**
     * Read only in onCreate and never changed by onNewIntent; it makes clicks select books and
     * adds the download button bar.
     */
    private boolean filterMode;
    /**
     * Ids of books to leave out of the list; null means no book is excluded.
     */
    private ArrayList<String> bookIds;
    /**
     * Book ids chosen in filter mode. The list is cleared on every delivery of a loaded list, so a
     * selection never outlives the list it came from.
     */
    private ArrayList<String> selectedBookIds = new ArrayList<>();
    /**
     * Full list shown by default. The adapter is given this same instance, so the list is cleared
     * and refilled in place and never replaced.
     */
    private ArrayList<Item> books = new ArrayList<>();
    /**
     * Reused buffer that filterByName fills for search results.
     */
    private ArrayList<Item> filteredBooks = new ArrayList<>();
    private BookAdapter adapter;
    private RecyclerViewHelper recyclerViewHelper;
    /**
     * Assigned only in filter mode; updateDownloadButton, its only user, runs only on filter-mode
     * paths.
     */
    private TextView downloadButton;
    /**
     * The newest load. It is cancelled before a replacement starts and in onDestroy, and its
     * callbacks skip delivery once it is cancelled.
     */
    private BookLoadTask loadTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        itemName = intent.getStringExtra("itemname");
        bookVdir = intent.getStringExtra("vdir");
        publisher = intent.getStringExtra("section");
        pageName = intent.getStringExtra("page");
        listType = intent.getStringExtra("type");
        filterMode = intent.getBooleanExtra("filter_mode", false);
        bookIds = intent.getStringArrayListExtra("book_ids");
        setContentView(R.layout.activity_book_list2);
        ButterKnife.bind(this);
        // The column count comes from a resource, so it can differ by screen configuration.
        int spanCount = getResources().getInteger(R.integer.book_span_count);
        final GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(manager);
        adapter = new BookAdapter(books);
        // The helper wraps the grid with its loading, empty and network-error states, and its
        // retry hook reloads the list.
        recyclerViewHelper = new RecyclerViewHelper(this, recyclerView, relativeLayout);
        recyclerViewHelper.setEmptyText("还没有书本哦");
        recyclerViewHelper.setAdapter(adapter);
        recyclerViewHelper.setRetryListener(new RecyclerViewHelper.RetryListener() {
            @Override
            public void onRetry() {
                loadBookList();
            }
        });
        // Filter mode hides the feedback entry and inflates the button bar stub. btn1 downloads
        // the selection and starts disabled with a count of 0; btn2 leaves with RESULT_CANCELED.
        if (filterMode) {
            setTitle("选择下载");
            setSubtitle(itemName);
            feedbackView.setVisibility(View.GONE);
            View view = ((ViewStub) findViewById(R.id.button_bar)).inflate();
            downloadButton = (TextView) view.findViewById(R.id.btn1);
            downloadButton.setEnabled(false);
            downloadButton.setText(getString(R.string.download_btn_number, 0));
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadSelected();
                }
            });
            view.findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelAndFinish();
                }
            });
        }
        // The schoolbook type gets a fixed title; any other type gets a search bar instead.
        if ("schoolbook".equals(listType)) {
            setTitle("书本列表");
            setSubtitle(itemName);
        } else {
            showSearchBar("输入课本名称进行筛选", "", null, true);
        }
        // The load starts last because onBookListLoaded uses the helper, the adapter and, in
        // filter mode, the download button, all set up above.
        loadBookList();
    }

    /**
     * Does nothing until a list has loaded. An empty query restores the full list; otherwise the
     * adapter shows filteredBooks. For example, the query math keeps only the books whose bookname
     * contains math.
     */
    @Override
    protected void onSearchSubmit(EditText editText) {
        if (books.isEmpty()) {
            return;
        }

        if (TextUtils.isEmpty(editText.getText())) {
            adapter.setNewData(books);
        } else {
            filterByName(editText.getText());
            adapter.setNewData(filteredBooks);
        }
    }


    private synchronized void filterByName(CharSequence name) {
        filteredBooks.clear();
        for (Item book : books) {
            // Header items carry no BookItem in t, so section headers never appear in search
            // results.
            if (book.t != null && book.t.bookname.contains(name)) {
                filteredBooks.add(book);
            }
        }
    }

    /**
     * If the cached config turns on app feedback, this opens a web feedback page for the current
     * vdir and returns. Otherwise it starts a customer-service chat whose order message carries
     * the entry point, the grade and the publisher.
     */
    @OnClick(R.id.feedback)
    void feedBack() {
        AppConfig appConfig = SysConfigTask.getCachedConfig(this);
        if (appConfig != null && appConfig.easemob_cs != null && appConfig.easemob_cs.app_feedback) {
            openView(AppUtils.getBaseUrl(this) + "/diary/feedback?type=tapelist&class=" + bookVdir);
            return;
        }
        // The entry-point label depends on whether the screen was opened for selecting downloads
        // or for reading.
        String startwhere = filterMode ? "选择下载" : "在线点读";
        String publisherText = publisher;
        String gradeText = itemName;
        // The publisher and grade get their labels only when present; a missing value becomes an
        // empty string, so no labelled null is sent.
        if (!TextUtils.isEmpty(publisherText)) {
            publisherText = "出版社:" + publisherText;
        } else {
            publisherText = "";
        }
        if (!TextUtils.isEmpty(gradeText)) {
            gradeText = "年级:" + gradeText;
        } else {
            gradeText = "";
        }
        startKefu("user", "", new OrderMessageEntity(0, startwhere, gradeText, "", publisherText, "", ""),
                "教材相关的问题", "", null);
    }

    /**
     * Reuses this activity for another catalog by refreshing the request extras and reloading.
     * filterMode, listType and bookIds keep the values set in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        itemName = intent.getStringExtra("itemname");
        bookVdir = intent.getStringExtra("vdir");
        publisher = intent.getStringExtra("section");
        pageName = intent.getStringExtra("page");
        if (filterMode) {
            setSubtitle(itemName);
        } else {
            setSubtitle(itemName);
        }
        loadBookList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending load so that it does not deliver to a destroyed activity.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    /**
     * Shows the loading state and cancels any running task, so that only the newest task delivers.
     * It runs the new task on the thread pool executor, so it does not queue behind other
     * AsyncTasks on the default serial executor.
     */
    private void loadBookList() {
        Logger2.debug("BookListActivity2", "loadBookList");
        recyclerViewHelper.showLoading();

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new BookLoadTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A static task that receives the activity as a parameter in each callback. Both main-thread
     * callbacks check that the activity is non-null and not finishing, and that the task is not
     * cancelled.
     */
    private static class BookLoadTask extends ActivityTask<BookListActivity2, Void, Void, Void> {

        /**
         * Written by buildItems on the worker thread and read by the callbacks on the main thread;
         * volatile makes the latest list visible across those threads.
         */
        private volatile ArrayList<Item> loadedItems;
        /**
         * Set only when the network call throws; an HTTP error status leaves it false.
         */
        private boolean loadFailed;

        BookLoadTask(BookListActivity2 activity) {
            super(activity);
        }

        @Override
        protected Void doInBackground(BookListActivity2 activity, Void... data) {
            // Activity fields are copied into locals up front, and the rest of the work reads only
            // the copies.
            Context appContext = activity.getApplicationContext();
            OkHttpClient okHttpClient = activity.getOkHttpClient();
            String vdir = activity.bookVdir;
            String section = activity.publisher;
            String page = activity.pageName;
            String listType = activity.listType;

            // The cache file is looked up from this exact URL, so each vdir and page pair gets its
            // own cache entry.
            String url = AppUtils.getBaseUrl(appContext) + "/api/app/tape/bookList?vdir=" + vdir + "&page=" + page;
            File cache = FileUtils.getCacheFile(activity, url);
            List<String> bookIds = activity.bookIds;

            //read local cache first
            if (cache.exists()) {
                Logger2.info("BookListActivity2", "read cached book list");
                BookCatalog catalog = CommonUtils.readJson(cache, BookCatalog.class);
                if (catalog != null) {
                    buildItems(catalog, bookIds, section, listType);
                }
            }

            //request book list from network
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                // Delivers the cached list, or null if there was none, to the UI with stillLoading
                // set to true before the network wait begins.
                publishProgress();
                Logger2.info("BookListActivity2", "request: " + url);
                // FORCE_NETWORK bypasses the HTTP cache of OkHttp; offline reads come from the
                // cache file above.
                Request request = new Request.Builder().cacheControl(CacheControl.FORCE_NETWORK).url(url).build();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String content = response.body().string();
                        BookCatalog catalog = CommonUtils.parseJson(content, BookCatalog.class);
                        if (catalog != null) {
                            buildItems(catalog, bookIds, section, listType);
                            Logger2.info("BookListActivity2", "response success, save book list");
                            // The raw text is written to the cache file only after it parsed into
                            // a catalog, so a reply that fails to parse never replaces a good
                            // cache.
                            FileUtils.writeFile(content, cache, "utf-8");
                            // The book manager receives every book in the catalog, not only the
                            // filtered items.
                            cacheBookList(appContext, catalog);
                        }
                    }
                    if (response.body() != null) {
                        response.body().close();
                    }
                } catch (Exception e) {
                    // On any exception the items from the cache, if any, stay in loadedItems, and
                    // onPostExecute shows the error view only when there are none.
                    loadFailed = true;
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Turns the catalog into adapter items and replaces loadedItems only when the catalog has
         * sections. A section is kept when no section filter is set or its name matches. Only the
         * first group of a section is used, and a section whose first group is null or empty is
         * skipped. Example: with type schoolbook, section A holding books 1 and 2, section B
         * holding book 3 and excluded ids [2], the result is header A, book 1, header B, book 3.
         */
        private void buildItems(BookCatalog catalog, List<String> selectedBooks, String section, String listType) {
            if (catalog.sections != null) {
                ArrayList<Item> items = new ArrayList<>();
                for (BookCatalog.CatalogSection catalogSection : catalog.sections) {
                    if (TextUtils.isEmpty(section) || section.equals(catalogSection.sectionname)) {
                        if (catalogSection.section != null && !catalogSection.section.isEmpty()) {
                            BookCatalog.CatalogGroup group = catalogSection.section.get(0);
                            if (group == null || group.item == null || group.item.isEmpty()) {
                                continue;
                            }
                            if ("schoolbook".equals(listType)) {
                                // The header is added before the exclusions are applied, so a
                                // section whose books are all excluded still shows its header.
                                items.add(new Item(true, catalogSection.sectionname));
                            }
                            for (BookItem bookItem : group.item) {
                                if (selectedBooks != null && selectedBooks.contains(bookItem.bookid)) {
                                    continue;
                                }
                                items.add(new Item(bookItem));
                            }
                        }
                    }
                }
                // When the sections are null this line is never reached, so a network catalog
                // without sections leaves the cached items in place.
                loadedItems = items;
            }
        }

        /**
         * Unlike buildItems, this gathers the books from every group of every section, ignoring
         * the section filter and the exclusions, and saves them all.
         */
        private void cacheBookList(Context context, BookCatalog catalog) {
            if (catalog.sections != null) {
                ArrayList<BookItem> array = new ArrayList<BookItem>();
                for (BookCatalog.CatalogSection section : catalog.sections) {
                    if (section.section != null) {
                        for (BookCatalog.CatalogGroup group : section.section) {
                            if (group != null && group.item != null) {
                                array.addAll(group.item);
                            }
                        }
                    }
                }
                BookManager.getInstance().saveBooks(context, array);
            }
        }

        /**
         * Runs on the main thread after publishProgress, delivering the cached items while the
         * request is still running.
         */
        @Override
        protected void onProgressUpdate(BookListActivity2 activity, Void... data) {
            if (activity != null && !activity.isFinishing() && !isCancelled()) {
                activity.onBookListLoaded(loadedItems, true);
            }
        }

        /**
         * Final delivery. The error view overrides the list only when the request threw and
         * nothing, cached or fresh, was loaded.
         */
        @Override
        protected void onPostExecute(BookListActivity2 activity, Void data) {
            if (activity != null && !activity.isFinishing() && !isCancelled()) {
                activity.onBookListLoaded(loadedItems, false);
                if (loadFailed && (loadedItems == null || loadedItems.isEmpty())) {
                    activity.recyclerViewHelper.showNetworkError();
                }
            }
        }
    }

    /**
     * Main-thread handler for both deliveries. Current connectivity chooses the default or the
     * network-error state, filter mode drops the selection, and books is refilled from the loaded
     * items. For example, a first call with 5 cached items hides the loading view at once, and the
     * final call replaces those 5 items with the fresh list.
     */
    private void onBookListLoaded(ArrayList<Item> loadedItems, boolean stillLoading) {
        Logger2.debug("BookListActivity2", "onBookListLoaded");
        if (NetworkUtils.isConnected(this)) {
            recyclerViewHelper.showDefault();
        } else {
            recyclerViewHelper.showNetworkError();
        }
        if (filterMode) {
            // The selection is cleared because the new list may hold different books at different
            // positions.
            selectedBookIds.clear();
            updateDownloadButton();
        }
        boolean isEmpty = loadedItems == null || loadedItems.isEmpty();

        books.clear();
        if (!isEmpty) {
            books.addAll(loadedItems);
        }
        // keep the loading view while the network request runs and nothing is cached
        if (stillLoading && isEmpty) {
            recyclerViewHelper.showLoading();
        } else {
            recyclerViewHelper.hideLoading();
        }
        adapter.setNewData(books);
    }

    /**
     * Reports RESULT_CANCELED to the caller before closing.
     */
    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void downloadSelected() {
    }

    /**
     * Binds header items to the header layout through convertHead and book items to the
     * download-item layout through convert. It reads filterMode and selectedBookIds from the
     * enclosing activity.
     */
    private class BookAdapter extends BaseSectionQuickAdapter<Item, BaseViewHolder> {

        public BookAdapter(List<Item> data) {
            super(R.layout.layout_book_download_item, R.layout.layout_book_list_header, data);
        }

        @Override
        protected void convertHead(BaseViewHolder helper, Item item) {
            helper.setText(R.id.section_name, item.header);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final Item item) {
            helper.setText(R.id.book_title, item.t.bookname);
            if (filterMode) {
                // The checkbox is enabled when the book is selected. toggleSelection calls
                // notifyItemChanged, which rebinds this row after each toggle.
                helper.getView(R.id.book_checkbox).setEnabled(selectedBookIds.contains(item.t.bookid));
                helper.getView(R.id.book_checkbox).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.book_checkbox).setVisibility(View.GONE);
            }
            // Cover images skip the Glide memory cache and show the default background while
            // loading and on error.
            Glide.with(BookListActivity2.this)
                    .load(CommonUtils.formatUrl(item.t.icon))
                    .apply(new RequestOptions().skipMemoryCache(true).placeholder(R.drawable.book_default_bg).error(R.drawable.book_default_bg))
                    .into((ImageView) helper.getView(R.id.book_image));
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than at bind time, so it follows
                    // later changes to the rows.
                    onBookClicked(item.t, helper.getAdapterPosition());
                }
            });
        }

    }

    /**
     * Time of the last accepted click, used by the 500 ms guard in onBookClicked.
     */
    long lastClickTime;

    /**
     * Drops clicks that come within 500 ms of the last accepted one; rejected clicks do not move
     * lastClickTime. Clicks at 1000 and 1400 ms keep only the first, and a click at 1600 ms is
     * accepted because 600 ms is more than 500.
     */
    private void onBookClicked(BookItem book, int position) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime <= 500) {
            Logger2.warn("click too fast");
            return;
        }
        lastClickTime = now;
        if (filterMode) {
            toggleSelection(book, position);
        } else {
            BookDownloadUtils.openBook2(this, book);
        }
    }

    /**
     * While logged out, a book that needs login sends the user to log in and stays unselected.
     * Otherwise its id is added or removed, the button is updated, and only the clicked row is
     * rebound.
     */
    private void toggleSelection(BookItem book, int position) {
        if (!CommonUtils.isLoggedIn(this) && BookDownloadUtils.needLogin(book.sdk_id)) {
            login();
            return;
        }
        if (selectedBookIds.contains(book.bookid)) {
            selectedBookIds.remove(book.bookid);
        } else {
            selectedBookIds.add(book.bookid);
        }
        updateDownloadButton();
        adapter.notifyItemChanged(position);
    }

    /**
     * The button is enabled only while at least one book is selected, and its text shows the
     * count; for example, 3 selected ids fill download_btn_number with 3.
     */
    private void updateDownloadButton() {
        downloadButton.setEnabled(!selectedBookIds.isEmpty());
        downloadButton.setText(getString(R.string.download_btn_number, selectedBookIds.size()));
    }

    /**
     * One grid entry: either a header carrying a section name with a null t, or a book that holds
     * its BookItem in t.
     */
    static class Item extends SectionEntity<BookItem> {

        Item(boolean isHeader, String header) {
            super(isHeader, header);
        }

        Item(BookItem book) {
            super(book);
        }

    }

}
