/*
 * Shows a TextList as a vertical list of clickable rich-text lines nested inside the page.
 * onCreateViewHolder builds a bare RecyclerView in code, and the holder gives it a
 * LinearLayoutManager and its own AnnouncementAdapter. onBindViewHolder hands the model's list to
 * that adapter, which copies it and redraws. Each row is a TextView whose click sends that entry's
 * action through the inherited handleAction.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.TextList;
import com.valletix.jalrorix.utils.RichTextUtils;
import com.jalrorix.commonlib.fragment.AbsFragment;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementItem extends BaseNativeItem<TextList, AnnouncementItem.AnnouncementListViewHolder> {

    class AnnouncementListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView list;
        AnnouncementAdapter adapter;

        public AnnouncementListViewHolder(View itemView) {
            super(itemView);
            // The item view is the list itself, since createView builds a RecyclerView with
            // nothing around it; any other view here would fail this cast.
            list = (RecyclerView)itemView;
            // Keeps the nested list from taking focus when it is touched.
            list.setFocusableInTouchMode(false);
            list.setLayoutManager(new LinearLayoutManager(list.getContext()));
            adapter = new AnnouncementAdapter();
            list.setAdapter(adapter);
        }
    }

    class AnnouncementAdapter extends RecyclerView.Adapter {

        /**
         * A private copy: setItems copies the caller's entries in, so the caller's list can change
         * later without affecting what is shown until the next setItems.
         */
        private List<TextList.TextItem> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((AnnouncementViewHolder)holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createAnnouncementViewHolder(parent, viewType);
        }

        public void setItems(List<TextList.TextItem> items) {
            // A null list clears the rows instead of failing; the full redraw follows in both
            // cases.
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @NonNull
        public AnnouncementViewHolder createAnnouncementViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_page_announcement, parent, false);
            return new AnnouncementViewHolder(root);
        }

        public void bindItem(@NonNull AnnouncementViewHolder holder, int position) {
            RichTextUtils.setRichText(holder.textView, items.get(position).text);
            // A fresh listener on each bind, so a recycled TextView carries the action of the
            // entry now at this position rather than the one it showed before.
            holder.textView.setOnClickListener(new ActionClickListener(items.get(position).action));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        class AnnouncementViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public AnnouncementViewHolder(View itemView) {
                super(itemView);
                // The root of native_page_announcement must itself be a TextView for this cast to
                // hold.
                textView = (TextView)itemView;
            }
        }

    }

    public AnnouncementItem(AbsFragment fragment) {
        super(fragment);
    }

    @Override
    @NonNull
    protected AnnouncementListViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createView(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull AnnouncementListViewHolder holder, @NonNull TextList view) {
        bindList(holder, view);
    }

    @NonNull
    protected AnnouncementListViewHolder createView(@NonNull LayoutInflater layoutInflater,
                                            @NonNull ViewGroup parent) {
        // Built in code from the parent's context rather than inflated, which is what lets the
        // holder cast its item view to RecyclerView.
        RecyclerView root = new RecyclerView(parent.getContext());
        return new AnnouncementListViewHolder(root);
    }

    protected void bindList(@NonNull AnnouncementListViewHolder holder, @NonNull TextList item) {
        holder.adapter.setItems(item.list);
    }
}
