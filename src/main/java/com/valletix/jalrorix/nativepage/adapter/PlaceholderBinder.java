/*
 * Supplies a fixed placeholder row: it inflates one layout and binds nothing, so every
 * PlaceholderItem renders identically and its contents are never read.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.PlaceholderItem;

import me.drakeet.multitype.ItemViewBinder;

public class PlaceholderBinder extends ItemViewBinder<PlaceholderItem, PlaceholderBinder.PlaceholderHolder> {

    @NonNull
    @Override
    protected PlaceholderHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return buildHolder(inflater, parent);
    }

    @NonNull
    protected PlaceholderHolder buildHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated with attachToRoot false, so the RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.native_page_click_read_placeholder, parent, false);
        return new PlaceholderHolder(view);
    }

    /**
     * Nothing to update, since no data-driven views are referenced from this row.
     */
    @Override
    protected void onBindViewHolder(@NonNull PlaceholderHolder holder, @NonNull PlaceholderItem item) {

    }

    /**
     * Holds no view references because nothing is bound.
     */
    static class PlaceholderHolder extends RecyclerView.ViewHolder {


        PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }
}
