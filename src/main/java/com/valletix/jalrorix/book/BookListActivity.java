/*
 * Shows a grade's book catalog as vertical sections, each holding a horizontal strip of book
 * covers, with an optional publisher header before each section. onCreate and onNewIntent copy
 * intent extras into fields, then loadBookList starts a LoadBookListTask. The task reads a cached
 * catalog file, reports it through onProgressUpdate when a network is available, refetches the
 * catalog, and finally reports through onPostExecute. Both reports land in onBookListLoaded, which
 * refills the shared books list that SectionAdapter displays. The search bar narrows books into
 * filteredBooks, the scanner icon opens SearchActivity, and tapping a cover opens that book.
 */
package com.valletix.jalrorix.book;

import android.content.Context;
import com.jalrorix.util.ActivityTask;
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
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.model.HomePage;
import com.valletix.jalrorix.ui.SysConfigTask;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.jalrorix.commonlib.activity.BaseActivity;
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

public class BookListActivity extends ToolbarActivity {

    private static final String TAG = "BookListActivity";

    @BindView(R.id.relativeLayout)
    RelativeLayout relativeLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    /**
     * Query values read from the intent extras; LoadBookListTask reads vdir, section, page, type
     * and gradeUrl straight off the activity to build its request and filter sections.
     */
    private String itemName;
    private String vdir;
    private String section;
    private String page;
    private String type;
    private String gradeUrl;
    private SectionAdapter sectionAdapter;
    /**
     * Full list of header and row entries; sectionAdapter is built on this same list instance, so
     * clearing and refilling it changes what the adapter holds.
     */
    private ArrayList<SectionItem> books = new ArrayList<>();
    /**
     * Rebuilt on each non-empty search and handed to the adapter in place of books until the
     * search text is cleared.
     */
    private ArrayList<SectionItem> filteredBooks = new ArrayList<>();
    /**
     * Only the latest load task is kept, so a new load or onDestroy can cancel the one still
     * running.
     */
    private LoadBookListTask loadTask;
    private RecyclerViewHelper recyclerViewHelper;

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
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Clears the bottom and side padding but keeps the top padding from the layout.
        recyclerView.setPadding(0, recyclerView.getPaddingTop(), 0, 0);
        sectionAdapter = new SectionAdapter(books);
        View tipView = LayoutInflater.from(this).inflate(R.layout.layout_book_list_tip_header, null);
        TextView tipTextView = tipView.findViewById(R.id.tip);
        tipTextView.setText(!TextUtils.isEmpty(itemName) ? "选择版本和科目(" + itemName + ")" : "选择版本和科目");
        TextView textView = tipView.findViewById(R.id.feedback);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFeedbackClick();
            }
        });
        // The tip view is an adapter header, so it scrolls with the list and is not one of the
        // SectionItem entries.
        sectionAdapter.addHeaderView(tipView);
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
        // The first load starts only after recyclerViewHelper exists, because loadBookList calls
        // showLoading on it.
        loadBookList();
    }

    private void startScanner() {
        onStartScanner(new BaseActivity.ScannerCallback() {
            @Override
            public void onScannerResult(String content, String format) {
                if (!TextUtils.isEmpty(content)) { //扫码后启动搜索界面
                    // The search screen gets 0 for schoolbook lists and 1 for any other type, and
                    // 2 as its search type.
                    int booktype = "schoolbook".equals(type) ? 0 : 1;
                    startSearch(booktype, content, 2);
                }
            }
        });
    }

    /**
     * The int parameter named type shadows the activity's type field inside this method; the query
     * extra is left out when query is null.
     */
    private void startSearch(int booktype, String query, int type) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("booktype", booktype);
        if (query != null) {
            intent.putExtra("query", query);
        }
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    protected void onSearchSubmit(EditText editText) {
        // Nothing to filter until a load has filled books.
        if (books.isEmpty()) {
            return;
        }
        // An empty search box restores the full list.
        if (TextUtils.isEmpty(editText.getText())) {
            sectionAdapter.setNewData(books);
        } else {
            filterBooks(editText.getText());
            sectionAdapter.setNewData(filteredBooks);
        }
    }

    /**
     * Builds filteredBooks from books, keeping a row with only the books whose name contains the
     * text, or every book when the section name matches. Headers (items == null) are copied first
     * and removed again when the row after them has no match. Example with books [header A, row
     * A{x,y}, header B, row B{z}] and text "y": header A is kept, row A becomes {y}, header B is
     * added and then dropped because row B has no match, giving [header A, row A{y}].
     */
    private synchronized void filterBooks(CharSequence text) {
        filteredBooks.clear();
        for (SectionItem sectionItem : books) {
            List<BookItem> matchedItems;
            if (sectionItem.items == null) {
                filteredBooks.add(sectionItem);
                continue;
            } else {
                matchedItems = new ArrayList<>();
            }
            for (BookItem bookItem : sectionItem.items) {
                if (bookItem.bookname.contains(text) || sectionItem.section.contains(text)) {
                    matchedItems.add(bookItem);
                }
            }
            // Without this removal a header would stay in the list with no books under it.
            if (!matchedItems.isEmpty()) {
                filteredBooks.add(new SectionItem(matchedItems, sectionItem.section));
            } else if (!filteredBooks.isEmpty() && filteredBooks.get(filteredBooks.size() - 1).items == null) {
                // drop the header of a section without matches
                filteredBooks.remove(filteredBooks.size() - 1);
            }
        }
    }

    /**
     * When the cached config enables app feedback, opens a web feedback page for this vdir;
     * otherwise starts a customer-service chat whose message carries section and itemName as
     * labelled text, with each label left as an empty string when its value is empty. A null
     * config takes the chat path.
     */
    void onFeedbackClick() {
        AppConfig config = SysConfigTask.getCachedConfig(this);
        if (config != null && config.easemob_cs != null && config.easemob_cs.app_feedback) {
            String url = AppUtils.getHttpBaseUrl(this) + "/diary/feedback?type=tapelist&class=" + vdir;
            openView(url);
        } else {
            String sectionText = section;
            String gradeText = itemName;
            if (!TextUtils.isEmpty(sectionText)) {
                sectionText = "出版社:" + sectionText;
            } else {
                sectionText = "";
            }
            if (!TextUtils.isEmpty(gradeText)) {
                gradeText = "年级:" + gradeText;
            } else {
                gradeText = "";
            }
            OrderMessageEntity messageEntity = new OrderMessageEntity(
                    0, "在线点读", gradeText,
                    "", sectionText, "", "");
            startKefu("user",
                    "", messageEntity, "教材相关的问题", "", null);
        }
    }

    /**
     * Only itemName, vdir, section and page are refreshed here; type and gradeUrl keep the values
     * read in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        itemName = intent.getStringExtra("itemname");
        vdir = intent.getStringExtra("vdir");
        section = intent.getStringExtra("section");
        page = intent.getStringExtra("page");
        loadBookList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onProgressUpdate and onPostExecute from delivering results to this
        // destroyed activity, as both check isCancelled.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    private void loadBookList() {
        Logger2.i(TAG, "loadBookList");
        recyclerViewHelper.showLoading();
        // Only one load runs at a time; an earlier task is cancelled so its stale result cannot
        // overwrite the new one.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadBookListTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Receives the parsed entries from the load task, first from the cache (fromCache true) and
     * then after the network request. The helper's no-data or network-error state is set first, so
     * it is what remains visible if the list turns out empty.
     */
    private void onBookListLoaded(ArrayList<SectionItem> list, boolean fromCache) {
        Logger2.i(TAG, "onBookListLoaded");
        if (NetworkUtils.isNetworkConnected(this)) {
            recyclerViewHelper.showNoData();
        } else {
            recyclerViewHelper.showNetworkError();
        }
        boolean isEmpty = list == null || list.isEmpty();
        books.clear();
        if (!isEmpty) {
            books.addAll(list);
        }
        // An empty cached result keeps the spinner up, since a network request is still under way
        // when the cached report is published.
        if (fromCache && isEmpty) {
            recyclerViewHelper.showLoading();
        } else {
            recyclerViewHelper.hideLoading();
        }
        // Books is passed again even though the adapter already holds it, so the adapter redraws
        // after books was refilled in place; it also replaces a filtered list left from a search.
        sectionAdapter.setNewData(books);
    }

    /**
     * Time of the last accepted click, used to ignore taps within 500 ms of it. Example: accepted
     * at 1000 ms, a tap at 1400 ms is ignored (400 ≤ 500) and does not move this value, so a tap
     * at 1600 ms is accepted (600).
     */
    long lastClickTime;
    private void onBookClicked(final BookItem item, int position) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime <= 500) {
            Logger2.w("click too fast");
            return;
        }
        lastClickTime = now;
        BookDownloadUtils.openBook2(this, item);
    }

    /**
     * One list entry: item type 1 is a section header (name, description, icon URL) and item type
     * 2 is a row of books for one section name. Headers leave items null, which filterBooks relies
     * on to tell them apart.
     */
    private static class SectionItem implements MultiItemEntity {
        private int itemType;
        String sectionName;
        String sectionDesc;
        String iconUrl;
        List<BookItem> items;
        String section;

        SectionItem(String sectionName, String sectionDesc, String iconUrl) {
            this.itemType = 1;
            this.sectionName = sectionName;
            this.sectionDesc = sectionDesc;
            this.iconUrl = iconUrl;
        }

        SectionItem(List<BookItem> items, String section) {
            this.itemType = 2;
            this.items = items;
            this.section = section;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    /**
     * Maps item type 2 to the horizontal book-strip layout and type 1 to the section header
     * layout, matching the two SectionItem constructors.
     */
    private class SectionAdapter extends BaseMultiItemQuickAdapter<SectionItem, BaseViewHolder> {
        public SectionAdapter(List<SectionItem> data) {
            super(data);
            addItemType(2, R.layout.layout_book_scroll_item);
            addItemType(1, R.layout.layout_book_list_header);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
            // Each strip holds a nested RecyclerView and is given a horizontal layout manager
            // once, when its holder is created, not on each bind.
            if (viewType == 2) {
                recyclerView = viewHolder.getView(R.id.recyclerview);
                LinearLayoutManager llm = new LinearLayoutManager(viewHolder.itemView.getContext());
                llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(llm);
            }
            return viewHolder;
        }

        @Override
        protected void convert(BaseViewHolder holder, final SectionItem item) {
            if (item.getItemType() == 1) {
                holder.setText(R.id.section_name, item.sectionName);
                // The description view is hidden when empty so the header does not keep an empty
                // line.
                if (TextUtils.isEmpty(item.sectionDesc)) {
                    holder.getView(R.id.section_text).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.section_text).setVisibility(View.VISIBLE);
                    holder.setText(R.id.section_text, item.sectionDesc);
                }

                holder.getView(R.id.section_icon).setVisibility(View.VISIBLE);
                Glide.with(BookListActivity.this)
                        .load(item.iconUrl)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.default_icon)
                                .error(R.drawable.default_icon))
                        .into((ImageView)holder.getView(R.id.section_icon));
            } else {
                // A recycled strip already has a BookAdapter, so only its data is swapped; a new
                // strip gets its own adapter.
                RecyclerView itemListView = holder.getView(R.id.recyclerview);
                if (itemListView.getAdapter() != null) {
                    ((BookAdapter)itemListView.getAdapter()).setNewData(item.items);
                } else {
                    itemListView.setAdapter(new BookAdapter(item.items));
                }
            }
        }
    }

    /**
     * Adapter for the books inside one horizontal strip; each tap goes through onBookClicked and
     * its double-click guard.
     */
    private class BookAdapter extends BaseQuickAdapter<BookItem, BaseViewHolder> {

        BookAdapter(@Nullable List<BookItem> data) {
            super(R.layout.layout_book_download_item, data);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
            // Wrap-content width and 6 dp left and right margins let several covers sit side by
            // side in the horizontal strip instead of each filling the row.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.leftMargin = lp.rightMargin = CommonUtils.dp2px(parent.getContext(), 6.0F);
            holder.itemView.setLayoutParams(lp);
            return holder;
        }

        @Override
        protected void convert(final BaseViewHolder holder, final BookItem item) {
            holder.setText(R.id.book_title, item.bookname);
            // Cover URLs go through CommonUtils.toAbsoluteUrl before loading; the memory cache is
            // skipped for these images and a default background shows while loading or on error.
            Glide.with(BookListActivity.this)
                    .load(CommonUtils.toAbsoluteUrl(item.icon))
                    .apply(new RequestOptions()
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.book_default_bg)
                            .error(R.drawable.book_default_bg))
                    .into((ImageView)holder.getView(R.id.book_image));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBookClicked(item, holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Runs the catalog load off the main thread and hands the parsed entries back to the activity
     * passed into each callback.
     */
    private static class LoadBookListTask extends ActivityTask<BookListActivity, Void, Void, Void> {

        /**
         * Written in the background thread by parseSections and read on the main thread in the
         * progress and post-execute callbacks, so it is volatile.
         */
        private volatile ArrayList<SectionItem> sectionItems;

        LoadBookListTask(BookListActivity context) {
            super(context);
        }

        @Override
        protected Void doInBackground(BookListActivity context, Void... params) {
            Context appContext = context.getApplicationContext();
            OkHttpClient client = context.getOkHttpClient();
            String classinit = context.vdir;
            String objstr = context.section;
            String pagetype = context.page;
            String booktype = context.type;
            String url = AppUtils.getHttpBaseUrl(appContext) + "/api/app/tape/bookList?vdir="+classinit+"&page="+pagetype;
            // The catalog cache file is chosen from the request URL, so each vdir and page pair
            // has its own cached copy.
            File destDir = FileUtils.getCacheFile(context, url);
            // The grade page is parsed from its own cached file and only supplies publisher icons
            // and tips; it can be null, which parseSections allows for.
            HomePage homePage = CommonUtils.parseJsonFile(FileUtils.getCacheFile(context, context.gradeUrl), HomePage.class);
            // Cached entries are parsed first so they can be shown before the network reply
            // arrives.
            if (destDir.exists()) {
                Logger2.d(TAG, "read cached book list");
                BookCatalog catalog = CommonUtils.parseJsonFile(destDir, BookCatalog.class);
                if (catalog != null) {
                    parseSections(catalog, homePage, objstr, booktype);
                }
            }
            // Without a network the task skips the progress report, so the cached result (or null)
            // arrives only through onPostExecute with fromCache false.
            if (NetworkUtils.isNetworkAvailable(appContext)) {
                // Publishes the cached sections, possibly null, before the blocking request so the
                // screen can show them meanwhile.
                publishProgress();
                Logger2.d(TAG, "request: " + url);
                // FORCE_NETWORK skips the HTTP cache; this code keeps its own copy in destDir
                // instead.
                Request request = new Request.Builder()
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .url(url)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String content = response.body().string();
                        BookCatalog catalog = CommonUtils.parseJson(content, BookCatalog.class);
                        if (catalog != null) {
                            // A successful parse replaces the cached sections, and only then is
                            // the raw reply written over the cache file and its books saved.
                            parseSections(catalog, homePage, objstr, booktype);
                            Logger2.d(TAG, "response success, save book list");
                            FileUtils.writeStringToFile(content, destDir, "utf-8");
                            cacheBooks(appContext, catalog);
                        }
                    }
                    // The body is closed whether or not the response succeeded.
                    if (response.body() != null) {
                        response.body().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Any failure above leaves sectionItems at its cached value, which onPostExecute then
            // delivers.
            return null;
        }

        /**
         * Turns the catalog into list entries, skipping sections whose name differs from objstr
         * (when objstr is set) and sections whose first group is missing or has no books. Only
         * that first group's books are shown. For schoolbook lists each kept section gets a header
         * first. Example: schoolbook, no objstr, sections A (first group with 3 books) and B (no
         * groups) give [header A, row A with 3 books].
         */
        private void parseSections(BookCatalog catalog, HomePage homePage, String objstr, String booktype) {
            if (catalog.sections != null) {
                ArrayList<SectionItem> items = new ArrayList<>();
                for (BookCatalog.CatalogSection section : catalog.sections) {
                    if (!TextUtils.isEmpty(objstr) && !objstr.equals(section.sectionname)) {
                        continue;
                    }
                    if (section.section == null || section.section.isEmpty()) {
                        continue;
                    }
                    BookCatalog.CatalogGroup group = section.section.get(0);
                    if (group == null || group.item == null || group.item.isEmpty()) {
                        continue;
                    }
                    if ("schoolbook".equals(booktype)) { //教材增加分组
                        String url = null;
                        String sectionDesc = null;
                        if (homePage != null) {
                            // The publisher lookup is keyed by section name; a found entry
                            // supplies the header icon and a tip shown in parentheses.
                            HomePage.PublisherInfo publisherInfo = homePage.publisher.get(section.sectionname);
                            if (publisherInfo != null) {
                                url = publisherInfo.icon;
                                if (!TextUtils.isEmpty(publisherInfo.tip)) {
                                    sectionDesc = "(" + publisherInfo.tip + ")";
                                }
                            }
                        }
                        items.add(new SectionItem(section.sectionname, sectionDesc, url));
                    }
                    items.add(new SectionItem(group.item, section.sectionname));
                }
                // sectionItems is replaced only when the catalog has a sections list; otherwise
                // the earlier result stays.
                sectionItems = items;
            }
        }

        /**
         * Saves the books of every group in every section, without the name filter or the
         * first-group limit parseSections applies.
         */
        private void cacheBooks(Context context, BookCatalog catalog) {
            if (catalog.sections != null) {
                ArrayList<BookItem> all = new ArrayList<>();
                for (BookCatalog.CatalogSection section : catalog.sections) {
                    if (section.section != null) {
                        for (BookCatalog.CatalogGroup group : section.section) {
                            if (group != null && group.item != null) {
                                all.addAll(group.item);
                            }
                        }
                    }
                }
                BookManager.getInstance().saveBooks(context, all);
            }
        }

        @Override
        protected void onProgressUpdate(BookListActivity context, Void... books) {
            // Delivery is skipped when no activity is passed, the activity is finishing, or the
            // task was cancelled.
            if (context != null && !context.isFinishing() && !isCancelled()) {
                context.onBookListLoaded(sectionItems, true);
            }
        }

        @Override
        protected void onPostExecute(BookListActivity context, Void book) {
            // The final report uses the network result when one was parsed, else the cached one,
            // and is flagged as not from the cache so the spinner is hidden.
            if (context != null && !context.isFinishing() && !isCancelled()) {
                context.onBookListLoaded(sectionItems, false);
            }
        }
    }
}
