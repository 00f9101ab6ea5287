/*
 * Fills a fixed layout of five tool slots, one large and four small, from a tool group's list.
 * Each slot gets a background drawable picked by its index, an icon loaded from a URL, a title,
 * and a click that runs the item's action. Slots beyond the list length are reset, so a recycled
 * view does not keep an earlier group's tools. The subtitle under the large slot comes from the
 * first item, and the list must hold between one and five items.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.ToolGroup;
import com.valletix.jalrorix.nativepage.model.ToolItemInfo;
import com.jalrorix.commonlib.fragment.AbsFragment;

import java.util.List;

public class SchoolToolBinder extends BaseNativeItem<ToolGroup, SchoolToolBinder.SchoolToolHolder> {
    /**
     * Backgrounds are assigned by slot position, not by item content: slot 0 always gets bg0, slot
     * 3 gets bg3, and so on.
     */
    private int[] bgResIds = new int[]{R.drawable.native_page_school_tool_bg0, R.drawable.native_page_school_tool_bg1,
            R.drawable.native_page_school_tool_bg2, R.drawable.native_page_school_tool_bg3, R.drawable.native_page_school_tool_bg4};

    public SchoolToolBinder(AbsFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    protected SchoolToolHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return buildHolder(inflater, parent);
    }

    @NonNull
    protected SchoolToolHolder buildHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.native_page_school_tool, parent, false);
        return new SchoolToolHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull SchoolToolHolder holder, @NonNull ToolGroup data) {
        List<ToolItemInfo> items = data.list;
        // Index i addresses the same slot across bgImages, icons, titles and bgResIds, so the four
        // arrays must stay in step.
        for (int i = 0; i < items.size(); i++) {
            holder.bgImages[i].setImageResource(bgResIds[i]);
            final ToolItemInfo item = items.get(i);
            holder.bgImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAction(item.action);
                }
            });
            // Only the source data of each icon is cached on disk.
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA);
            loadImageSafely(holder.icons[i], item.icon,options);
            holder.titles[i].setText(item.title);
        }
        // With three items, slots 3 and 4 are cleared: the listener is removed, the background and
        // icon are emptied, any pending icon load is cancelled and the title is blanked.
        for (int i = items.size(); i < holder.bgImages.length; i++) {
            holder.bgImages[i].setOnClickListener(null);
            holder.bgImages[i].setImageDrawable(null);
            // Clearing the request before nulling the drawable keeps a still-running load from
            // filling the emptied slot later.
            com.bumptech.glide.Glide.with(holder.icons[i]).clear(holder.icons[i]);
            holder.icons[i].setImageDrawable(null);
            holder.titles[i].setText(null);
        }
        // Taken from the first item only; subtitles on other items are ignored.
        holder.subtitle.setText(items.get(0).subtitle);
    }

    static class SchoolToolHolder extends RecyclerView.ViewHolder {
        /**
         * Fixed at five, matching the one large and four small slots the layout provides.
         */
        ImageView[] bgImages = new ImageView[5];
        ImageView[] icons = new ImageView[5];
        TextView[] titles = new TextView[5];
        TextView subtitle;

        SchoolToolHolder(View itemView) {
            super(itemView);
            // Slot 0 is the large tool, found directly in the root. Slots 1 to 4 come from the
            // four included item views, which share child IDs, so each lookup must be made within
            // its own item view.
            bgImages[0] = (ImageView) itemView.findViewById(R.id.iv_tool_big);
            View item1 = itemView.findViewById(R.id.item1);
            View item2 = itemView.findViewById(R.id.item2);
            View item3 = itemView.findViewById(R.id.item3);
            View item4 = itemView.findViewById(R.id.item4);
            bgImages[1] = (ImageView) item1.findViewById(R.id.tool_item_bg);
            bgImages[2] = (ImageView) item2.findViewById(R.id.tool_item_bg);
            bgImages[3] = (ImageView) item3.findViewById(R.id.tool_item_bg);
            bgImages[4] = (ImageView) item4.findViewById(R.id.tool_item_bg);

            icons[0] = (ImageView) itemView.findViewById(R.id.iv_tool_icon);
            icons[1] = (ImageView) item1.findViewById(R.id.iv_tool_small);
            icons[2] = (ImageView) item2.findViewById(R.id.iv_tool_small);
            icons[3] = (ImageView) item3.findViewById(R.id.iv_tool_small);
            icons[4] = (ImageView) item4.findViewById(R.id.iv_tool_small);

            titles[0] = (TextView) itemView.findViewById(R.id.tv_tool_big_title);
            titles[1] = (TextView) item1.findViewById(R.id.tv_tool_small_title);
            titles[2] = (TextView) item2.findViewById(R.id.tv_tool_small_title);
            titles[3] = (TextView) item3.findViewById(R.id.tv_tool_small_title);
            titles[4] = (TextView) item4.findViewById(R.id.tv_tool_small_title);

            subtitle = (TextView) itemView.findViewById(R.id.tv_tool_big_subtitle);

        }
    }
}
