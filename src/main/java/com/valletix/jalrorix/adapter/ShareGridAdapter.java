/*
 * Shows one icon per drawable id and reports each click as an adapter position to the optional
 * listener given to setListener.
 */
package com.valletix.jalrorix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/** The share targets as a grid of icons; a click hands the target's position to the listener. */
public class ShareGridAdapter extends RecyclerView.Adapter<ShareGridAdapter.Holder> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item);
    }

    private final Context context;
    private final List<Integer> icons;
    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickListener<Integer> listener;

    public ShareGridAdapter(Context context, List<Integer> icons) {
        this.context = context;
        this.icons = icons;
    }

    public void setListener(OnItemClickListener<Integer> listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new ImageView(context));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(icons.get(position));
        // A new click listener is attached on every bind, replacing the one left from the view's
        // previous position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so it stays right if items moved after
                    // binding; during a removal it can be RecyclerView.NO_POSITION (-1).
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView view) {
            super(view);
        }
    }
}
