/*
 * Feeds the RecyclerView that shows a book's table of contents inside ClickReadActivity. The first
 * row is a fixed header with a close button; it is followed by one row per catalog entry, drawn as
 * a section title or as a clickable title-and-page row depending on the entry's isHeader flag.
 * Adapter positions are shifted by one for the header, so entry i sits at position i+1. Clicks go
 * back to the activity, which hides the catalog or jumps to the tapped entry.
 */
package jalrorix.booksdk;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jalrorix.booksdk.bean.BookDetail;

public class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ClickReadActivity activity;
    private List<BookDetail.CatalogItem> items;

    protected CatalogAdapter(ClickReadActivity activity, List<BookDetail.CatalogItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, and with a null list only the header shows; e.g. 5 entries
        // give 6 rows.
        return items != null ? items.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // View types: 0 header, 1 section title, 2 entry; onCreateViewHolder() relies on the same
        // numbers.
        if (position == 0) {
            return 0;
        } else {
            // position - 1 removes the header offset.
            boolean isHeader = items.get(position - 1).isHeader;
            return isHeader ? 1 : 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_catalog_header, parent, false);
            return new CatalogHeaderHolder(view, activity);
        } else if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_click_read_catalog_header, parent, false);
            return new CatalogSectionHolder(view);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_click_read_catalog_item, parent, false);
            return new CatalogItemHolder(view, activity);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder matches neither branch; it has nothing to bind.
        if (holder instanceof CatalogSectionHolder) {
            CatalogSectionHolder catalogSectionHolder = (CatalogSectionHolder) holder;
            BookDetail.CatalogItem item = items.get(position - 1);
            catalogSectionHolder.nameView.setText(item.unit);
        } else if (holder instanceof CatalogItemHolder) {
            CatalogItemHolder audioViewHolder = (CatalogItemHolder) holder;
            BookDetail.CatalogItem item = items.get(position - 1);
            audioViewHolder.titleView.setText(item.title);
            // Shows the page number inside the 第…页 label, e.g. page 12 gives 第12页.
            audioViewHolder.pageView.setText("第" + item.page + "页");
            // Kept on the holder so its click handler knows which entry to jump to; binding a
            // recycled holder replaces it.
            audioViewHolder.item = item;
        }
    }

    private static class CatalogHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView closeButton;
        public ClickReadActivity activity;

        public CatalogHeaderHolder(View itemView, ClickReadActivity activity) {
            super(itemView);
            // Only the close button reacts to taps, not the whole header row.
            closeButton = (ImageView) itemView.findViewById(R.id.btn_close);
            closeButton.setOnClickListener(this);
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity != null) {
                activity.hideCatalog();
            }
        }
    }

    public static class CatalogSectionHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public CatalogSectionHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.section_name);
        }
    }

    public static class CatalogItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView pageView;
        public BookDetail.CatalogItem item;
        ClickReadActivity activity;

        public CatalogItemHolder(View view, ClickReadActivity activity) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.audio_name);
            pageView = (TextView) view.findViewById(R.id.audio_page);
            // The whole row is tappable, unlike the header, where only the button is.
            view.setOnClickListener(this);
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity != null) {
                activity.jumpToCatalogItem(item);
            }
        }
    }
}
