/*
 * Shows a grade catalogue as a grid under a header bar that fades in as the list scrolls. onCreate
 * sets up the grid and builds the list URL from the "type" extra, then loadGradeList runs
 * GradeListTask, which reads a cached JSON copy, fetches a fresh one when the network is up, and
 * hands each stage to onGradeLoaded. That method refills the items list shared with GradeAdapter
 * and stores the publisher flag, tip link and hot word that later taps read. openBook, openSearch
 * and openScanner turn those taps into other activities.
 */
package com.valletix.jalrorix.book;

import android.content.Context;
import com.jalrorix.util.ActivityTask;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.AbsPayActivity;
import com.valletix.jalrorix.model.HomePage;
import com.valletix.jalrorix.model.TextImage;
import com.jalrorix.commonlib.ImageLoader;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.ProgressTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 年级列表
 */
public class GradeListActivity extends AbsPayActivity {

    @BindView(R.id.status_bar_layout)
    View statusBarLayout;
    @BindView(R.id.action_bar_layout)
    View actionBarLayout;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.search_text)
    TextView searchView;
    @BindView(R.id.scanner)
    ImageView scannerView;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.progress)
    View progressView;

    /* 标题栏透明度渐变的滚动距离 */
    private int scrollThreshold;
    /* 前景色是否为深色 */
    private boolean darkIcons;
    /* 教材类型，schoolbook 为课本 */
    private String type;
    /* 教材列表 URL */
    private String gradeUrl;
    /* 是否有出版社, 有出版社的使用 BookListActivity */
    private boolean hasPublisher;
    /* 点击提示栏打开的 URL */
    private String settledUrl;
    /* 热搜词 */
    private String hotWords;

    /* 年级列表 */
    private List<GradeItem> items = new ArrayList<>();
    /**
     * Reads the activity's items field directly, so every change to items must be followed by a
     * notify call on this adapter.
     */
    private GradeAdapter adapter;
    /**
     * Holds only the most recently started load, which is the one onDestroy cancels.
     */
    private GradeListTask task;

    /**
     * Drives the header fade from the position of row 0, the banner, rather than from accumulated
     * dy.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Returns null once row 0 is scrolled out and recycled, which is why the else branch
            // exists.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
            if (holder != null) {
                applyScrollAlpha(holder.itemView.getTop());
            } else {
                // With the banner gone the header is treated as fully scrolled, so it becomes
                // opaque (alpha 255).
                applyScrollAlpha(scrollThreshold);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 200 dp of banner travel takes the header from transparent to opaque; in pixels it
        // depends on screen density, for example 600 px at density 3.
        scrollThreshold = AppUtils.dpToPx(getApplicationContext(), 200);

        // KitKat can only make the status bar translucent; Lollipop and later draw content under a
        // fully transparent bar, so the statusBarLayout placeholder can supply the bar color
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 内容延伸到状态栏下方，状态栏透明
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The views must exist before binding, so setContentView has to run before
        // ButterKnife.bind, and every use of a bound view comes after it.
        setContentView(R.layout.activity_grade_list);
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sizes the placeholder to the real status bar height so the action bar starts below
            // the system icons when content is laid out under the bar.
            statusBarLayout.getLayoutParams().height = AppUtils.getStatusBarHeight(this);
        }

        // Grade tiles (types 2 and 3) share a row spanCount at a time, while the banner and
        // section headers (types 0 and 1) take a whole row.
        final int spanCount = getResources().getInteger(R.integer.grade_span_count);
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Positions come from the same items list the adapter counts, so the lookup stays
                // in step with the adapter as long as both read it after the same change.
                int type = items.get(position).type;
                switch (type) {
                    case 2:
                    case 3:
                        return 1;
                    default:
                        return spanCount;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GradeAdapter(this);
        recyclerView.setAdapter(adapter);
        // Added after the adapter is set; no alpha is applied until the first scroll event, so the
        // header keeps its layout colors until then.
        recyclerView.addOnScrollListener(scrollListener);

        type = getIntent().getStringExtra("type");
        // The cache file name is derived from this URL, so each book type keeps its own cached
        // grade list.
        gradeUrl = com.valletix.jalrorix.utils.AppUtils.getHttpBaseUrl(this) + "/api/app/tape/gradeList/" + type;
        // Starts the first load here; the empty view triggers the same method again as a retry.
        loadGradeList();

        // 返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 搜索
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search treats "schoolbook" as book type 0 and any other type, including null, as
                // 1; search mode 1 marks a search-box launch.
                int bookType = "schoolbook".equals(type)? 0 : 1;
                openSearch(bookType, null, 1);
            }
        });
        // 扫码
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption stops the pending callbacks from reaching a destroyed
        // activity; the callbacks also check isFinishing themselves.
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Also bound as the empty view's click handler, so tapping the empty state re-runs the whole
     * cache-then-network load.
     */
    @OnClick(R.id.empty_view)
    public void loadGradeList() {
        Logger2.i("GradeListActivity", "loadGradeList");
        // The progress view stays visible through the cached pass and is hidden only by the final
        // callback.
        progressView.setVisibility(View.VISIBLE);
        task = new GradeListTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void applyScrollAlpha(int top) {
        // Distance is clamped to the threshold and scaled to 0..255; with a 600 px threshold, top
        // -150 gives 150*255/600 = 63, and top -900 clamps to 600, giving 255.
        int alpha = Math.min(Math.abs(top), scrollThreshold) * 255 / scrollThreshold;
        // toolbarColor and statusbarColor are inherited fields; only their alpha is replaced, so
        // the hue stays fixed while the opacity follows the scroll.
        int toolbarColor = ColorUtils.setAlphaComponent(this.toolbarColor, alpha);
        int statusbarColor = ColorUtils.setAlphaComponent(this.statusbarColor, alpha);
        statusBarLayout.setBackgroundColor(statusbarColor);
        actionBarLayout.setBackgroundColor(toolbarColor);

        // Past half opacity the header is light enough that dark icons are used; 63 stays light
        // and 191 switches to dark.
        boolean isDark = alpha > 127;
        // Icons, the search background, the status icon style and the divider are reset only when
        // the state flips, not on every scroll event.
        if (darkIcons != isDark) {
            darkIcons = isDark;
            back.setImageResource(isDark ? R.drawable.ic_arrow_back_black : R.drawable.ic_arrow_back_white);
            scannerView.setImageResource(isDark ? R.drawable.ic_scanner_black : R.drawable.ic_scanner_white);
            searchView.setBackgroundResource(isDark ? R.drawable.search_view_bg_dark : R.drawable.search_view_bg);
            setDarkStatusIcon(isDark);
            divider.setVisibility(isDark ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called twice per load when online: with finished false after the cached pass, then with
     * finished true after the network pass. The items and data arguments come from the task, not
     * the activity.
     */
    private void onGradeLoaded(List<GradeItem> items, HomePage data, final boolean finished) {
        Logger2.i("GradeListActivity", "onGradeLoaded");
        if (finished) {
            progressView.setVisibility(View.GONE);
            // Any parsed data produces at least the banner row, so the empty view appears only
            // when neither the cache nor the network gave a usable list.
            emptyView.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        // The shared list is cleared even when the new items are null, so a failed load shows an
        // empty grid rather than stale rows.
        this.items.clear();
        if (data != null) {
            // When data is null these fields keep their previous values, so openBook and the tip
            // bar go on using the last loaded state.
            hasPublisher = data.publisher != null && !data.publisher.isEmpty();
            settledUrl = (data.settled != null)? data.settled.url : null;
            // 取第一个热搜词作为搜索框提示
            hotWords = (data.serch_hotwords != null && data.serch_hotwords.length > 0) ? data.serch_hotwords[0] : null;
            searchView.setText(hotWords);
        }
        if (items != null) {
            this.items.addAll(items);
        }
        // A full refresh is required because the list was cleared and replaced wholesale, not
        // edited item by item.
        adapter.notifyDataSetChanged();
    }

    /**
     * bookType selects the catalogue, query is added only when given, and type is the launch mode;
     * the current hot word is always passed along, even when null.
     */
    private void openSearch(int bookType, String query, int type) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("booktype", bookType);
        if (query != null) {
            intent.putExtra("query", query);
        }
        intent.putExtra("type", type);
        intent.putExtra("hot_search", hotWords);
        startActivity(intent);
    }

    private void openScanner() {
        onStartScanner(new BaseActivity.ScannerListener() {
            @Override
            public void onScannerResult(String result, String format) {
                // Empty or null scan results are ignored; otherwise the scanned text becomes the
                // query with launch mode 2.
                if (!TextUtils.isEmpty(result)) {
                    int bookType = "schoolbook".equals(type)? 0 : 1;
                    openSearch(bookType, result, 2);
                }
            }
        });
    }

    /**
     * The choice of target reads hasPublisher from the last loaded data; both targets get the same
     * item fields, but only the publisher route also gets the grade list URL.
     */
    private void openBook(HomePage.SectionItem item) {
        if (hasPublisher) {
            Intent intent = new Intent(this, BookListActivity.class);
            intent.putExtra("vdir", item.path);
            intent.putExtra("itemname", item.itemname);
            intent.putExtra("section", "");
            intent.putExtra("page", item.page);
            intent.putExtra("type", type);
            intent.putExtra("grade_url", gradeUrl);
            startActivity(intent);
        } else {
            // 没有出版社系列专题的，直接跳转到书籍列表页
            Intent intent = new Intent(this, BookListActivity2.class);
            intent.putExtra("vdir", item.path);
            intent.putExtra("itemname", item.itemname);
            intent.putExtra("section", "");
            intent.putExtra("page", item.page);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    /**
     * A row of the grid whose type doubles as the adapter view type: 0 banner, 1 section header, 2
     * image-only tile, 3 named tile. Only the fields matching the type are set.
     */
    private static class GradeItem {
        int type;
        HomePage.SectionItem item;
        TextImage banner;
        String title;

        public GradeItem(TextImage image) {
            type = 0;
            banner = image;
        }

        public GradeItem(String title) {
            type = 1;
            this.title = title;
        }

        public GradeItem(HomePage.SectionItem item, int type) {
            this.type = type;
            this.item = item;
        }
    }

    /**
     * Runs the load off the main thread; data and items are written in doInBackground and read
     * back on the UI thread by the two callbacks.
     */
    private static class GradeListTask extends ActivityTask<GradeListActivity, Void, Void, Void> {

        HomePage data;
        List<GradeItem> items;

        GradeListTask(GradeListActivity activity) {
            super(activity);
        }

        @Override
        protected Void doInBackground(GradeListActivity activity, Void... params) {
            Logger2.d("GradeListActivity", "start doInBackground");
            Context context = activity.getApplicationContext();
            OkHttpClient okHttpClient = activity.getOkHttpClient();
            // The cache file is keyed by gradeUrl, and the same file is read first and overwritten
            // after a successful fetch.
            File cacheFile = FileUtils.getCacheFile(activity, activity.gradeUrl);
            if (cacheFile.exists()) {
                Logger2.d("GradeListActivity", "read cached grade list");
                // A missing or unparseable cache leaves data and items unset, so the cached pass
                // shows an empty grid.
                data = AppUtils.readJsonFile(cacheFile, HomePage.class);
                if (data != null) {
                    items = buildItems(data);
                }
            }
            // Offline, no progress is published and the cached result reaches the screen only
            // through onPostExecute.
            if (NetworkUtils.isNetworkAvailable(context)) {
                // Publishes the cached result before the network call so the grid fills while the
                // request is in flight.
                publishProgress();
                Logger2.d("GradeListActivity", "request: " + activity.gradeUrl);
                // FORCE_NETWORK skips OkHttp's HTTP cache; this screen keeps its own file cache
                // instead.
                Request request = new Request.Builder()
                        .cacheControl(CacheControl.FORCE_NETWORK)
                        .url(activity.gradeUrl)
                        .build();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String responseStr = response.body().string();
                        // Only a body that parses replaces the cached data and is written to disk,
                        // so a bad response keeps the cached list on screen.
                        data = AppUtils.parseJson(responseStr, HomePage.class);
                        if (data != null) {
                            items = buildItems(data);
                            Logger2.d("GradeListActivity", "response success, save grade list");
                            FileUtils.writeString(responseStr, cacheFile, "utf-8");
                        }
                    }
                    // The body is closed on every path that gets a response, including non-2xx
                    // ones, so the connection is released.
                    if (response.body() != null) {
                        response.body().close();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            Logger2.d("GradeListActivity", "stop doInBackground");
            return null;
        }

        /**
         * Flattens the page into rows: sections A (3 items) and B (2 items) give banner, header A,
         * 2, 2, 2, header B, 3, 3, which is 8 rows. Sections with a null section list add no
         * header and do not end the "first" run.
         */
        private List<GradeItem> buildItems(HomePage data) {
            List<GradeItem> itemList = new ArrayList<>();
            // The banner row is always added, even when banner_image is null; the adapter then
            // shows the default banner.
            itemList.add(new GradeItem(data.banner_image));
            boolean isFirst = true;
            if (data.sections != null) {
                for (HomePage.Section section : data.sections) {
                    if (section.section != null) {
                        itemList.add(new GradeItem(section.sectionname));
                        for (HomePage.SectionGroup group : section.section) {
                            for (HomePage.SectionItem item : group.item) {
                                itemList.add(new GradeItem(item, isFirst ? 2 : 3));
                            }
                        }
                        // Only the first section that actually has groups gets image tiles (type
                        // 2); every later one gets named tiles (type 3).
                        isFirst = false;
                    }
                }
            }
            return itemList;
        }

        @Override
        protected void onProgressUpdate(GradeListActivity activity, Void... params) {
            // The activity may be null or finishing by the time the callback runs, so no views are
            // touched in that case.
            if (activity != null && !activity.isFinishing()) {
                activity.onGradeLoaded(items, data, false);
            }
        }

        @Override
        protected void onPostExecute(GradeListActivity activity, Void data) {
            if (activity != null && !activity.isFinishing()) {
                // this.data is needed because the parameter named data is the Void result of
                // doInBackground.
                activity.onGradeLoaded(items, this.data, true);
            }
        }
    }

    /**
     * Holder for type 3 tiles, which show a name and an icon.
     */
    private static class GradeViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView imageView;

        GradeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.grade_name);
            imageView = (ImageView) itemView.findViewById(R.id.grade_img);
        }
    }

    /**
     * Holder for type 2 tiles, which show an image only.
     */
    private static class GradeImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        GradeImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.grade_img);
        }
    }

    private static class SectionHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View dividerView;

        SectionHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.section_name);
            dividerView = itemView.findViewById(R.id.section_divider);
        }
    }

    private static class BannerHolder extends RecyclerView.ViewHolder {
        TextView bannerText;
        ImageView bannerImage;
        View tipsLayout;

        BannerHolder(View itemView) {
            super(itemView);
            bannerText = (TextView) itemView.findViewById(R.id.grade_banner_text);
            bannerImage = (ImageView) itemView.findViewById(R.id.grade_banner_image);
            tipsLayout = itemView.findViewById(R.id.tips_layout);
        }
    }

    /**
     * Inner (non-static) class so it can read items, settledUrl and the open methods of the
     * activity.
     */
    private class GradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        LayoutInflater inflater;

        GradeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View types match GradeItem.type; any value other than 0, 1 or 2 falls through to the
            // named-tile layout.
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.layout_banner, parent, false);
                return new BannerHolder(view);
            } else if (viewType == 1) {
                View view = inflater.inflate(R.layout.layout_grade_list_header, parent, false);
                return new SectionHolder(view);
            } else if (viewType == 2) {
                View view = inflater.inflate(R.layout.layout_grade_list2, parent, false);
                return new GradeImageHolder(view);
            } else {
                View view = inflater.inflate(R.layout.layout_grade_list, parent, false);
                return new GradeViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding dispatches on the holder class, which follows from the view type that
            // created it.
            if (holder instanceof BannerHolder) {
                BannerHolder viewHolder = (BannerHolder) holder;
                final GradeItem gradeItem = items.get(position);
                // With no banner the default image is shown and the text hidden; the tip bar below
                // is still bound from settledUrl.
                if (gradeItem.banner == null) {
                    viewHolder.bannerImage.setImageResource(R.drawable.default_banner);
                    viewHolder.bannerText.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(gradeItem.banner.text)) {
                        viewHolder.bannerText.setVisibility(View.GONE);
                    } else {
                        viewHolder.bannerText.setVisibility(View.VISIBLE);
                        viewHolder.bannerText.setText(gradeItem.banner.text);
                    }
                    if (TextUtils.isEmpty(gradeItem.banner.img)) {
                        viewHolder.bannerImage.setImageResource(R.drawable.default_banner);
                    } else {
                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .placeholder(R.drawable.default_banner)
                                .error(R.drawable.default_banner);
                        ImageLoader.with(GradeListActivity.this)
                                .load(AppUtils.resolveUrl(gradeItem.banner.img))
                                .apply(options)
                                .into(viewHolder.bannerImage);
                    }
                    // A zero or negative height keeps the layout's own image height; positive
                    // values are in dp.
                    if (gradeItem.banner.height > 0) {
                        ViewGroup.LayoutParams params = viewHolder.bannerImage.getLayoutParams();
                        params.height = AppUtils.dpToPx(GradeListActivity.this, gradeItem.banner.height);
                        viewHolder.bannerImage.setLayoutParams(params);
                    }
                    // The click listener is attached only when a banner URL is present.
                    if (!TextUtils.isEmpty(gradeItem.banner.url)) {
                        viewHolder.bannerImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openView(gradeItem.banner.url);
                            }
                        });
                    }
                }
                // The tip bar is shown only when the last load supplied a settled URL; the
                // listener reads settledUrl when tapped, not when bound.
                viewHolder.tipsLayout.setVisibility(TextUtils.isEmpty(settledUrl)? View.GONE : View.VISIBLE);
                viewHolder.tipsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openView(settledUrl);
                    }
                });
            } else if (holder instanceof SectionHolder) {
                SectionHolder viewHolder = (SectionHolder) holder;
                GradeItem item = items.get(position);
                viewHolder.titleView.setText(item.title);
            } else if (holder instanceof GradeImageHolder) {
                GradeImageHolder viewHolder = (GradeImageHolder) holder;
                Log.i("GradeListActivity", "onBindViewHolder: ");
                final GradeItem item = items.get(position);
                // Icons are cached on disk in their source form, with a placeholder shown until
                // loaded and on error.
                ImageLoader.with(GradeListActivity.this)
                        .load(item.item.icon)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.drawable.default_grade_bg)
                        .error(R.drawable.default_grade_bg)
                        .into(viewHolder.imageView);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBook(item.item);
                    }
                });
            } else {
                GradeViewHolder viewHolder = (GradeViewHolder) holder;
                final GradeItem item = items.get(position);
                // Named tiles load the icon with default options and show the item name beside it;
                // the tap opens the same book flow as the image tiles.
                viewHolder.nameView.setText(item.item.itemname);
                ImageLoader.with(GradeListActivity.this)
                        .load(item.item.icon)
                        .apply(new RequestOptions())
                        .into(viewHolder.imageView);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBook(item.item);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Delegates to GradeItem.type, the same value the span lookup switches on.
            GradeItem item = items.get(position);
            return item.type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
