/*
 * Binds one publisher section of the click-read list. Each bind sets the name and icon, then
 * rebuilds the groups container from scratch. For every group it inflates a title row with its own
 * horizontal RecyclerView and a new BookAdapter.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.listadapter.BookAdapter;
import com.jalrorix.commonlib.activity.BaseActivity;

import jalrorix.booksdk.bean.BookCatalog;
import me.drakeet.multitype.ItemViewBinder;

/**
 * One publisher section of the click-read list: its icon and name, then each of its groups as a title over a
 * horizontal strip of books.
 */
public class ClickReadBookBinder extends ItemViewBinder<BookCatalog.CatalogSection, ClickReadBookBinder.SectionHolder> {
    private BaseActivity activity;

    public ClickReadBookBinder(BaseActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    protected SectionHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new SectionHolder(inflater.inflate(R.layout.native_page_item_click_read_section, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull SectionHolder holder, @NonNull BookCatalog.CatalogSection item) {
        holder.name.setText(item.sectionname);
        // Glide is tied to the activity, so the image request follows the activity's lifecycle.
        Glide.with(activity).load(item.icon).into(holder.icon);
        // Cleared first because holders are recycled. Without this, groups from a previous section
        // would stay above the new ones.
        holder.groups.removeAllViews();
        // With no groups, the section shows only its header, and the old groups are already
        // removed.
        if (item.section == null) return;
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (BookCatalog.CatalogGroup group : item.section) {
            View view = inflater.inflate(R.layout.native_page_item_click_read_group, holder.groups, false);
            ((TextView) view.findViewById(R.id.title)).setText(group.itemname);
            RecyclerView list = view.findViewById(R.id.recycler_view);
            // Each group's strip scrolls horizontally on its own.
            list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            BookAdapter adapter = new BookAdapter(activity);
            list.setAdapter(adapter);
            // This adapter instance belongs to this one group view alone.
            adapter.setBooks(group.item);
            // Groups are appended in the order of item.section.
            holder.groups.addView(view);
        }
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        LinearLayout groups;

        SectionHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            groups = itemView.findViewById(R.id.groups);
        }
    }
}
