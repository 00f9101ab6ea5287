/*
 * Lists brands with a logo, title and tip text, and reports taps to an optional listener. setItems
 * stores the list and redraws everything. setListener can be called at any time, because the
 * listener is read when a tap happens, not when a row is bound.
 */
package com.valletix.jalrorix.nativepage.listadapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.BrandData;
import com.jalrorix.commonlib.activity.BaseActivity;

import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {

    private BaseActivity activity;
    private List<BrandData.BrandItem> items;
    private OnItemClickListener2 listener;

    public interface OnItemClickListener2 {
        void onItemClick(String publisher, String path);
    }

    public BrandAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given list itself; getItemCount treats null as empty.
     */
    public void setItems(List<BrandData.BrandItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BrandViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.native_page_item_click_read_brand, parent, false);
        return new BrandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BrandViewHolder holder, int position) {
        final BrandData.BrandItem item = items.get(position);
        // Loads the logo with Glide's default options, with no placeholder or error image.
        Glide.with(activity).load(item.icon).into(holder.image);
        holder.title.setText(item.title);
        holder.tips.setText(item.tips_text);
        // Only the detail container reacts to taps, not the whole row. A tap hands the item's
        // publish and path values to the listener, or does nothing when none is set.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item.publish, item.path);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class BrandViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView tips;
        LinearLayout container;

        BrandViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_brand_logo);
            title = view.findViewById(R.id.tv_brand_title);
            tips = view.findViewById(R.id.tv_brand_subtitle);
            container = view.findViewById(R.id.ll_brand_detail);
        }
    }
}
