/*
 * Shows a LessonPage as a grid of lesson tiles, each with an icon and a title, inside one native
 * page row. The row layout holds a nested RecyclerView, which MicroclassListHolder sets up with a
 * GridLayoutManager and a MicroclassAdapter. Binding the row gives the page's list to that
 * adapter. Tile images load through the binder's loadImage, and a tap passes the lesson's action
 * to its handleAction.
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
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.LessonPage;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.Utils;

import java.util.List;

public class MicroclassBinder extends BaseNativeItem {
    public MicroclassBinder(AbsFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @NonNull
    protected MicroclassListHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View layout = inflater.inflate(R.layout.native_page_item_microclass, parent, false);
        return new  MicroclassBinder.MicroclassListHolder(layout, this);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object model) {
        bindList((MicroclassListHolder) viewHolder, (LessonPage) model);
    }

    protected void bindList(@NonNull MicroclassListHolder holder, @NonNull LessonPage page) {
        // Replaces the adapter's list and redraws every tile, so a recycled row does not keep the
        // previous page's lessons.
        holder.adapter.setItems(page.list);
    }

    static class MicroclassListHolder extends RecyclerView.ViewHolder {

        MicroclassAdapter adapter;
        RecyclerView list;

        MicroclassListHolder(View itemView, BaseNativeItem binder) {
            super(itemView);
            list = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            list.setFocusableInTouchMode(false);
            // Declares that the nested grid's own size is not changed by changes to its adapter's
            // content.
            list.setHasFixedSize(true);
            Context context = itemView.getContext();
            // Tablets get six columns and other devices four, so 8 lessons fill two full rows on a
            // phone but one full row of six and a row of two on a tablet.
            GridLayoutManager layoutManager = new GridLayoutManager(context, Utils.isTablet(context) ? 6 : 4);
            adapter = new MicroclassAdapter(context, binder);
            list.setLayoutManager(layoutManager);
            list.setAdapter(adapter);
        }
    }

    static class MicroclassAdapter extends RecyclerView.Adapter {

        List<LessonPage.LessonItem> items;
        BaseNativeItem binder;
        Context context;

        /**
         * Keeps the context of the row that created it, which createItemHolder uses to inflate the
         * tiles.
         */
        MicroclassAdapter(Context context, BaseNativeItem binder) {
            this.context = context;
            this.binder = binder;
        }

        void setItems(List<LessonPage.LessonItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        public MicroclassItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.native_page_item_microclass_item, parent, false);
            return new MicroclassItemHolder(itemView);
        }

        public void bindItem(@NonNull MicroclassItemHolder holder, int position) {
            final LessonPage.LessonItem item = items.get(position);
            binder.loadImage(holder.iconView, item.icon);
            holder.titleView.setText(item.title);
            // A new listener is set on each bind and captures the final item, so a recycled tile
            // reports the lesson it shows now.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binder.handleAction(item.action);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list, before the first setItems or when page.list is null, counts as zero
            // tiles.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((MicroclassItemHolder) holder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

    }

    static class MicroclassItemHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;

        MicroclassItemHolder(View itemView) {
            super(itemView);
            // The icon and title views are found once per tile holder.
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
