/*
 * Multitype binder that renders one BrandData item as a nested vertical list. Each created holder
 * gets its own BrandAdapter, wired to the click listener passed in. Binding copies the values of
 * brand_list_data into a fresh list and hands it to that adapter, so rows follow the order of
 * values().
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.BrandData;
import com.valletix.jalrorix.nativepage.listadapter.BrandAdapter;
import com.jalrorix.commonlib.activity.BaseActivity;

import java.util.ArrayList;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The brand area at the top of the click-read list: one row for each brand of the publisher data.
 */
public class BrandAreaBinder extends ItemViewBinder<BrandData, BrandAreaBinder.BrandHolder> {
    private BaseActivity activity;
    private BrandAdapter.OnItemClickListener2 listener;

    public BrandAreaBinder(BaseActivity activity, BrandAdapter.OnItemClickListener2 listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    protected BrandHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.native_page_item_brand_area, parent, false);
        // A new adapter per holder, so each recycled holder keeps its own adapter and listener
        // across binds.
        BrandAdapter adapter = new BrandAdapter(activity);
        adapter.setListener(listener);
        return new BrandHolder(view, adapter);
    }

    @Override
    protected void onBindViewHolder(@NonNull BrandHolder holder, @NonNull BrandData item) {
        // A null map becomes an empty list, so the adapter never receives null.
        holder.adapter.setItems(item.brand_list_data == null ? new ArrayList<BrandData.BrandItem>()
                : new ArrayList<>(item.brand_list_data.values()));
    }

    static class BrandHolder extends RecyclerView.ViewHolder {
        BrandAdapter adapter;

        BrandHolder(View itemView, BrandAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            RecyclerView list = itemView.findViewById(R.id.recycler_view);
            list.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            // Nested scrolling is off so the inner list does not scroll by itself and gestures go
            // to the outer list.
            list.setNestedScrollingEnabled(false);
            list.setAdapter(adapter);
        }
    }
}
