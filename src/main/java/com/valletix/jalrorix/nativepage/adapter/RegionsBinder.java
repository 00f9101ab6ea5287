/*
 * Shows a card of images laid out in a two-column grid, built entirely in code rather than from a
 * layout. The holder creates a CRecyclerView with horizontal page margins, adds spacing
 * decoration, and gives it a grid layout manager and its own adapter once. Each bind only pushes
 * the page's item list into that existing adapter. Each cell loads a larger image on tablets and a
 * regular one otherwise, and a tap runs the item's action when it has one.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.BigImagePage;
import com.valletix.jalrorix.nativepage.model.BigImagePage.BigImageItem;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.view.recyclerview.BaseRecyclerAdapter;
import com.jalrorix.commonlib.view.recyclerview.BaseViewHolder;
import com.jalrorix.commonlib.view.recyclerview.CRecyclerView;
import com.jalrorix.commonlib.view.recyclerview.GridSpacingDecoration;
import com.jalrorix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RegionsBinder extends BaseNativeItem<BigImagePage, RegionsBinder.RegionsHolder> {

    public RegionsBinder(AbsFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    protected RegionsHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @NonNull
    protected RegionsHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Left and right margins both come from the native_page_margin dimension; top and bottom
        // are zero, and the height wraps its content.
        CRecyclerView recyclerView = new CRecyclerView(parent.getContext());
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) parent.getContext().getResources().getDimension(R.dimen.native_page_margin), 0,
                (int) parent.getContext().getResources().getDimension(R.dimen.native_page_margin), 0);
        recyclerView.setLayoutParams(lp);
        setupRecycler(recyclerView);
        return new RegionsHolder(recyclerView);
    }

    /**
     * The adapter is cast back from the view, so this relies on setupRecycler having installed a
     * RegionsAdapter when the holder was built.
     */
    @Override
    protected void onBindViewHolder(@NonNull RegionsHolder holder, @NonNull BigImagePage data) {
        ((RegionsAdapter) holder.recyclerView.getAdapter()).setItems(data.list);
    }

    /**
     * Called once per holder; later binds reuse this adapter instead of replacing it.
     */
    public void setupRecycler(CRecyclerView recyclerView) {
        RegionsAdapter adapter = new RegionsAdapter(recyclerView.getContext(), R.layout.native_pager_rv_item_regions);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
    }

    class RegionsAdapter extends BaseRecyclerAdapter {
        /**
         * Created lazily and then reused. It holds a copy of the incoming items, so later changes
         * to the page's list are not seen until the next setItems.
         */
        private List<BigImageItem> items;

        public RegionsAdapter(Context context, int itemLayoutId) {
            super(context, itemLayoutId);
        }

        /**
         * A null list clears the grid: items becomes empty and the reported count is 0. With four
         * regions the count becomes 4, filling two rows of two.
         */
        public void setItems(List<BigImageItem> list) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            setDataCount(items.size());
        }


        @Override
        protected void bindItem(BaseViewHolder holder, final int pos) {
            final BigImageItem item = items.get(pos);
            ImageView img = (ImageView) holder.findView(R.id.iv);
            // Tablets get bigImg and other devices get img; both go through the binder's
            // loadImage.
            if (AppUtils.isTablet(img.getContext())) {
                RegionsBinder.this.loadImage(img, item.bigImg);
            } else {
                RegionsBinder.this.loadImage(img, item.img);
            }
            // Items without an action have any earlier listener cleared.
            if (item.action != null) {
                img.setOnClickListener(RegionsBinder.this.new ActionClickListener(item.action));
            } else {
                img.setOnClickListener(null);
            }
        }
    }

    static class RegionsHolder extends RecyclerView.ViewHolder {

        CRecyclerView recyclerView;



        RegionsHolder(View itemView) {
            super(itemView);
            recyclerView = (CRecyclerView) itemView;
            // Spacing of 10 dp between cells, given the same column count, 2, as the grid layout
            // manager.
            recyclerView.addItemDecoration(new GridSpacingDecoration(2,
                    AppUtils.dpToPx(recyclerView.getContext(), 10), false));
            recyclerView.setFocusableInTouchMode(false);
        }
    }
}
