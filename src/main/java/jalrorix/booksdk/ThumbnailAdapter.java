/*
 * Shows one thumbnail per page of the open book in ClickReadActivity, highlights the page that the
 * activity reports as current, and turns a tap into a page jump. Each row's picture is looked up
 * in three local places in turn, with a default drawable when none exists, so no network load
 * starts here.
 */
package jalrorix.booksdk;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

import jalrorix.booksdk.bean.BookDetail;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ClickReadActivity activity;
    List<BookDetail.PageInfo> pages;

    ThumbnailAdapter(ClickReadActivity activity, List<BookDetail.PageInfo> pages) {
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.layout_thumbnail_item, parent, false);
        return new ThumbnailHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
        BookDetail.PageInfo page = pages.get(position);
        // Lookup order: bookshow/<hash of page_name> in the book directory, then the URL-keyed
        // cache file for page_url, then the thumb folder; the first file that exists is used.
        File file = BookManager.getInstance().getBookshowFile(activity.bookId, page.page_name);
        if (!file.exists()) {
            //try bookcache
            file = BookManager.getInstance().getCacheFile(page.page_url);
        }
        if (!file.exists()) {
            //try thumb
            file = BookManager.getInstance().getThumbFile(activity.bookId, page.page_name);
        }
        // Glide loads the file asynchronously; the placeholder covers the wait, and the error
        // image covers a file that fails to load.
        if (file.exists()) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_thumbnail)
                    .error(R.drawable.default_thumbnail);
            Glide.with(activity).load(file).apply(options).into(thumbnailHolder.imageView);
        } else {
            thumbnailHolder.imageView.setImageResource(R.drawable.default_thumbnail);
        }

        // The highlight is worked out at bind time, so after the current page changes the adapter
        // must be notified before rows update.
        thumbnailHolder.selector.setVisibility(activity.getCurrentItemIndex() == position ? View.VISIBLE : View.GONE);
        // Labels count from 1: position 0 shows "1".
        thumbnailHolder.titleView.setText(String.valueOf(position + 1));
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    private static class ThumbnailHolder extends RecyclerView.ViewHolder {
        ClickReadActivity activity;
        ImageView imageView;
        View selector;
        TextView titleView;

        ThumbnailHolder(View view, ClickReadActivity activity) {
            super(view);
            this.activity = activity;
            imageView = (ImageView) view.findViewById(R.id.image);
            titleView = (TextView) view.findViewById(R.id.text);
            selector = view.findViewById(R.id.selector);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps to the holder's current adapter position, which stays correct after
                    // rows move.
                    ThumbnailHolder.this.activity.gotoPage(getAdapterPosition());
                }
            });
        }
    }
}
