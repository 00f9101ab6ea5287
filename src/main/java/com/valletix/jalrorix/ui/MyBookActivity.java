/*
 * Lists the books the user has ordered in a grid, marks the ones already downloaded, and opens a
 * book on tap. startLoad runs BookListTask against the ordered-books endpoint, and the task
 * reports back through onLoadBookListDone. That method stores the list the adapter reads, toggles
 * the empty text, and starts UnpaidTokenTask. UnpaidTokenTask reconciles the stored access tokens
 * of charged local books with the ordered list. Each task is cancelled when replaced and again in
 * onDestroy.
 */
package com.valletix.jalrorix.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.common.app.AbsActivity;
import com.jalrorix.util.ActivityTask;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.auth.AuthUtil;
import com.valletix.jalrorix.provider.ProviderContract;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.galveren.ienglish.entrance.Flippedjxb;
import com.galveren.flippedjxb.sdk.data.FileState;

import java.util.ArrayList;
import java.util.List;

import com.jalrorix.util.Logger2;
import jalrorix.booksdk.BookSdk;
import jalrorix.booksdk.bean.BookList;

public class MyBookActivity extends AbsActivity implements BookListTask.BookListCallback {
    RecyclerView recyclerView;
    TextView textView;
    View progressbar;
    /**
     * Replaced wholesale by each load result and read directly by the adapter; it is null before
     * the first result.
     */
    List<BookList.Item> data;
    private BookAdapter mAdapter;
    BookListTask loadTask;
    UnpaidTokenTask tokenTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的订购书本");

        setContentView(R.layout.activity_my_book);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        textView = (TextView)findViewById(R.id.empty);
        progressbar = findViewById(R.id.progress);

