/*
 * Lists books in a horizontal row of covers with titles, sized so that part of a further cover
 * shows at the edge. Tapping a cover passes its book to BookDownloadUtils.openBook2. setBooks
 * stores the list and redraws every row.
 */
package com.valletix.jalrorix.nativepage.listadapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.util.AppUtils;

import java.util.List;

import jalrorix.booksdk.bean.BookItem;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {

    private BaseActivity activity;
    private List<BookItem> books;

    public BookAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setBooks(List<BookItem> books) {
        // Keeps the given list itself, not a copy.
        this.books = books;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.native_page_item_click_read_horizontal, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        float padding = activity.getResources().getDimension(R.dimen.native_page_margin);
        float margin = activity.getResources().getDimension(R.dimen.native_page_click_read_margin);
        // Every cover but the last gets the click-read margin. The last gets back the right margin
        // its layout had, which the holder keeps because a reused view still carries the margin
        // set by an earlier bind.
        if (position != books.size() - 1) {
            params.rightMargin = (int) margin;
        } else {
            params.rightMargin = holder.layoutRightMargin;
        }
        // 3.5 items fit across the screen, 5.5 on a wide screen
        float dcount = 3.5f;
        if (AppUtils.isPad(activity)) {
            dcount += 2;
        }
        // count is the number of whole gaps: 3 on a phone, 5 on a pad. Example: with a 1080 px
        // screen, a 30 px margin and 48 px padding, a phone cover is (1080 - 3*30 - 2*48) / 3.5 =
        // 255 px wide.
        int count = (int) dcount;
        params.width = (int) ((AppUtils.getScreenSize(activity)[0] - count * margin - padding * 2) / dcount);

        holder.itemView.setLayoutParams(params);

        final BookItem item = books.get(position);
        // Covers are cached on disk as decoded resources, and the default book image shows while
        // loading and on failure.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.book_default_bg)
                .error(R.drawable.book_default_bg);
        Glide.with(activity).load(item.icon).apply(options).into(holder.cover);
        holder.title.setText(item.bookname);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookDownloadUtils.openBook2(activity, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    static class BookViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView title;
        int layoutRightMargin;

        BookViewHolder(View view) {
            super(view);
            // Read once from the freshly inflated layout, before any bind changes it.
            layoutRightMargin = ((RecyclerView.LayoutParams) view.getLayoutParams()).rightMargin;
            cover = view.findViewById(R.id.iv_icon);
            title = view.findViewById(R.id.tv_title);
        }
    }
}
