/*
 * Abstract RecyclerView adapter over a list of ToolItemInfo. setItems replaces the list and
 * notifies, and onCreateViewHolder inflates the subclass's layout into a ToolItemHolder. Binding
 * the cells is left to subclasses, since onBindViewHolder stays abstract here.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valletix.jalrorix.nativepage.model.ToolItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of one tool category; the subclass gives the cell layout and binds the cells.
 */
public abstract class ToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected ToolItemViewBinder.ToolItemListener listener;
    protected List<ToolItemInfo> items = new ArrayList<>();

    public ToolAdapter(Context context, ToolItemViewBinder.ToolItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    protected abstract int getItemLayout();

    public void setItems(List<ToolItemInfo> items) {
        // Keeps the caller's list itself, not a copy, so later changes to it show after the next
        // notify. Null becomes an empty list.
        this.items = items == null ? new ArrayList<ToolItemInfo>() : items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same layout; viewType is ignored.
        return new ToolItemHolder(LayoutInflater.from(context).inflate(getItemLayout(), parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
