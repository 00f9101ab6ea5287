/*
 * Binds a tool section whose grid items each get a background chosen by position, a remote icon, a
 * title, and either a delete badge or a recommend badge. ToolSection1Adapter supplies the section
 * layout and creates ToolItem1Adapter. ToolItem1Adapter fills each ToolItemHolder from the
 * inherited items list. Items with an empty id are drawn as blank, disabled slots, and clicks on
 * the other items go to the listener's onItemClick.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.ToolItemInfo;

public class ToolSection1Adapter extends SectionBinder2 {

    public ToolSection1Adapter(ToolItemListener listener) {
        super(listener);
    }

    @Override
    protected ToolAdapter createAdapter(Context ctx) {
        return new ToolItem1Adapter(ctx, listener);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.native_page_item_tool_section1;
    }

    static class ToolItem1Adapter extends ToolAdapter {

        /**
         * The background is picked by list position, so position 0 gets bg1 and position 3 gets
         * bg4; only positions 0 to 3 have an entry.
         */
        private int[] bgDrawables = new int[] {
            R.drawable.native_page_tool_item_bg1,
            R.drawable.native_page_tool_item_bg2,
            R.drawable.native_page_tool_item_bg3,
            R.drawable.native_page_tool_item_bg4,
        };

        @Override
        protected int getItemLayout() {
            return R.layout.native_page_item_tool_item1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ToolItemHolder) holder, position);
        }

        ToolItem1Adapter(Context ctx, ToolItemListener listener) {
            super(ctx, listener);
        }

        public void bindItem(@NonNull ToolItemHolder holder, int position) {
            final ToolItemInfo item = items.get(position);
            // A recycled holder can still carry the previous item's images and badges, so an empty
            // id resets every view and disables the row. While disabled, the view does not fire a
            // click listener left over from an earlier binding.
            if (TextUtils.isEmpty(item.id)) {
                Glide.with(context).clear(holder.background);
                holder.icon.setImageResource(R.drawable.transparent);
                holder.name.setText("");
                holder.recommendIcon.setVisibility(View.GONE);
                holder.editIcon.setVisibility(View.GONE);
                holder.itemView.setEnabled(false);
                return;
            }
            Glide.with(context)
                    .load(Integer.valueOf(bgDrawables[position]))
                    .into(holder.background);
            // DATA caches only the downloaded source on disk, not the decoded or resized result.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
            Glide.with(context).load(item.icon).apply(options).into(holder.icon);
            holder.name.setText(item.title);
            // With edit == 1 the delete badge shows and the recommend badge is hidden; otherwise
            // the recommend badge shows only when recommend == 1.
            if (item.edit == 1) {
                holder.recommendIcon.setVisibility(View.GONE);
                holder.editIcon.setVisibility(View.VISIBLE);
                holder.editIcon.setImageResource(R.drawable.native_page_delete);
            } else {
                holder.recommendIcon.setVisibility(item.recommend == 1 ? View.VISIBLE : View.GONE);
                holder.editIcon.setVisibility(View.GONE);
            }
            // Enabled again here because this holder may have been disabled as an empty slot on an
            // earlier bind.
            holder.itemView.setEnabled(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

}
