/*
 * Shows book search results in a grid, loaded either from a keyword search or from a scanned bar
 * code. A query from the search box, the launching intent or the scanner goes through
 * startLoad(int, String), which records query, type and page, builds the API path and passes the
 * full URL to startLoad(String). That method cancels any running BookListTask and starts a new
 * one, whose result comes back in onLoadBookListDone because the activity passes itself as the
 * callback. Pulling up from the bottom of the swipe layout raises page and requests the next
 * keyword page, which onLoadBookListDone appends to data, the list BookAdapter reads. The scroll
 * listener only shows a hint once the last item is visible.
 */
package com.valletix.jalrorix.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.common.app.AbsActivity;
import com.jalrorix.util.CommonUtils;
import com.valletix.jalrorix.view.SearchView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.List;

import com.jalrorix.util.Logger2;
import jalrorix.booksdk.bean.BookList;

/**
 * 搜索页面，支持上拉翻页
 */
public class SearchActivity extends AbsActivity implements BookListTask.BookListCallback {
    private static final String TAG = "SearchActivity";
    /**
     * Intent extra keys read in onCreate: ARG_TYPE holds TYPE_SEARCH or TYPE_BAR_CODE and defaults
     * to TYPE_SEARCH, while ARG_QUERY holds text to search for as soon as the page opens.
     */
    public static final String ARG_TYPE = "type";
    public static final String ARG_QUERY = "query";
    public static final int TYPE_SEARCH = 1;
    public static final int TYPE_BAR_CODE = 2;
    private BookAdapter mAdapter;
    private TextView mEmptyView;
    private ProgressBar progressBar;
    /**
     * Items shown by BookAdapter; replaced when page is 1 and appended to on later pages, and null
     * before the first result arrives or when a task reports null.
     */
    private List<BookList.Item> data;
    /**
     * Each new startLoad and onDestroy cancel the previous task, so only the newest request is
     * left running.
     */
    private BookListTask loadTask;
    private Toolbar toolbar;
    private SearchView searchView;
    private SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Query, page and type of the current search; the bottom-refresh handler reuses them to build
     * the next page URL.
     */
    private String query;
    private int page = 1;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The column count comes from an integer resource, so it can differ per screen
        // configuration.
        int spanCount = getResources().getInteger(R.integer.book_span_count);
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        mAdapter = new BookAdapter();
        recyclerView.setAdapter(mAdapter);
        // The listener field is set by its initializer before onCreate runs, so it is not null
        // here.
        recyclerView.addOnScrollListener(listener);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setBackgroundColor(themeColor);
        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.getSearchSrcTextView().setHint(getString(R.string.search_hint));
        // Non-empty submitted text starts a fresh keyword search; returning true tells SearchView
        // the query was handled, so the text stays in the box instead of being cleared.
        searchView.setOnQueryTextListener(new SearchView.QueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (!TextUtils.isEmpty(s)) {
                    startLoad(TYPE_SEARCH, s);
                    CommonUtils.hideKeyboard(SearchActivity.this, searchView);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }

            @Override
            public void onScanClick() {
                // Request code 100 ties this request to the matching case in
                // onRequestPermissionsResult; scanning starts at once only when camera permission
                // is already granted.
                if (ContextCompat.checkSelfPermission(SearchActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SearchActivity.this, new String[]{Manifest.permission.CAMERA}, 100);
                } else {
                    startScan();
                }
            }
        });
        // Focusing the edit text also triggers SearchView's focus listener, which shows the soft
        // keyboard.
        searchView.getSearchSrcTextView().requestFocus();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        swipyRefreshLayout.setColorSchemeResources(R.color.theme_color);
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
                // Only pulls from the bottom load more. Example: query "math" on page 1 becomes
                // page 2 and requests .../search_textbooks?key_words=math&cur_page=2.
                if (direction == com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection.BOTTOM) {
                    page++;
                    String url;
                    if (type == TYPE_BAR_CODE) {
                        url = "/api/app/search_scnamicode?scnamicode=" + Uri.encode(query);
                    } else {
                        url = "/api/app/search_textbooks?key_words=" + Uri.encode(query) + "&cur_page=" + page;
                    }
                    // Calls the URL overload directly so query, type and the raised page are kept;
                    // the other overload would reset page to 1.
                    startLoad(CommonUtils.getBaseUrl(SearchActivity.this) + url);
                }
            }
        });
        Intent intent = getIntent();
        // These locals shadow the fields of the same names; the fields are only set once
        // startLoad(int, String) runs.
        String query = intent.getStringExtra(ARG_QUERY);
        int type = intent.getIntExtra(ARG_TYPE, TYPE_SEARCH);
        if (!TextUtils.isEmpty(query)) {
            startLoad(type, query);
            // When a search starts from the intent the keyboard stays hidden so the results are
            // not covered.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a running task from reporting back to a destroyed activity through
        // this callback.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    toast("扫码需要相机权限，请到系统设置中开启");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The keyboard is hidden before scanning; an empty scan result is ignored and any other code
     * starts a bar-code search.
     */
    private void startScan() {
        CommonUtils.hideKeyboard(SearchActivity.this, searchView);
        onStartScanner(new ScannerCallback() {
            @Override
            public void onScanResult(String code, String format) {
                if (!TextUtils.isEmpty(code)) {
                    startLoad(TYPE_BAR_CODE, code);
                }
            }
        });
    }

    private void onBookClick(BookList.Item book) {
        BookMainActivity.openBookView(this, book);
    }

    /**
     * Hides the empty text and shows the spinner, then cancels the previous task before creating
     * the new one, so results from an older request are not waited on.
     */
    public void startLoad(String url) {
        Logger2.log(TAG, "start load");
        mEmptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new BookListTask(this, this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Starts a new search from page 1 and disables pull-up paging until the first page arrives, so
     * a bottom pull cannot ask for page 2 first. Example: TYPE_SEARCH with "a b" gives
     * .../search_textbooks?key_words=a%20b&cur_page=1, while TYPE_BAR_CODE gives
     * .../search_scnamicode?scnamicode=... with no page parameter.
     */
    public void startLoad(int type, String query) {
        this.query = query;
        page = 1;
        this.type = type;
        swipyRefreshLayout.setEnabled(false);
        String url;
        if (type == TYPE_BAR_CODE) {
            url = "/api/app/search_scnamicode?scnamicode=" + Uri.encode(query);
        } else {
            url = "/api/app/search_textbooks?key_words=" + Uri.encode(query) + "&cur_page=" + page;
        }
        startLoad(CommonUtils.getBaseUrl(SearchActivity.this) + url);
    }

    @Override
    public void onLoadBookListDone(List<BookList.Item> list) {
        Logger2.log(TAG, "onLoadBookListDone");
        // Paging is re-enabled only for keyword searches, since the bar-code URL has no page
        // parameter.
        swipyRefreshLayout.setEnabled(type != TYPE_BAR_CODE);
        swipyRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Page 1, or no data yet, replaces the list; a later page appends, and an empty or null
        // later page only shows a no-more-data toast. Example: 20 items shown and page 2 returns
        // 20 gives a toast with 20 and 40 items in data.
        if (this.data == null || page <= 1) {
            this.data = list;
        } else if (list == null || list.isEmpty()) {
            toast(getString(R.string.no_more_data));
        } else {
            toast(getString(R.string.add_data_number, list.size()));
            this.data.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
        // The empty view covers both a null list and an empty one, so a failed first load and a
        // search with no hits look the same.
        mEmptyView.setVisibility(this.data == null || this.data.isEmpty() ? View.VISIBLE : View.GONE);
    }


    /**
     * Implemented by LoadMoreScrollListener, which calls onLoadMore when scrolling stops with the
     * last item visible.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }


    /**
     * Only shows a hint to keep pulling up; the next page itself is loaded by the swipe layout's
     * bottom refresh.
     */
    private LoadMoreScrollListener listener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            showSnackBar("继续上拉可以加载更多");
        }
    };

    /**
     * Records the last visible adapter position on every scroll, then calls onLoadMore when
     * scrolling comes to rest at the end of the list.
     */
    abstract static class LoadMoreScrollListener extends RecyclerView.OnScrollListener implements LoadMoreListener {

        public enum LayoutManagerType {
            LINEAR,
            GRID,
            STAGGERED_GRID
        }

        /**
         * Detected from the layout manager on the first scroll and cached for later ones.
         */
        protected LayoutManagerType layoutType;

        private int scrollState = 0;
        private int[] staggeredPositions;
        private int lastVisiblePosition;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutType == null) {
                // GridLayoutManager is tested before LinearLayoutManager because it is a subclass
                // of it; in the other order a grid would be recorded as LINEAR.
                if (layoutManager instanceof GridLayoutManager) {
                    layoutType = LayoutManagerType.GRID;
                } else if (layoutManager instanceof LinearLayoutManager) {
                    layoutType = LayoutManagerType.LINEAR;
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    layoutType = LayoutManagerType.STAGGERED_GRID;
                } else {
                    // Any other layout manager fails on the first scroll rather than giving a
                    // wrong position.
                    throw new RuntimeException(
                            "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
                }
            }

            switch (layoutType) {
                case LINEAR:
                    lastVisiblePosition =
                            ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    break;
                case GRID:
                    lastVisiblePosition =
                            ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    break;
                case STAGGERED_GRID:
                    StaggeredGridLayoutManager staggeredGridLayoutManager =
                            (StaggeredGridLayoutManager) layoutManager;
                    // The array is sized once from the span count and reused; each span reports
                    // its own last visible position and the largest is kept. Example: spans
                    // reporting {7, 9} give 9.
                    if (staggeredPositions == null) {
                        staggeredPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                    }
                    staggeredGridLayoutManager.findLastVisibleItemPositions(staggeredPositions);
                    lastVisiblePosition = findMaxPosition(staggeredPositions);
                    break;
            }
        }

        private int findMaxPosition(int[] arr) {
            // Starts from arr[0], so arr must hold at least one element.
            int maxPosition = arr[0];
            for (int a : arr) {
                maxPosition = a > maxPosition ? a : maxPosition;
            }
            return maxPosition;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int childCount = layoutManager.getChildCount();
            int itemCount = layoutManager.getItemCount();
            // 滚动停止且最后一项可见时提示加载更多
            if (childCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition >= --itemCount) {
                onLoadMore();
            }
        }
    }

    private class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // A null list shows as zero items rather than failing.
            return data != null ? data.size() : 0;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.layout_book_list_item, parent, false);
            // The holder gets the activity so its click handler can reach onBookClick.
            return new BookViewHolder(itemView, SearchActivity.this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BookViewHolder bookViewHolder = (BookViewHolder) holder;
            BookList.Item book = data.get(position);
            // Stored on the holder so a click opens the item bound most recently, even after the
            // holder is recycled for another position.
            bookViewHolder.book = book;
            // A book with a grade gets its title styled through CommonUtils with a leading space
            // and the theme color; otherwise the plain name is shown.
            if (!TextUtils.isEmpty(book.grade)) {
                CommonUtils.setBookTitle(SearchActivity.this, bookViewHolder.titleView, " " + book.bookname, book.grade, themeColor);
            } else {
                bookViewHolder.titleView.setText(book.bookname);
            }
            // book_default_bg is passed as the placeholder image for the cover.
            BookMainActivity.displayImage(SearchActivity.this, bookViewHolder.imageView, book.icon, R.drawable.book_default_bg);
        }

    }

    static class BookViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView imageView;
        public BookList.Item book;

        BookViewHolder(View itemView, final SearchActivity activity) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.book_title);
            imageView = (ImageView) itemView.findViewById(R.id.book_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads book when clicked, not when the holder is built, so it follows later
                    // bindings.
                    activity.onBookClick(book);
                }
            });
        }
    }
}