        // The column count comes from a resource integer, so it can vary with the screen
        // configuration.
        int spanCount = getResources().getInteger(R.integer.book_span_count);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);

        recyclerView.setLayoutManager(gridLayoutManager);

        mAdapter = new BookAdapter();
        recyclerView.setAdapter(mAdapter);
        startLoad();
   }

    public void startLoad() {
        Logger2.info("start load");
        textView.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);
        // Cancels an earlier load so that the restarted load replaces it.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new BookListTask(this, this);
        // The endpoint URL is passed as the task parameter.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                CommonUtils.getServerUrl(this) + "/api/app/my_orderbooks");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (tokenTask != null) {
            tokenTask.cancel(true);
        }
    }

    @Override
    public void onLoadBookListDone(List<BookList.Item> data) {
        // The token task starts even when the list is null or empty; in that case it collects
        // every charged local book that still holds a token.
        progressbar.setVisibility(View.GONE);
        this.data = data;
        if (data == null || data.isEmpty()) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        if (tokenTask != null) {
            tokenTask.cancel(true);
        }
        tokenTask = new UnpaidTokenTask(this);
        tokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * For each charged book in the local book table, compares whether the user holds a tape or
     * click token with whether the book is in the ordered list, and collects the mismatches for
     * AuthUtil.updateTokens. For example, a listed book with no token is collected, an unlisted
     * book with a tape token is collected, and a listed book with a click token is skipped.
     */
    private static class UnpaidTokenTask extends ActivityTask<MyBookActivity, Void, Void, Void> {

        UnpaidTokenTask(MyBookActivity activity) {
            super(activity);
        }

        @Override
        protected Void doInBackground(MyBookActivity activity, Void... params) {
            try {
                ArrayList<String> bookIds = new ArrayList<>();
                // Reads every row and column of the book table, with no filter or sort order.
                Cursor cursor = activity.getContentResolver().query(ProviderContract.BookTable.CONTENT_URI,
                        null,
                        null,
                        null,
                        null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        BookList.Item item = BookMainActivity.fromCursor(cursor);
                        if (item.charge) {
                            // Tokens are looked up by book id, by kind, and by the current user
                            // code.
                            String userId = com.jalrorix.util.AppUtils.getUserCode(activity);
                            String tape_token = PrefsUtil.getAccessToken(activity, item.bookid, "tape", userId);
                            String click_token = PrefsUtil.getAccessToken(activity, item.bookid, "click", userId);
                            if (TextUtils.isEmpty(tape_token) && TextUtils.isEmpty(click_token)) {
                                // contains uses BookList.Item's equals to match a table row
                                // against the server list.
                                if (activity.data != null && activity.data.contains(item)) {
                                    bookIds.add(item.bookid);
                                    Logger2.info("更新未订购token：" + item.bookid);
                                }
                            } else {
                                if (activity.data == null || !activity.data.contains(item)) {
                                    bookIds.add(item.bookid);
                                    Logger2.info("更新已订购token：" + item.bookid);
                                }
                            }
                        }
                    }
                    cursor.close();
                }
                // Runs even when nothing was collected, passing an empty id list; any exception is
                // printed and ends the pass.
                AuthUtil.updateTokens(activity, bookIds, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private void onBookClick(BookList.Item item) {
       BookMainActivity.openBookView(this, item);
    }

    private class BookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_book_list_item, parent, false);
            return new BookViewHolder(view, MyBookActivity.this);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BookViewHolder bookViewHolder = (BookViewHolder) holder;
            // Reads the activity's current list, the same one getItemCount measured.
            BookList.Item item = data.get(position);
            // Stored so that the holder's single click listener opens whichever book is bound now.
            bookViewHolder.book = item;
            if (!TextUtils.isEmpty(item.grade)) {
                // With a grade, the grade and the space-prefixed name go to setColoredTitle in the
                // theme color; otherwise the plain name is shown.
                CommonUtils.setColoredTitle(MyBookActivity.this, bookViewHolder.title, " " + item.bookname, item.grade, themeColor);
            } else {
                bookViewHolder.title.setText(item.bookname);
            }
            updateBookState(bookViewHolder, item);
            BookMainActivity.displayImage(MyBookActivity.this, bookViewHolder.image, item.icon, R.drawable.book_default_bg);
        }

        @Override
        public int getItemCount() {
            // Zero before the first result arrives and when the load returned null.
            return data != null ? data.size() : 0;
        }
    }

    /**
     * Downloaded state is looked up per SDK. Jalrorix books use bookid and renjiao books use
     * publish_bookid, and for both a status of 2 shows the flag. Waiyan books are checked through
     * Flippedjxb after setting its user to the stored phone, and only UNZIPSUCCESS shows the flag.
     * Books matching none of these leave the flag untouched.
     */
    private void updateBookState(BookViewHolder bookViewHolder, BookList.Item item) {
        if (BookMainActivity.isJalrorixBook(item.sdk_id)) {
            if (BookSdk.getInstance().getBookStatus(item.bookid) == 2) {
                bookViewHolder.flag.setText("已下载");
                bookViewHolder.flag.setVisibility(View.VISIBLE);
            } else {
                bookViewHolder.flag.setVisibility(View.GONE);
            }
        } else if (BookMainActivity.isRenjiaoBook(item.sdk_id)) {
            if (BookSdk.getInstance().getBookStatus(item.publish_bookid) == 2) {
                bookViewHolder.flag.setText("已下载");
                bookViewHolder.flag.setVisibility(View.VISIBLE);
            } else {
                bookViewHolder.flag.setVisibility(View.GONE);
            }
        } else if (BookMainActivity.isWaiyanBook(item.sdk_id)) {
            Flippedjxb.setUserID(PrefUtils.getString(this, "user_phone", ""));
            if (Flippedjxb.getBookState(this, item.publish_bookid) == FileState.UNZIPSUCCESS) {
                bookViewHolder.flag.setText("已下载");
                bookViewHolder.flag.setVisibility(View.VISIBLE);
            } else {
                bookViewHolder.flag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The views are looked up once per holder and reused across binds.
     */
    static class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView flag;
        public BookList.Item book;

        BookViewHolder(View itemView, final MyBookActivity activity) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.book_title);
            image = (ImageView) itemView.findViewById(R.id.book_image);
            flag = (TextView) itemView.findViewById(R.id.cr_flag);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBookClick(book);
                }
            });
        }
    }
}
