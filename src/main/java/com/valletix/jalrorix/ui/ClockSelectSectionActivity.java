/*
 * Shows the sections of the book whose id is stored under ClockSettingActivity's selected-book
 * preference as a one-column list, and returns the tapped section's title to the caller. onCreate
 * loads the book and builds a RecyclerView backed by SectionListAdapter. Each SectionViewHolder
 * remembers its bound position and calls done when tapped, which sets the activity result and
 * finishes. The stored section title decides both which row shows a checkmark and whether a tap
 * counts as a change.
 */
package com.valletix.jalrorix.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.common.app.AbsActivity;
import com.jalrorix.util.PrefUtils;

import jalrorix.booksdk.BookSdk;
import jalrorix.booksdk.bean.Book;
import jalrorix.booksdk.bean.Book.BookItem;

public class ClockSelectSectionActivity extends AbsActivity {

    private String selectedBookItem;
    private String selectedBookId;
    private Book book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that any exit before a section is tapped reports cancellation, including
        // the missing-book path and the up button.
        setResult(RESULT_CANCELED);
        setTitle("请选择章节");

        selectedBookId = PrefUtils.getString(this, ClockSettingActivity.PREF_SELECTED_BOOK, "");
        selectedBookItem = PrefUtils.getString(this, ClockSettingActivity.PREF_SELECTED_BOOK_ITEM, "");

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));

        // The id comes from preferences, not from the launching intent; a null book ends the
        // screen before any content view is set.
        book = BookSdk.getInstance().getBook(selectedBookId);
        if (book == null) {
            toast("无法打开书本");
            finish();
        } else {
            RecyclerView recyclerView = new RecyclerView(this);
            setContentView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new SectionListAdapter());
        }
    }

    /**
     * Tapping the title that is already selected returns RESULT_CANCELED, so the caller keeps its
     * current value; any other title goes back under the "title" extra.
     */
    private void done(int position) {
        BookItem bookItem = book.bookaudio.bookitem.get(position);
        if (bookItem.title.equals(selectedBookItem)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("title", bookItem.title);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Rewritten on every bind because holders are recycled; the click listener reads it at tap
         * time to pick the right item.
         */
        int position;
        View divider;
        TextView unitView;
        CheckedTextView titleView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            unitView = (TextView) itemView.findViewById(android.R.id.text1);
            titleView = (CheckedTextView) itemView.findViewById(android.R.id.text2);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done(position);
                }
            });
        }
    }

    private class SectionListAdapter extends RecyclerView.Adapter<SectionViewHolder>{

        @Override
        public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ClockSelectSectionActivity.this).inflate(R.layout.layout_clock_book_item, parent, false);
            return new SectionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SectionViewHolder holder, int position) {
            BookItem item = book.bookaudio.bookitem.get(position);
            holder.position = position;
            holder.unitView.setText(item.unit);
            // Both views are reset to VISIBLE first so that a recycled holder does not keep an
            // earlier GONE state. Only the previous item is compared: units A, A, B show headers
            // at positions 0 and 2 and hide it at 1.
            holder.unitView.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);

            // Only the first item of a unit shows the unit header and divider
            if (position > 0) {
                BookItem preItem = book.bookaudio.bookitem.get(position - 1);
                if (item.unit.equals(preItem.unit)) {
                    holder.unitView.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                }
            }
            holder.titleView.setText(item.title);
            // The checkmark comes from a title match, so two sections sharing a title would both
            // show as checked.
            holder.titleView.setChecked(selectedBookItem.equals(item.title));
        }

        @Override
        public int getItemCount() {
            return book.bookaudio.bookitem.size();
        }
    }
}
