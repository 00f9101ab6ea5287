/*
 * Shows a vertical list of catalog sections, each a horizontal strip of book covers, with an
 * optional header row per section carrying an icon and tip. onCreate reads the intent extras and
 * wires the adapter, then loadBookList starts a LoadBookListTask that builds sections from a
 * cached JSON file, shows them early, then refetches from the server and hands the final list to
 * onBookListLoaded, which fills allItems. Search submission filters allItems into filteredItems
 * and leaves the full list intact. The scanner passes a scanned code to SearchActivity, and
 * tapping a book opens it behind a short click debounce.
 */
package com.valletix.jalrorix.nativepage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.ToolbarActivity;
import com.valletix.jalrorix.book.SearchActivity;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.model.BrandData;
import com.valletix.jalrorix.model.HomePage;
import com.valletix.jalrorix.ui.SysConfigTask;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.tools.RecyclerViewHelper;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.ProgressTask;
import com.jalrorix.util.Utils;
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

public class BrandBookListActivity extends ToolbarActivity {

    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    /**
     * Request parameters copied from the intent; the background task reads them directly from the
     * activity when it runs.
     */
    private String vdir, section, itemName, page, gradeUrl;
    private String type;

    /**
     * Full list as last loaded; filteredItems is rebuilt from it on each non-empty search, so the
     * unfiltered list can be restored without reloading.
     */
    private ArrayList<BookListItem> allItems = new ArrayList<>();
    private ArrayList<BookListItem> filteredItems = new ArrayList<>();
    private RecyclerViewHelper recyclerViewHelper;
    private SectionAdapter sectionAdapter;
    
