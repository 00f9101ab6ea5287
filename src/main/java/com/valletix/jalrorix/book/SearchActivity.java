/*
 * Runs a book search screen. A query, search type and book type come from the launching intent or
 * from the toolbar search bar. loadBooks builds a request URL, fetches the list on an IO thread
 * through BookDownloadUtils and hands the result to showBooks on the main thread. showBooks
 * replaces or extends the shared books list, saves non-empty results through BookManager and
 * refreshes the grid adapter, which reads that same list. A bottom pull on the refresh layout asks
 * for the next page, while the scroll listener only shows a hint at the end, and tapping a cell
 * opens its book.
 */
package com.valletix.jalrorix.book;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.ToolbarActivity;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.jalrorix.tools.RecyclerViewHelper;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.Utils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookItem;

public class SearchActivity extends ToolbarActivity {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout swipyRefreshLayout;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.empty_view)
    TextView mEmptyView;
    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;
    /**
     * Starts at 1, grows on a bottom pull and steps back when that page fails. showBooks appends
     * results only when page is above 1 and replaces the list otherwise.
     */
    private int page = 1;
    /**
     * Null until a result arrives and shared with BookAdapter, which counts null as empty. On page
     * 1 it becomes the result list itself, so a failed first page leaves it null.
     */
    private List<BookItem> books;
    private BookAdapter adapter;
    private RecyclerViewHelper recyclerViewHelper;
    /**
     * Holds the single request in flight. Starting a new load disposes the previous one, so only
     * the latest search reaches showBooks.
     */
    private Disposable loadDisposable;

    private String query;
    private int bookType;
    /**
     * 2 selects the search_scnamicode endpoint and any other value the textbook keyword search. It
     * defaults to 1 from the intent, and every submit resets it to 1.
     */
    private int searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        query = intent.getStringExtra("query");
        searchType = intent.getIntExtra("type", 1);
        bookType = intent.getIntExtra("booktype", 0);
        String hintText = intent.getStringExtra("hot_search");
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        int spanCount = getResources().getInteger(R.integer.book_span_count);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, spanCount);
        mRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new BookAdapter();
        recyclerViewHelper = new RecyclerViewHelper(this, mRecyclerView, frameLayout);
        recyclerViewHelper.setEmptyText("没有搜索结果");
        recyclerViewHelper.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(loadMoreListener);
        setDarkStatusIcon(true);
        showSearchBar("", hintText, "搜索", false);
        swipyRefreshLayout.setColorSchemeResources(R.color.theme_color);
        // Only a pull from the bottom edge loads more; a pull from the top does nothing.
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadNextPage();
                }
            }
        });
        // Without a query in the intent nothing loads until the user submits one.
        if (!TextUtils.isEmpty(query)) {
            loadBooks(searchType, query, bookType, page);
            //隐藏键盘
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    @Override
    protected void onSearchSubmit(EditText editText) {
        CharSequence queryText = editText.getText();
        // Blank or whitespace-only input is ignored. A submit always switches to keyword search
        // and resets to page 1, with the bottom pull off until that page arrives, so the old list
        // is replaced rather than extended.
        if (queryText != null && TextUtils.getTrimmedLength(queryText) > 0) {
            searchType = 1;
            query = queryText.toString();
            page = 1;
            swipyRefreshLayout.setEnabled(false);
            loadBooks(searchType, query, bookType, page);
            Utils.hideKeyboard(this, editText);
        }
    }

    private void openBook(BookItem book) {
        BookDownloadUtils.openBook2(this, book);
    }

    private void loadNextPage() {
        // page is raised before the request and the error handler lowers it again. After a failed
        // page 3, the next pull asks for page 3 once more.
        page++;
        loadBooks(searchType, query, bookType, page);
    }

    private void loadBooks(int type, String key, int bookType, int page) {
        String url;
        // Code search sends only the encoded key and ignores page and bookType. For key "math
        // book", bookType 0 and page 2, the keyword URL is
        // /api/app/search_textbooks?key_words=math%20book&booktype=0&cur_page=2.
        if (type == 2) {
            url = "/api/app/search_scnamicode?scnamicode=" + Uri.encode(key);
        } else {
            url = "/api/app/search_textbooks?key_words="+Uri.encode(key)+"&booktype="+bookType+"&cur_page=" + page;
        }
        Logger2.debug("SearchActivity", "start load: " + url);
        recyclerViewHelper.showDefault();
        progressBar.setVisibility(View.VISIBLE);
        // Disposing the earlier request drops all of its callbacks, including its completion
        // action.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // Success goes to showBooks, and failure calls showBooks(null), steps page back and shows
        // a toast. RxJava never signals completion after an error, so the third action runs only
        // after a successful load.
        loadDisposable = BookDownloadUtils.loadBookList(this, AppUtils.getHttpBaseUrl(this)+url)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BookItem>>() {
                    @Override
                    public void accept(List<BookItem> bookItems) throws Exception {
                        showBooks(bookItems);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showBooks(null);
                        // Page 1 is never lowered, so page stays at least 1.
                        if (SearchActivity.this.page > 1) {
                            SearchActivity.this.page--;
                        }
                        toast("加载失败，请重试");
                    }
                }, new Action() {
                            @Override
                            public void run() throws Exception {
                                hideProgress();
                            }
                        }
                );
    }

    private void showBooks(List<BookItem> list) {
        Logger2.debug("SearchActivity", "onLoadBookListDone");
        // The bottom pull stays off for searchType 2, whose URL carries no page.
        swipyRefreshLayout.setEnabled(searchType != 2);
        swipyRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Later pages append only to an existing list, so a page 2 of 12 items toasts 12 and grows
        // books by 12. A null or empty later page, including one after an error, leaves books
        // unchanged and toasts no-more-data.
        if (books != null && page > 1) {
            if (list != null && !list.isEmpty()) {
                toast(getString(R.string.add_data_number, list.size()));
                books.addAll(list);
            } else {
                toast(getString(R.string.no_more_data));
            }
        } else {
            books = list;
        }
        if (list != null && !list.isEmpty()) {
            BookManager.getInstance().saveBooks(this, list);
        }
        // The helper state is chosen by network availability alone.
        if (NetworkUtils.isNetworkAvailable(this)) {
            recyclerViewHelper.showNoData();
        } else {
            recyclerViewHelper.showNetworkError();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fires when scrolling settles on the last item and only shows a hint to keep pulling up. The
     * load itself comes from the bottom pull.
     */
    private OnLastItemVisibleListener loadMoreListener = new OnLastItemVisibleListener() {

        @Override
        public void onLoadMore() {
            showSnackBar("继续上拉可以加载更多");
        }
    };

    static class BookViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView coverView;
        /**
         * Set on every bind and read at click time, so a recycled holder opens the book it
         * currently shows.
         */
        public BookItem book;

        BookViewHolder(View itemView, final SearchActivity activity) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.book_title);
            coverView = (ImageView) itemView.findViewById(R.id.book_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openBook(book);
                }
            });
        }
    }

    /**
     * Reads the activity's books field directly, so notifyDataSetChanged must follow any change to
     * that list.
     */
    private class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return books != null ? books.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_book_download_item, parent, false);
            return new BookViewHolder(view, SearchActivity.this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BookViewHolder bookHolder = (BookViewHolder) holder;
            BookItem book = books.get(position);
            bookHolder.book = book;
            // With a grade, the title gets a leading space and is styled with the grade and
            // themeColor through AppUtils; otherwise it is the plain book name.
            if (!TextUtils.isEmpty(book.grade)) {
                AppUtils.setStyledText(SearchActivity.this, bookHolder.titleView, " " + book.bookname, book.grade, themeColor);
            } else {
                bookHolder.titleView.setText(book.bookname);
            }
            // Covers skip Glide's memory cache and show book_default_bg both while loading and
            // when loading fails.
            Glide.with(SearchActivity.this)
                    .load(Utils.formatUrl(book.icon))
                    .apply(new RequestOptions()
                            .skipMemoryCache(true)
                            .placeholder(R.drawable.book_default_bg)
                            .error(R.drawable.book_default_bg))
                    .into(bookHolder.coverView);
        }
    }

    public interface LoadMoreCallback {
        void onLoadMore();
    }

    /**
     * Records the last visible adapter position on each scroll. It calls onLoadMore when scrolling
     * goes idle with that position at or past the final item, and subclasses supply only
     * onLoadMore.
     */
    abstract static class OnLastItemVisibleListener extends RecyclerView.OnScrollListener implements LoadMoreCallback {

        private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
        /**
         * Written in onScrolled and read in onScrollStateChanged; it stays 0 until the first
         * scroll.
         */
        private int lastVisibleItem;

        public enum LAYOUT_MANAGER_TYPE {
            LINEAR,
            GRID,
            STAGGERED_GRID
        }

        protected LAYOUT_MANAGER_TYPE layoutManagerType;
        /**
         * Allocated once at the span count of the first staggered layout seen, then reused on
         * every scroll.
         */
        private int[] lastPositions;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            // The type is detected on the first scroll and then cached. GridLayoutManager is
            // tested first because it extends LinearLayoutManager, and any other manager throws.
            if (layoutManagerType == null) {
                if (layoutManager instanceof GridLayoutManager) {
                    layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
                } else if (layoutManager instanceof LinearLayoutManager) {
                    layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
                } else {
                    throw new RuntimeException(
                            "Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
                }
            }

            switch (layoutManagerType) {
                case LINEAR:
                    lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    break;
                case GRID:
                    lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    break;
                case STAGGERED_GRID:
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    if (lastPositions == null) {
                        lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                    }
                    staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                    // Each span reports its own last position and the largest wins, so spans
                    // reporting 7, 9 and 8 give 9.
                    lastVisibleItem = findMaxPosition(lastPositions);
                    break;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            this.scrollState = newState;

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            // With 20 items, an idle state and last visible position 19, the check 19 >= 19 calls
            // onLoadMore. A layout with no children never triggers it.
            if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem >= totalItemCount - 1) {
                onLoadMore();
            }
        }

        private int findMaxPosition(int[] positions) {
            int max = positions[0];
            for (int n : positions) max = Math.max(max, n);
            return max;
        }


    }

}
