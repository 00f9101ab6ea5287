/*
 * Lets the user pick one catalog entry of a book and returns its title to the caller. onCreate
 * loads the book by the bookid extra, then fills a RecyclerView whose adapter reads the book's
 * catalog list directly and groups rows under unit headers. Tapping a row calls selectSection with
 * the position the holder stored at bind time, which sets the result and finishes. The caller gets
 * RESULT_OK with a title extra only when the pick differs from the selectedBookItem title it
 * passed in.
 */
package com.valletix.jalrorix.clock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.ToolbarActivity;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookDetail;

public class ClockSelectSectionActivity extends ToolbarActivity {

    private String bookId;
    private BookDetail book;
    private String selectedItemTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that leaving by the back button, or the early exit when the book cannot
        // load, reports a cancel.
        setResult(Activity.RESULT_CANCELED);
        setTitle("请选择章节");
        Intent intent = getIntent();
        bookId = intent.getStringExtra("bookid");
        selectedItemTitle = intent.getStringExtra("selectedBookItem");
        // Normalised so the equals calls against it never run on or receive null.
        if (selectedItemTitle == null) {
            selectedItemTitle = "";
        }
        book = BookManager.getInstance().loadBookInfo(bookId);
        // Finishing before setContentView means the adapter, which dereferences book on every
        // call, is never created for a missing book.
        if (book == null) {
            toast("无法打开书本");
            finish();
            return;
        }
        RecyclerView recyclerView = new RecyclerView(this);
        setContentView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SectionAdapter());
    }

    private void selectSection(int position) {
        BookDetail.CatalogItem catalogItem = book.bookaudio.bookitem.get(position);
        // Picking the title that is already selected counts as no change and returns a cancel with
        // no data.
        if (catalogItem.title.equals(selectedItemTitle)) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("title", catalogItem.title);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        View divider;
        TextView titleText;
        CheckedTextView checkBox;
        /**
         * Rewritten in bindItem on every bind, so after recycling the click listener selects the
         * row the holder now shows.
         */
        int position;

        public SectionViewHolder(View view) {
            super(view);
            divider = view.findViewById(R.id.divider);
            titleText = (TextView) view.findViewById(android.R.id.text1);
            checkBox = (CheckedTextView) view.findViewById(android.R.id.text2);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSection(position);
                }
            });
        }
    }

    private class SectionAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((SectionViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public SectionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ClockSelectSectionActivity.this)
                    .inflate(R.layout.layout_clock_book_item, parent, false);
            return new SectionViewHolder(view);
        }

        public void bindItem(SectionViewHolder viewHolder, int position) {
            BookDetail.CatalogItem catalogItem = book.bookaudio.bookitem.get(position);
            viewHolder.position = position;
            viewHolder.titleText.setText(catalogItem.unit);
            viewHolder.titleText.setVisibility(View.VISIBLE);
            // Both views are reset to visible first because holders are recycled; without this a
            // row that once hid its header would keep it hidden.
            viewHolder.divider.setVisibility(View.VISIBLE);
            // Show the unit header only on the first item of each unit
            if (position > 0) {
                BookDetail.CatalogItem previousItem = book.bookaudio.bookitem.get(position - 1);
                // Example: units A, A, B show headers at positions 0 and 2, while position 1 hides
                // its header and divider.
                if (catalogItem.unit.equals(previousItem.unit)) {
                    viewHolder.titleText.setVisibility(View.GONE);
                    viewHolder.divider.setVisibility(View.GONE);
                }
            }
            viewHolder.checkBox.setText(catalogItem.title);
            // Every row whose title equals the passed-in title is shown checked.
            viewHolder.checkBox.setChecked(selectedItemTitle.equals(catalogItem.title));
        }

        @Override
        public int getItemCount() {
            return book.bookaudio.bookitem.size();
        }
    }
}
