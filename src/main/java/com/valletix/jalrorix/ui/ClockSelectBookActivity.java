/*
 * Lists books so the user can pick one, and returns the choice as an activity result. initData
 * scans the book content provider and keeps downloaded books from the two BookSdk sources, plus
 * every book for which isWaiyanBook is true, tagging each with a status. The adapter renders that
 * status, and a row click calls done, which returns a result only for status 1. If no book
 * qualifies, a toast is shown and the activity closes at once.
 */
package com.valletix.jalrorix.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.auth.AuthUtil;
import com.valletix.jalrorix.common.app.AbsActivity;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

import jalrorix.booksdk.BookSdk;
import jalrorix.booksdk.bean.BookList;

public class ClockSelectBookActivity extends AbsActivity {

    /**
     * Filled once by initData in cursor order, so adapter positions index straight into it.
     */
    private List<BookItem> data = new ArrayList<>();
    /**
     * Read from the "selected_book_id" preference with "" as the default, so equals comparisons
     * never see null.
     */
    private String selectedBookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so leaving by back, home or the empty-list path reports RESULT_CANCELED
        // unless done replaces it.
        setResult(RESULT_CANCELED);
        setTitle("请选择已下载课本");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));
        initData();
        if (data.isEmpty()) {
            toast(getString(R.string.no_download_book));
            finish();
        } else {
            selectedBookId = PrefUtils.getString(this, "selected_book_id", "");
            RecyclerView recyclerView = new RecyclerView(this);
            setContentView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new BookAdapter());
        }
    }

    private void initData() {
        // Sorting by bookid ascending fixes the order of the rows on screen.
        Cursor cursor = getContentResolver().query(ProviderContract.BookTable.CONTENT_URI, null, null, null, "bookid ASC");
        if (cursor != null) {
            // One timestamp serves every token check in the scan.
            long currentTime = System.currentTimeMillis();
            while (cursor.moveToNext()) {
                BookList.Item item = BookMainActivity.fromCursor(cursor);
                if (BookMainActivity.isJalrorixBook(item.sdk_id)) {
                    if (BookSdk.getInstance().getDownloadState(item.bookid) == 2) {
                        BookItem bookItem = new BookItem();
                        // Books with tape_click equal to 1 get status 0 with no token check; for
                        // any other book the "tape" token decides between 1 (valid) and 2
                        // (expired).
                        if (item.tape_click == 1) {
                            bookItem.status = 0;
                        } else {
                            String token = AuthUtil.getToken(this, item.bookid, "tape");
                            bookItem.status = AuthUtil.isTokenValid(item.bookid, token, currentTime) ? 1 : 2;
                        }
                        bookItem.item = item;
                        data.add(bookItem);
                    }
                } else if (BookMainActivity.isRenjiaoBook(item.sdk_id)) {
                    // Download state is looked up by publish_bookid here, while the token is still
                    // looked up by bookid.
                    if (BookSdk.getInstance().getDownloadState(item.publish_bookid) == 2) {
                        BookItem bookItem = new BookItem();
                        if (item.tape_click == 1) {
                            bookItem.status = 0;
                        } else {
                            String token = AuthUtil.getToken(this, item.bookid, "tape");
                            bookItem.status = AuthUtil.isTokenValid(item.bookid, token, currentTime) ? 1 : 2;
                        }
                        bookItem.item = item;
                        data.add(bookItem);
                    }
                } else if (BookMainActivity.isWaiyanBook(item.sdk_id)) {
                    // These rows are added with no download or token check and always get status
                    // 0, so they appear but cannot be picked.
                    BookItem bookItem = new BookItem();
                    bookItem.item = item;
                    bookItem.status = 0;
                    data.add(bookItem);
                }
            }
            // Closed only when the cursor is non-null; a null cursor leaves data empty, and
            // onCreate then closes the activity.
            cursor.close();
        }
    }

    private void done(int positon) {
        BookItem bookItem = data.get(positon);
        // Taps on rows with status 0 or 2 are ignored and the activity stays open. Picking the
        // book already selected returns RESULT_CANCELED, so the caller sees RESULT_OK with bookid
        // and bookname only when the choice changes.
        if (bookItem.status == 1) {
            if (bookItem.item.bookid.equals(selectedBookId)) {
                setResult(RESULT_CANCELED);
            } else {
                Intent intent = new Intent();
                intent.putExtra("bookid", bookItem.item.bookid);
                intent.putExtra("bookname", bookItem.item.bookname);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class BookAdapter extends RecyclerView.Adapter<BookViewHolder> {

        @Override
        public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(ClockSelectBookActivity.this).inflate(R.layout.layout_clock_book, parent, false);
            return new BookViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BookViewHolder holder, int position) {
            BookItem bookItem = data.get(position);
            holder.title.setText(bookItem.item.bookname);
            holder.subtitle.setText(bookItem.item.grade);
            // Stored so that the click listener, set once in the constructor, reports the row this
            // recycled holder shows now.
            holder.position = position;
            // Status 0 and 2 hide the radio button and show a text label instead; status 1 shows
            // the radio button, checked only for selectedBookId.
            if (bookItem.status == 0) {
                holder.info.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.info.setText("不支持");
            } else if (bookItem.status == 2) {
                holder.info.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.info.setText("授权过期");
            } else {
                holder.info.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(selectedBookId.equals(bookItem.item.bookid));
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;
        TextView info;
        RadioButton checkBox;
        int position;

        public BookViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.text1);
            subtitle = (TextView) itemView.findViewById(R.id.text2);
            info = (TextView) itemView.findViewById(R.id.info);
            checkBox = (RadioButton) itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done(position);
                }
            });
        }
    }

    static class BookItem {
        BookList.Item item;
        int status; // 0不支持，1支持，2授权过期
    }
}
