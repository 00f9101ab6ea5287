/*
 * Shows a list of drawable ids, one plain ImageView per row, setting the image on each bind.
 */
package com.valletix.jalrorix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/** One heart image a row: the drawable ids the share screen hands in. */
public class HeartAdapter extends RecyclerView.Adapter<HeartAdapter.Holder> {

    private final Context context;
    private final List<Integer> hearts;

    public HeartAdapter(Context context, List<Integer> hearts) {
        this.context = context;
        // The list is kept by reference, so changes to it show only after the adapter is notified.
        this.hearts = hearts;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code without a layout, so every view type gets the same bare
        // ImageView.
        return new Holder(new ImageView(context));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(hearts.get(position));
    }

    @Override
    public int getItemCount() {
        return hearts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }
}