    /**
     * Only the most recently started task is kept, so a reload or onDestroy can cancel it.
     */
    private LoadBookListTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        itemName = intent.getStringExtra("itemname");
        vdir = intent.getStringExtra("vdir");
        section = intent.getStringExtra("section");
        page = intent.getStringExtra("page");
        type = intent.getStringExtra("type");
        gradeUrl = intent.getStringExtra("grade_url");
        setContentView(R.layout.activity_book_list);
        ButterKnife.bind(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Clears left, right and bottom padding while keeping the layout's top padding.
        recyclerView.setPadding(0, recyclerView.getPaddingTop(), 0, 0);
        sectionAdapter = new SectionAdapter(allItems);
        View header = LayoutInflater.from(this).inflate(R.layout.layout_book_list_tip_header, null);
        TextView tip = (TextView) header.findViewById(R.id.tip);
        // The prompt names the item in parentheses only when an item name was passed in.
        tip.setText(!TextUtils.isEmpty(itemName) ? "选择版本和科目(" + itemName + ")" : "选择版本和科目");
        ((TextView)header.findViewById(R.id.feedback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeedbackClick();
            }
        });
        sectionAdapter.addHeaderView(header);
        recyclerViewHelper = new RecyclerViewHelper(this, recyclerView, relativeLayout, true);
        recyclerViewHelper.setEmptyText("还没有书本哦");
        recyclerViewHelper.setAdapter(sectionAdapter);
        recyclerViewHelper.setRetryListener(new RecyclerViewHelper.RetryListener() {
            @Override
            public void onRetry() {
                loadBookList();
            }
        });
        showSearchBar("输入课本名称进行筛选", "", null, true);
        showMenuIcon(R.drawable.ic_scanner_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanner();
            }
        });
        // Runs after the adapter and helper exist, because loadBookList calls
        // recyclerViewHelper.showLoading immediately.
        loadBookList();
    }
    
    private void startScanner() {
        onStartScanner(new BaseActivity.ScannerResultListener() {
            @Override
            public void onScannerResult(String text, String format) {
                if (!TextUtils.isEmpty(text)) {
                    // Book type 0 is used for the "schoolbook" list type, 1 for any other type,
                    // including null.
                    int booktype = 0;
                    if (!"schoolbook".equals(type)) {
                        booktype = 1;
                    }
                    // The value 2 is passed to SearchActivity as its "type" extra to mark the
                    // scanner as the search source.
                    startSearch(booktype, text, 2);
                }
            }
        });
    }

    private void startSearch(int booktype, String query, int searchfrom) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("booktype", booktype);
        if (query != null)
            intent.putExtra("query", query);
        intent.putExtra("type", searchfrom);
        startActivity(intent);
    }

    @Override
    protected void onSearchSubmit(EditText editText) {
        // Nothing is filtered before the first load delivers data.
        if (allItems.isEmpty())
            return;
        if (TextUtils.isEmpty(editText.getText())) {
            // An empty query restores the full list.
            sectionAdapter.setNewData(allItems);
        } else {
            filterItems(editText.getText());
            sectionAdapter.setNewData(filteredItems);
        }
    }

    /**
     * Section-header items (books == null) are copied through, and each book row keeps only books
     * whose name, or whose section name, contains the text. A header left without a following row
     * is removed again. Example with query "x" on [header A, row A {x, y}, header B, row B {z}]:
     * row A becomes {x}, row B matches nothing, so header B is dropped, giving [header A, row A
     * {x}].
     */
    private synchronized void filterItems(CharSequence text) {
        filteredItems.clear();
        for (BookListItem item : allItems) {
            if (item.books == null) {
                filteredItems.add(item);
                continue;
            }
            List<BookItem> filteredBooks = new ArrayList<>();
            for (BookItem bookItem : item.books) {
                // A match on the section name keeps every book in that row.
                if (bookItem.bookname.contains(text) || item.sectionName.contains(text)) {
                    filteredBooks.add(bookItem);
                }
            }
            if (!filteredBooks.isEmpty()) {
                filteredItems.add(new BookListItem(filteredBooks, item.sectionName));
            } else if (!filteredItems.isEmpty() && filteredItems.get(filteredItems.size() - 1).books == null) {
                // no book matched, so the section header added just before is dropped
                filteredItems.remove(filteredItems.size() - 1);
            }
        }
    }
    
    void onFeedbackClick() {
        AppConfig appConfig = SysConfigTask.getCachedConfig(this);
        // When the cached config enables app feedback, a web feedback page keyed by vdir is
        // opened. Otherwise a customer-service chat starts with the grade and publisher attached
        // as labelled text, each left empty when unknown.
        if (appConfig != null && appConfig.easemob_cs != null && appConfig.easemob_cs.app_feedback) {
            openView(AppUtils.getHttpBaseUrl(this) + "/diary/feedback?type=tapelist&class=" + vdir);
        } else {
            String publisherText;
            if (!TextUtils.isEmpty(section)) {
                publisherText = "出版社:" + section;
            } else {
                publisherText = "";
            }
            String gradeText;
            if (!TextUtils.isEmpty(itemName)) {
                gradeText = "年级:" + itemName;
            } else {
                gradeText = "";
            }
            startKefu("user", "", new OrderMessageEntity(0, "在线点读", gradeText, "", publisherText, "", ""), "教材相关的问题", "", null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only these four extras are refreshed; type and gradeUrl keep the values from the first
        // intent.
        itemName = intent.getStringExtra("itemname");
        vdir = intent.getStringExtra("vdir");
        section = intent.getStringExtra("section");
        page = intent.getStringExtra("page");
        loadBookList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }
    
    private void loadBookList() {
        Logger2.debug("BookListActivity", "loadBookList");
        recyclerViewHelper.showLoading();
        
        // Cancelling the previous task keeps a stale load from overwriting newer results, since
        // the task's callbacks skip delivery once cancelled.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // The task is started on the thread pool so it does not wait behind other AsyncTasks on
        // the default serial executor.
        LoadBookListTask loadTask = new LoadBookListTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        this.loadTask = loadTask;
    }
    
    private void onBookListLoaded(ArrayList<BookListItem> arrayList, boolean cache) {
        Logger2.debug("BookListActivity", "onBookListLoaded");
        // The empty-state view is chosen from connectivity before the data is applied, so an empty
        // result reads as "no data" online and as a network error offline.
        if (NetworkUtils.isConnected(this)) {
            recyclerViewHelper.showNoData();
        } else {
            recyclerViewHelper.showNetworkError();
        }
        
        boolean empty = arrayList == null || arrayList.isEmpty();
        allItems.clear();
        if (!empty) {
            allItems.addAll(arrayList);
        }
        
        // An empty list from the early cache pass keeps the spinner up because the network result
        // is still pending. An empty final result hides it and leaves the empty state visible.
        if (cache && empty) {
            recyclerViewHelper.showLoading();
        } else {
            recyclerViewHelper.hideLoading();
        }
        sectionAdapter.setNewData(allItems);
    }

    /**
     * Runs in two phases: cached JSON first, then the network. When the network is available,
     * publishProgress delivers the cache-built sections to the UI with cache=true. onPostExecute
     * then delivers whatever sections ended up set, either from the network or still from the
     * cache, with cache=false.
     */
    private static class LoadBookListTask extends ProgressTask<BrandBookListActivity, Void, Void> {
        
        /**
         * Written on the background thread and read in the UI-thread callbacks, hence volatile.
         */
        private volatile ArrayList<BookListItem> sections;
        
        LoadBookListTask(BrandBookListActivity activity) {
            super(activity);
        }

        @Override
        protected Void doInBackground(BrandBookListActivity activity, Void... params) {
            Context context = activity.getApplicationContext();
            OkHttpClient client = activity.getOkHttpClient();
            String vdir = activity.vdir;
            String section = activity.section;
            String page = activity.page;
            String type = activity.type;
            
            String url = AppUtils.getHttpBaseUrl(context) + "/api/app/tape/bookList?" +
                    "vdir=" + vdir + "&page=" + page;
            // The cache file is keyed by the request URL, so each vdir/page pair has its own
            // cached catalog.
            File cascheFile = FileUtils.getCacheFile(activity, url);
            File brandFile = FileUtils.getCacheFile(activity, activity.gradeUrl);
            // Publisher icons and tips come from the grade data file cached under gradeUrl;
            // without it, headers get no icon or subtitle.
            BrandData brandData = Utils.parseJsonFile(brandFile, BrandData.class);
            //read cached data
            if (cascheFile.exists()) {
                Logger2.info("BookListActivity", "read cached book list");
                BookCatalog bookCatalog = Utils.parseJsonFile(cascheFile, BookCatalog.class);
                if (bookCatalog != null) {
                    buildSections(bookCatalog, brandData, section, type);
                }
            }

            if (NetworkUtils.isNetworkAvailable(context)) {
                // The cached sections are shown only when a network request will follow. Offline,
                // they arrive once, through onPostExecute.
                publishProgress();

                Logger2.info("BookListActivity", "request: " + url);
                // FORCE_NETWORK skips OkHttp's HTTP cache, because this task keeps its own file
                // cache of the response.
                Request request = new Request.Builder().cacheControl(CacheControl.FORCE_NETWORK).url(url).build();
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String content = response.body().string();
                        BookCatalog bookCatalog = Utils.parseJson(content, BookCatalog.class);
                        if (bookCatalog != null) {
                            buildSections(bookCatalog, brandData, section, type);
                            Logger2.info("BookListActivity", "response success, save book list");
                            // The raw body is written to the cache file only after it has parsed
                            // into a catalog, so a failed parse leaves the previous cache in
                            // place.
                            FileUtils.writeStringToFile(content, cascheFile, "utf-8");
                            cacheBooks(context, bookCatalog);
                        }
                    }
                    // Closes the body on the paths where string() was not called, such as a
                    // non-successful response.
                    if (response.body() != null)
                        response.body().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        
        /**
         * Each catalog section becomes at most one book row built from its first group only; later
         * groups are not shown. When a section filter is set, sections with other names are
         * skipped. For the "schoolbook" type, a header item goes before each row. The field is
         * replaced only after the whole list is built, so the UI never sees a partly built list.
         */
        private void buildSections(BookCatalog bookCatalog, BrandData brandData, String section, String type) {
            if (bookCatalog.sections == null)
                return;
            ArrayList<BookListItem> sections = new ArrayList<>();
            for (BookCatalog.CatalogSection catalogSection : bookCatalog.sections) {
                if (!TextUtils.isEmpty(section) && !section.equals(catalogSection.sectionname))
                    continue;
                if (catalogSection.section == null || catalogSection.section.isEmpty())
                    continue;
                BookCatalog.CatalogGroup group = catalogSection.section.get(0);
                if (group == null || group.item == null || group.item.isEmpty())
                    continue;
                if ("schoolbook".equals(type)) {
                    String iconUrl = null, subtitle = null;
                    HomePage.PublisherInfo publisherInfo;
                    if (brandData != null && (publisherInfo = brandData.publisher.get(catalogSection.sectionname)) != null) {
                        iconUrl = publisherInfo.icon;
                        subtitle = !TextUtils.isEmpty(publisherInfo.tip) ? "(" + publisherInfo.tip + ")" : null;
                    }
                    sections.add(new BookListItem(catalogSection.sectionname, subtitle, iconUrl));
                }
                sections.add(new BookListItem(group.item, catalogSection.sectionname));
            }
            this.sections = sections;
        }
        
        /**
         * Unlike buildSections, this collects the books of every group in every section and saves
         * them all to the book manager.
         */
        private void cacheBooks(Context context, BookCatalog bookCatalog) {
            if (bookCatalog.sections == null)
                return;
            ArrayList<BookItem> books = new ArrayList<>();
            for (BookCatalog.CatalogSection section : bookCatalog.sections) {
                if (section.section == null)
                    continue;
                for (BookCatalog.CatalogGroup group : section.section) {
                    if (group != null && group.item != null)
                        books.addAll(group.item);
                }
            }
            BookManager.getInstance().saveBooks(context, books);
        }

        @Override
        protected void onProgressUpdate(BrandBookListActivity activity, Void... values) {
            // The isCancelled check drops results from a task that loadBookList or onDestroy has
            // already replaced or stopped.
            if (activity != null && !activity.isFinishing() && !isCancelled()) {
                activity.onBookListLoaded(sections, true);
            }
        }

        @Override
        protected void onPostExecute(BrandBookListActivity activity, Void result) {
            if (activity != null && !activity.isFinishing() && !isCancelled()) {
                activity.onBookListLoaded(sections, false);
            }
        }
    }

    private static class BookListItem implements MultiItemEntity {
        /**
         * Type 1 is a section header (title, subtitle, icon). The books constructor switches to
         * type 2, a row of books. These values match the layouts registered in SectionAdapter.
         */
        private int itemType = 1;
        
        String title;
        String subtitle;
        String iconUrl;

        List<BookItem> books;
        String sectionName;

        BookListItem(String title, String subtitle, String iconUrl) {
            this.title = title;
            this.subtitle = subtitle;
            this.iconUrl = iconUrl;
        }

        BookListItem(List<BookItem> books, String sectionName) {
            itemType = 2;
            this.books = books;
            this.sectionName = sectionName;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    private class SectionAdapter extends BaseMultiItemQuickAdapter<BookListItem, BaseViewHolder> {
        public SectionAdapter(List<BookListItem> data) {
            super(data);
            addItemType(2, R.layout.layout_book_scroll_item);
            addItemType(1, R.layout.layout_book_list_header);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder baseViewHolder = super.onCreateDefViewHolder(parent, viewType);
            // Each book-row holder gets its own horizontal layout manager once, at creation,
            // rather than on every bind.
            if (viewType == 2) {
                recyclerView = (RecyclerView) baseViewHolder.getView(R.id.recyclerview);
                LinearLayoutManager layoutManager = new LinearLayoutManager(baseViewHolder.itemView.getContext());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
            }
            return baseViewHolder;
        }

        @Override
        protected void convert(BaseViewHolder helper, BookListItem item) {
            if (item.getItemType() == 1) {
                helper.setText(R.id.section_name, item.title);
                if (TextUtils.isEmpty(item.subtitle)) {
                    helper.getView(R.id.section_text).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.section_text).setVisibility(View.VISIBLE);
                    helper.setText(R.id.section_text, item.subtitle);
                }
                helper.getView(R.id.section_icon).setVisibility(View.VISIBLE);
                Glide.with(BrandBookListActivity.this).load(item.iconUrl).apply(new RequestOptions().placeholder(R.drawable.default_icon).error(R.drawable.default_icon)).into((ImageView) helper.getView(R.id.section_icon));
            } else {
                RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recyclerview);
                // A recycled row reuses its existing BookItemAdapter and only swaps the data,
                // instead of creating a new adapter on every bind.
                if (recyclerView.getAdapter() != null) {
                    ((BookItemAdapter) recyclerView.getAdapter()).setNewData(item.books);
                } else {
                    recyclerView.setAdapter(new BookItemAdapter(item.books));
                }
            }
        }
    }

    private class BookItemAdapter extends BaseQuickAdapter<BookItem, BaseViewHolder> {
        BookItemAdapter(@Nullable List<BookItem> data) {
            super(R.layout.layout_book_download_item, data);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
            // Items in the horizontal strip size to their content, with 6 dp of space on each
            // side.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT;
            layoutParams.leftMargin = layoutParams.rightMargin = Utils.dp2px(parent.getContext(), 6.0F);
            holder.itemView.setLayoutParams(layoutParams);
            return holder;
        }

        @Override
        protected void convert(BaseViewHolder helper, BookItem item) {
            helper.setText(R.id.book_title, item.bookname);
            // skipMemoryCache keeps the cover bitmaps out of Glide's memory cache; the default
            // background shows while loading and on error.
            Glide.with(BrandBookListActivity.this).load(Utils.formatUrl(item.icon)).apply(new RequestOptions().skipMemoryCache(true).placeholder(R.drawable.book_default_bg).error(R.drawable.book_default_bg)).into((ImageView) helper.getView(R.id.book_image));
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it reflects the holder's
                    // current position.
                    onBookClick(item, helper.getAdapterPosition());
                }
            });
        }
    }
    
    long lastClickTime;

    private void onBookClick(BookItem item, int position) {
        long time = System.currentTimeMillis();
        // Clicks within 500 ms of the last accepted click are ignored. Ignored clicks do not reset
        // the timer. Example: accepted at 1000, ignored at 1400, accepted at 1501.
        if (time - lastClickTime <= 500) {
            Logger2.warn("click too fast");
            return;
        }
        lastClickTime = time;
        BookDownloadUtils.openBook2(this, item);
    }

}
