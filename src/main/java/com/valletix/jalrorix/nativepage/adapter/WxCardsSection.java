/*
 * Shows course cards in a grid, filtered by one named group of the page. The holder's item view is
 * itself a RecyclerView, set up with one column (two on a pad) and its own AccompanyAdapter.
 * onBindViewHolder stores the page and fills the adapter with the cards of the selected group, or
 * of the first group when none is selected, then lets updateItems diff against the cards shown
 * before. selectGroup later refilters the stored page and redraws everything, so it needs
 * onBindViewHolder to have run first. The accompanyAdapter, data and recyclerView fields are
 * overwritten by each create or bind.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.GridSpacingItemDecoration;
import com.valletix.jalrorix.nativepage.model.BannerGroupPage;
import com.valletix.jalrorix.nativepage.model.GroupPage;
import com.valletix.jalrorix.utils.RichTextUtils;
import com.valletix.jalrorix.view.CommonTagLayout;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class WxCardsSection extends BaseNativeItem<BannerGroupPage, WxCardsSection.CardsGridHolder> {

    /**
     * The adapter of the holder bound last, which selectGroup fills with the page bound last. One
     * per instance of this section; each new CardsGridHolder sets it too.
     */
    private AccompanyAdapter accompanyAdapter;
    /**
     * Name of the group whose cards are shown. Null or empty means the first group on bind.
     */
    private String selectedGroup;
    private BannerGroupPage data;
    private RecyclerView recyclerView;

    public WxCardsSection(AbsFragment fragment) {
        super(fragment);
    }

    @Override
    protected CardsGridHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.native_page_item_wx_cards, parent, false);
        return new CardsGridHolder(itemView, this);
    }

    /**
     * Only forgets the selection. The cards on screen stay until the next bind, which then falls
     * back to the first group.
     */
    public void clearGroup() {
        selectedGroup = null;
    }

    public void selectGroup(String name) {
        selectedGroup = name;
        // Without a fragment only the name is stored, and the cards change on the next bind.
        if (getFragment() == null) {
            return;
        }
        List<String> ids = null;
        // The loop does not break, so if several entries share the name, the last one wins.
        for (GroupPage.GroupEntry entry : data.groups) {
            if (TextUtils.equals(entry.name, selectedGroup)) {
                ids = entry.list;
            }
        }
        accompanyAdapter.items.clear();
        // Here a name that matches no group shows every card, while a group with an empty id list
        // shows none.
        if (ids == null) {
            accompanyAdapter.items.addAll(data.list);
        } else if (ids.size() > 0) {
            // Cards follow the order of the group's ids. An id with no card is skipped, and the
            // first card with a matching id is used. Example: ids [b, a] over cards [a, b, c] give
            // [b, a].
            for (String id : ids) {
                for (BannerGroupPage.CourseItem item : data.list) {
                    if (TextUtils.equals(id, item.id)) {
                        accompanyAdapter.items.add(item);
                        break;
                    }
                }
            }
        }
        // previousList gets a copy, so the next updateItems diffs from what this redraw shows
        // rather than from the live items list.
        accompanyAdapter.previousList = new ArrayList<>(accompanyAdapter.items);
        accompanyAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onBindViewHolder(@NonNull CardsGridHolder holder, @NonNull BannerGroupPage data) {
        this.data = data;
        // Takes the adapter of the holder being bound, so a later selectGroup acts on it.
        accompanyAdapter = (AccompanyAdapter) ((RecyclerView) holder.itemView).getAdapter();
        // Ids of the selected group, or of the first group when none is selected
        List<String> ids = null;
        if (data.groups != null && data.groups.size() > 0) {
            if (TextUtils.isEmpty(selectedGroup)) {
                ids = data.groups.get(0).list;
            } else {
                for (GroupPage.GroupEntry entry : data.groups) {
                    if (TextUtils.equals(entry.name, selectedGroup)) {
                        ids = entry.list;
                        break;
                    }
                }
            }
        }
        accompanyAdapter.items.clear();
        // With no groups every card shows. With groups, a selected name that matches none, or an
        // empty id list, leaves the list empty.
        if (data.groups == null || data.groups.size() == 0) {
            accompanyAdapter.items.addAll(data.list);
        } else if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                for (BannerGroupPage.CourseItem item : data.list) {
                    if (TextUtils.equals(id, item.id)) {
                        accompanyAdapter.items.add(item);
                        break;
                    }
                }
            }
        }
        // The diff runs from the cards shown before to the filtered cards shown now.
        accompanyAdapter.updateItems(new ArrayList<>(accompanyAdapter.items));
    }

    class CardsGridHolder extends RecyclerView.ViewHolder {

        /**
         * The item view is itself the RecyclerView. This holder sets it up and installs a new
         * adapter of its own.
         */
        CardsGridHolder(View itemView, WxCardsSection section) {
            super(itemView);
            boolean isXLarge = AppUtils.isPad(itemView.getContext());
            // Points the section's recyclerView field at this holder's view; a later holder
            // replaces it.
            WxCardsSection.this.recyclerView = (RecyclerView) itemView;
            WxCardsSection.this.recyclerView.setClipToPadding(false);
            WxCardsSection.this.recyclerView.setFocusableInTouchMode(false);
            WxCardsSection.this.recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Horizontal padding is the page margin less 8 dp, and vertical padding is 5 dp. With
            // clipToPadding off, cards scroll through the padding.
            int padding = itemView.getResources().getDimensionPixelSize(R.dimen.native_page_margin) - AppUtils.dp2px(itemView.getContext(), 8);
            int padding2 = AppUtils.dp2px(itemView.getContext(), 5);
            WxCardsSection.this.recyclerView.setPadding(padding, padding2, padding, padding2);
            // Two columns on a pad and one otherwise. The same count goes to the 5 dp spacing
            // decoration, so its gaps match the columns.
            int count = isXLarge ? 2 : 1;
            GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), count);
            WxCardsSection.this.recyclerView.setLayoutManager(layoutManager);
            WxCardsSection.this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(AppUtils.dp2px(itemView.getContext(), 5), count, false));
            // Also replaces the section's accompanyAdapter field, so until the next bind that
            // field points at this new, empty adapter.
            accompanyAdapter = new AccompanyAdapter(section);
            WxCardsSection.this.recyclerView.setAdapter(accompanyAdapter);
        }
    }

    static class WxCardViewHolder extends RecyclerView.ViewHolder {

        ImageView background;
        TextView tag;
        TextView title;
        CommonTagLayout subTags;
        CommonTagLayout detailTags;
        TextView price;

        public WxCardViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.background);
            tag = itemView.findViewById(R.id.tag);
            title = itemView.findViewById(R.id.title);
            subTags = itemView.findViewById(R.id.tag1Layout);
            detailTags = itemView.findViewById(R.id.tag2Layout);
            price = itemView.findViewById(R.id.price);
        }
    }

    /**
     * Cards count as the same item when their ids match. They count as unchanged only when both
     * lists hold the very same object, so a reloaded page with equal data still rebinds every
     * card.
     */
    private static class CardDiffCallback extends DiffUtil.Callback {

        private List<BannerGroupPage.CourseItem> oldList;
        private List<BannerGroupPage.CourseItem> newList;

        public CardDiffCallback(List<BannerGroupPage.CourseItem> oldList, List<BannerGroupPage.CourseItem> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList != null ? oldList.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newList != null ? newList.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return TextUtils.equals(oldList.get(oldItemPosition).id, newList.get(newItemPosition).id);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition) == newList.get(newItemPosition);
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // The payload is the new card. Only the two-argument onBindViewHolder is overridden,
            // so a change rebinds the whole row.
            return newList.get(newItemPosition);
        }
    }

    static class AccompanyAdapter extends RecyclerView.Adapter<WxCardViewHolder> {

        /**
         * The list the last diff or full redraw was made for. It is null until the first
         * updateItems, which then just redraws.
         */
        List<BannerGroupPage.CourseItem> previousList;
        List<BannerGroupPage.CourseItem> items = new ArrayList<>();
        WxCardsSection owner;

        public AccompanyAdapter(WxCardsSection owner) {
            this.owner = owner;
        }

        /**
         * Callers fill items first and then pass a copy here, so the diff compares the previous
         * list with the new one while items already holds the result. Passing the very list
         * already stored does nothing; otherwise DiffUtil runs with move detection.
         */
        public void updateItems(List<BannerGroupPage.CourseItem> newItems) {
            if (previousList != newItems) {
                if (previousList == null) {
                    previousList = newItems;
                    notifyDataSetChanged();
                } else {
                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(new CardDiffCallback(previousList, newItems), true);
                    previousList = newItems;
                    result.dispatchUpdatesTo(this);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull WxCardViewHolder holder, int position) {
            final BannerGroupPage.CourseItem item = items.get(position);
            owner.loadImage(holder.background, item.background);
            owner.loadBackground(holder.tag, item.tag_background);
            holder.tag.setText(item.tag);
            holder.title.setText(item.title);
            holder.subTags.setTags(item.sub_tags);
            holder.detailTags.setTags(item.detail_tags);
            // The JSON rich text wins. Otherwise the Android HTML string is converted, without a
            // check for empty.
            if (!TextUtils.isEmpty(item.html_text_json)) {
                RichTextUtils.setRichText(holder.price, item.html_text_json);
            } else {
                holder.price.setText(RichTextUtils.toRichText(item.html_text_andriod));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each bind sets a new listener that captures this row's card, so a recycled
                    // row acts on its current card.
                    owner.handleAction(item.action);
                }
            });
        }

        @NonNull
        @Override
        public WxCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_page_accompany_item, parent, false);
            return new WxCardViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
