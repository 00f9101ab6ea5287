/*
 * Binds a second tool section where each item shows a remote icon, a title and, in edit mode, an
 * add or delete badge chosen by the item's display value. ToolSection2Adapter supplies the section
 * layout and creates ToolItem2Adapter. ToolItem2Adapter fills each ToolItemHolder from the
 * inherited items list. Every item is enabled, and a click passes it to the listener's
 * onItemAction.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.ToolItemInfo;

public class ToolSection2Adapter extends SectionBinder2 {

    public ToolSection2Adapter(ToolItemListener listener) {
        super(listener);
    }

    @Override
    protected ToolAdapter createAdapter(Context ctx) {
        return new ToolItem2Adapter(ctx, listener);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.native_page_item_tool_section2;
    }

    static class ToolItem2Adapter extends ToolAdapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ToolItemHolder) holder, position);
        }

        ToolItem2Adapter(Context ctx, ToolItemListener listener) {
            super(ctx, listener);
        }

        public void bindItem(@NonNull ToolItemHolder holder, int position) {
            final ToolItemInfo item = items.get(position);
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);
            Glide.with(context).load(item.icon).apply(options).into(holder.icon);
            holder.name.setText(item.title);
            // With edit == 1, display == 0 picks the add badge and any other display value picks
            // the delete badge. With edit != 1 only the recommend badge can appear, and only when
            // recommend == 1.
            if (item.edit == 1) {
                holder.recommendIcon.setVisibility(View.GONE);
                holder.editIcon.setVisibility(View.VISIBLE);
                holder.editIcon.setImageResource(item.display == 0 ? R.drawable.native_page_add:R.drawable.native_page_delete);
            } else {
                holder.recommendIcon.setVisibility(item.recommend == 1 ? View.VISIBLE : View.GONE);
                holder.editIcon.setVisibility(View.GONE);
            }
            // Set on every bind because holders are reused between items.
            holder.itemView.setEnabled(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(item);
                }
            });
        }

        @Override
        protected int getItemLayout() {
            return R.layout.native_page_item_tool_item2;
        }
    }
}
