/*
 * Abstract binder for one tool category. Subclasses give the row layout and a ToolAdapter. This
 * class builds a four-column grid in each created holder, and on bind sets the title and passes
 * the category's list to that holder's adapter. Each holder keeps its own adapter for its
 * lifetime.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.ToolCatalog;


/**
 * One category of the tool list: its title above a grid of four tool cells, filled by the adapter the subclass makes.
 */
public abstract class SectionBinder2 extends ToolItemViewBinder<ToolCatalog.ToolCategory, SectionBinder2.SectionHolder> {

    public SectionBinder2(ToolItemListener listener) {
        super(listener);
    }

    protected abstract ToolAdapter createAdapter(Context ctx);

    protected abstract int getLayoutRes();

    @NonNull
    @Override
    protected SectionHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(getLayoutRes(), parent, false);
        return new SectionHolder(view, createAdapter(parent.getContext()));
    }

    @Override
    protected void onBindViewHolder(@NonNull SectionHolder holder, @NonNull ToolCatalog.ToolCategory item) {
        // The title view is optional: a layout without R.id.title leaves the field null, and this
        // step is skipped.
        if (holder.title != null) holder.title.setText(item.title);
        // ToolAdapter.setItems replaces a null list with an empty one.
        holder.adapter.setItems(item.list);
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        TextView title;
        RecyclerView recyclerView;
        ToolAdapter adapter;

        SectionHolder(View itemView, ToolAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            title = itemView.findViewById(R.id.title);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            // Four columns; for example, 10 tools fill three rows, the last holding two cells.
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
        }
    }

}
