/*
 * Shows a SubtitleBannerPage as a grid nested inside one outer row. Each outer GridHolder creates
 * its own inner RecyclerView, GridLayoutManager and GridAdapter once. bindGrid only swaps the
 * inner list. The style passed in at construction picks both the cell layout and the column count.
 * A cell click reads the item last bound to that cell and hands its action to the binder's
 * handleAction.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.GridSpacingItemDecoration;
import com.valletix.jalrorix.nativepage.model.SubtitleBannerPage;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.AppUtils;

import java.util.List;

public class GridBinder extends BaseNativeItem {
    /**
     * Style 1 selects the alternate cell layout and fewer columns; any other value gives the
     * default.
     */
    private int style;

    public GridBinder(AbsFragment fragment, int style) {
        super(fragment);
        this.style = style;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createGridHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindGrid((GridHolder)holder, (SubtitleBannerPage)item);
    }

    static class GridItemHolder extends RecyclerView.ViewHolder {
        ImageView bgImage;
        TextView titleView;
        TextView subtitleView;
        /**
         * Set on every bindItem, so the click listener created once in the constructor always acts
         * on the cell's current item.
         */
        SubtitleBannerPage.SubtitleItem item;
        GridItemHolder(View itemView, final GridBinder binder) {
            super(itemView);
            bgImage = (ImageView) itemView.findViewById(R.id.bg);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binder.handleAction(item.action);
                }
            });
        }
    }


    private static class GridAdapter extends RecyclerView.Adapter {
        private GridBinder owner;
        private List<SubtitleBannerPage.SubtitleItem> items;
        private int layoutRes;

        GridAdapter(GridBinder owner) {
            this.owner = owner;
            // The cell layout is fixed for the adapter's lifetime, taken from the owner's style.
            layoutRes = owner.style==1?R.layout.native_page_layout_grid_item2:R.layout.native_page_layout_grid_item;
        }

        void setItems(List<SubtitleBannerPage.SubtitleItem> items) {
            this.items = items;
            // Redraws the whole grid; there is no per-item change tracking.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero cells, so a section without a list shows an empty grid.
            return items == null ? 0 : items.size();
        }

        @NonNull
        public GridItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater
                    .from(parent.getContext())
                    .inflate(layoutRes, parent, false);
            return new GridItemHolder(root, owner);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((GridItemHolder) holder, position);
        }

        public void bindItem(@NonNull GridItemHolder holder, int position) {
            SubtitleBannerPage.SubtitleItem item = items.get(position);
            holder.item = item;
            holder.titleView.setText(item.title);
            holder.subtitleView.setText(item.subtitle);
            // Images load through the owning binder's loadImage helper.
            owner.loadImage(holder.bgImage, item.img);
        }
    }

    static class GridHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        GridAdapter adapter;

        GridHolder(View itemView, final GridBinder binder, int style) {
            super(itemView);
            int spanCount;
            boolean isTablet = AppUtils.isTablet(itemView.getContext());
            // Example: style 1 gives 2 columns on a phone and 4 on a tablet; any other style gives
            // 3 and 6.
            if (style == 1){
                spanCount = isTablet? 4 : 2;
            }else {
                spanCount = isTablet? 6 : 3;
            }
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            recyclerView.setFocusableInTouchMode(false);
            adapter = new GridAdapter(binder);
            GridLayoutManager manager = new GridLayoutManager(itemView.getContext(), spanCount);
            // Every cell takes exactly one column, so no item ever spans a row.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
            recyclerView.setLayoutManager(manager);
            // Cell spacing is 7dp on tablets and 5dp on phones, applied together with the span
            // count.
            int space = isTablet?AppUtils.dp(itemView.getContext(), 7):AppUtils.dp(itemView.getContext(), 5);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(space,spanCount,false));
            recyclerView.setAdapter(adapter);
        }
    }

    @NonNull
    protected GridHolder createGridHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.native_page_grid, parent, false);
        return new GridHolder(view, this, style);
    }

    protected void bindGrid(@NonNull final GridHolder holder, @NonNull SubtitleBannerPage section) {
        // Handing over a new list rebuilds the whole inner grid for this section.
        holder.adapter.setItems(section.list);
    }
}
