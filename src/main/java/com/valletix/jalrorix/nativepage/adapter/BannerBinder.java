/*
 * Renders an ImagePage as a horizontally scrolling strip of banner images inside one row of the
 * native page. The binder builds a bare RecyclerView as the row view, and BannerListHolder gives
 * it a horizontal LinearLayoutManager and its own BannerAdapter. Binding the row hands the page's
 * list to that adapter. Each banner is an AspectRatioImageView sized from the screen width, with
 * its image loaded through the binder's inherited loadImage; a tap passes the banner's action to
 * the binder's handleAction.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.ImagePage;
import com.valletix.jalrorix.view.AspectRatioImageView;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.Utils;

import java.util.List;

public class BannerBinder extends BaseNativeItem {


    public BannerBinder(AbsFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }


    @NonNull
    protected BannerListHolder createHolder(@NonNull LayoutInflater inflater,
                                                              @NonNull ViewGroup parent) {
        // No layout is inflated here: the RecyclerView itself is the row's item view, and
        // BannerListHolder later casts it back from itemView.
        RecyclerView listView = new RecyclerView(parent.getContext());
        listView.setFocusableInTouchMode(false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(lp);
        int padding = parent.getContext().getResources().getDimensionPixelSize(R.dimen.native_page_margin);
        // Side padding matches the page margin, and 22 dp of bottom padding sits under the strip
        // while the top stays at zero.
        listView.setPadding(padding, 0, padding,  Utils.dp(parent.getContext(), 22));
        return new BannerListHolder(listView, this);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object model) {
        bindBanners((BannerListHolder) viewHolder, (ImagePage) model);
    }

    protected void bindBanners(@NonNull BannerListHolder holder, @NonNull ImagePage page) {
        // Passing the page's list replaces whatever a recycled holder showed before; a null list
        // leaves the strip empty because getItemCount then returns 0.
        holder.adapter.setItems(page.list);
    }

    static class BannerListHolder extends RecyclerView.ViewHolder {

        BannerAdapter adapter;
        RecyclerView list;

        BannerListHolder(View itemView, BannerBinder binder) {
            super(itemView);
            list = (RecyclerView) itemView;
            list.setFocusableInTouchMode(false);
            adapter = new BannerAdapter(binder);
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            list.setLayoutManager(layoutManager);
            list.setAdapter(adapter);
        }
    }

    private static class BannerAdapter extends RecyclerView.Adapter {

        private List<ImagePage.ImageItem> items;
        private BannerBinder owner;

        BannerAdapter(BannerBinder binder) {
            owner = binder;
        }

        void setItems(List<ImagePage.ImageItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        public BannerImageHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            AspectRatioImageView imageView = new AspectRatioImageView(parent.getContext());
            int padding = parent.getContext().getResources().getDimensionPixelSize(R.dimen.native_page_margin);
            int rightMargin =  Utils.dp(parent.getContext(), 8);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (Utils.isTablet(parent.getContext())) {
                // Each width fits a fixed number of banners across the space left after both side
                // paddings and the gaps: phones divide by 2.5 and tablets by 4.5, so part of a
                // further banner shows at the edge. For example, a first screenSize value of 1080
                // with 48 px padding and a 24 px gap gives (1080 - 96 - 48) / 2.5 = 374 px on a
                // phone.
                lp.width = (int) ((Utils.screenSize(parent.getContext())[0] - padding * 2 - rightMargin * 4) / 4.5f);
            } else {
                lp.width = (int) ((Utils.screenSize(parent.getContext())[0] - padding * 2 - rightMargin * 2) / 2.5f);
            }
            // Height keeps a 300:192 ratio, and multiplying before the integer division keeps
            // precision, so a width of 374 gives 374 * 192 / 300 = 239.
            lp.height = lp.width * 192 / 300;
            lp.rightMargin = rightMargin;
            imageView.setLayoutParams(lp);
            return new BannerImageHolder(imageView, owner);
        }

        public void bindItem(@NonNull BannerImageHolder holder, int position) {
            ImagePage.ImageItem item = items.get(position);
            // The item is stored on the holder so that the click listener, which is set once in
            // the constructor, acts on whichever item the holder shows now.
            holder.item = item;
            owner.loadImage(holder.imageView, item.img);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((BannerImageHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

    }

    static class BannerImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImagePage.ImageItem item;

        BannerImageHolder(View itemView, BannerBinder binder) {
            super(itemView);
            imageView = (ImageView) itemView;
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // There is one listener per holder for its whole life; it reads item at tap time, so
            // rebinding a recycled holder needs no new listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binder.handleAction(item.action);
                }
            });
        }
    }
}
