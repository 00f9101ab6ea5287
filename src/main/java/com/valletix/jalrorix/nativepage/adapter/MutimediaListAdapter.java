/*
 * Shows a list of media entries as a grid nested inside one row of an outer list. Each outer row
 * is a RecyclerView built in code, and its holder owns a private MutimediaItemAdapter. bindHolder
 * hands the Mutimedia's item list to that inner adapter, and each inner cell then binds its title,
 * media badge, rating, tags and cover. layoutType is fixed at construction and chooses the column
 * count, the spacing and the item layout. Image loading and clicks go back through the owning
 * adapter's loadImage, loadImageWithOptions and handleAction.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.GridSpacingItemDecoration;
import com.valletix.jalrorix.nativepage.model.Mutimedia;
import com.valletix.jalrorix.view.CommonTagLayout;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.AppUtils;

import java.util.List;

public class MutimediaListAdapter extends BaseNativeItem {
    // 0: square items, otherwise rectangular items
    private int layoutType;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object data) {
        // Both casts assume the holder came from createHolder and the data is a Mutimedia; any
        // other type throws ClassCastException.
        bindHolder((MutimediaGridHolder) holder, (Mutimedia) data);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    public MutimediaListAdapter(AbsFragment fragment, int layoutType) {
        super(fragment);
        this.layoutType = layoutType;
    }

    @NonNull
    protected MutimediaGridHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        boolean isLargeScreen = AppUtils.isTablet(parent.getContext());

        // The RecyclerView is the row's whole item view, so no layout is inflated; WRAP_CONTENT
        // height lets the row grow to fit every grid row.
        RecyclerView list = new RecyclerView(parent.getContext());
        list.setFocusableInTouchMode(false);
        list.setBackgroundColor(Color.WHITE);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Side padding is 24dp on tablets and 12dp otherwise; the bottom gets 15dp and the top
        // stays 0.
        int padding = AppUtils.dp2px(parent.getContext(), isLargeScreen ? 24 : 12);
        int padding_bottom = AppUtils.dp2px(parent.getContext(), 15);
        int padding_top=AppUtils.dp2px(parent.getContext(), 10);
        list.setPadding(padding, 0, padding, padding_bottom);

        int spanCount;
        // Example: layoutType 1 gives 2 columns on a phone and 4 on a tablet; any other value
        // gives 3 and 6.
        if (layoutType == 1) {
            spanCount = isLargeScreen ? 4 : 2;
        } else {
            spanCount = isLargeScreen ? 6 : 3;
        }
        return new MutimediaGridHolder(list, this, spanCount, layoutType);
    }

    protected void bindHolder(@NonNull MutimediaGridHolder holder, @NonNull Mutimedia mutimedia) {
        // The holder keeps its inner adapter when recycled, so binding only swaps the list
        // reference, which is stored without copying.
        holder.adapter.setItems(mutimedia.list);
    }

    /**
     * Grid layout, spacing decoration and inner adapter are wired once, at creation, so rebinding
     * never repeats this setup.
     */
    static class MutimediaGridHolder extends RecyclerView.ViewHolder {
        RecyclerView list;
        MutimediaItemAdapter adapter;

        MutimediaGridHolder(View itemView, MutimediaListAdapter owner, int spanCount, int layoutType) {
            super(itemView);
            list = (RecyclerView) itemView;
            list.setFocusableInTouchMode(false);
            adapter = new MutimediaItemAdapter(owner);
			GridLayoutManager mLayoutManager = new GridLayoutManager(itemView.getContext(), spanCount);
            //设置SpanSizeLookup
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (position) {
                        default:
                            return 1;
                    }
                }
            });
            list.setLayoutManager(mLayoutManager);
            int space;
            if (layoutType == 1) {
                space= AppUtils.dp2px(itemView.getContext(), 15);
            } else {
                space= AppUtils.dp2px(itemView.getContext(), 22);
            }
            list.addItemDecoration(new GridSpacingItemDecoration(space,spanCount,false));
            list.setAdapter(adapter);
        }

    }

    /**
     * Holds the owner only to read layoutType and to route image loading and clicks back to it.
     */
    private static class MutimediaItemAdapter extends RecyclerView.Adapter {
        MutimediaListAdapter owner;
        private List<Mutimedia.Item> items;
        private int layoutRes;

        private MutimediaItemAdapter(MutimediaListAdapter owner) {
            this.owner = owner;
            this.layoutRes = owner.layoutType== 0 ?
            		R.layout.native_page_layout_mutimedia_item_square:R.layout.native_page_layout_mutimedia_item_rect;
        }
	
        @Override
        public MutimediaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            return new MutimediaItemHolder(item, owner);
        }
	
        /**
         * The position argument is unused; bindData reads getAdapterPosition itself.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MutimediaItemHolder) holder).bindData();
        }

        /**
         * notifyDataSetChanged rebinds every visible cell, since no difference between the old and
         * new lists is computed.
         */
        void setItems(List<Mutimedia.Item> items) {
            this.items = items;
            notifyDataSetChanged();
        }
	
        public Mutimedia.Item getItem(int position) {
            return items.get(position);
        }
	
        @Override
        public int getItemCount() {
            // A null list, as before the first setItems, counts as empty instead of throwing.
            return items == null ? 0 : items.size();
        }
	
        class MutimediaItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            MutimediaListAdapter owner;
            private ImageView iconView;
            private ImageView videoIconView;
            private ImageView audioIconView;
            private TextView titleView;
            private RatingBar ratingBar;
            private CommonTagLayout tagLayout;
	
            public MutimediaItemHolder(View itemView, MutimediaListAdapter owner) {
                super(itemView);
                this.owner = owner;
                iconView = (ImageView) itemView.findViewById(R.id.icon);
                videoIconView = (ImageView) itemView.findViewById(R.id.video_icon);
                audioIconView = (ImageView) itemView.findViewById(R.id.audio_icon);
                titleView = (TextView) itemView.findViewById(R.id.title);
                ratingBar = (RatingBar) itemView.findViewById(R.id.ratingbar);
                tagLayout = (CommonTagLayout) itemView.findViewById(R.id.tagLayout);
                itemView.setOnClickListener(this);
            }
	
            private void bindData() {
                // Every view is set on each bind because cells are recycled between entries of
                // different media types.
                Mutimedia.Item item = getItem(getAdapterPosition());
                titleView.setText(item.title);
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                // Only "audio" and "video" show a badge, loaded from cover_icon with a resource
                // disk cache; any other mediatype, null included, hides both.
                if ("audio".equals(item.mediatype)) {
                    audioIconView.setVisibility(View.VISIBLE);
                    videoIconView.setVisibility(View.GONE);
                   owner.loadImageWithOptions(audioIconView,item.cover_icon,options);
                } else if ("video".equals(item.mediatype)) {
                    audioIconView.setVisibility(View.GONE);
                    videoIconView.setVisibility(View.VISIBLE);
                    owner.loadImageWithOptions(videoIconView,item.cover_icon,options);
                } else {
                    audioIconView.setVisibility(View.GONE);
                    videoIconView.setVisibility(View.GONE);
                }
                // A null or empty score hides the bar; otherwise score must be numeric, such as
                // "4.5", because parseFloat throws NumberFormatException on anything else.
                if (TextUtils.isEmpty(item.score)) {
                    ratingBar.setVisibility(View.GONE);
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(Float.parseFloat(item.score));
                }
                tagLayout.setTags(item.labels);
                owner.loadImage(iconView,item.cover);
            }
	
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // NO_POSITION is returned while the cell is being removed or the data is changing,
                // so the click is dropped instead of reading a stale index.
                if (view == itemView && position != RecyclerView.NO_POSITION) {
                    owner.handleAction(getItem(position).action);
                }
            }
        }
	
    }
	
}
