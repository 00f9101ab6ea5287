/*
 * Shows a BannerSectionPage as a grid of TagCards, where each named group lists card ids and so
 * decides which cards appear and in what order. createView builds the holder first, since its
 * constructor stores the grid in the shared field, and then sets up that grid's adapter, layout
 * and spacing. bindData refills the adapter and lets a DiffUtil pass move from the cards shown
 * before, while selectGroup re-filters the same adapter at once with a full redraw. Card clicks
 * send the card's action to the inherited handleAction.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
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

import com.google.gson.JsonElement;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.GridSpacingItemDecoration;
import com.valletix.jalrorix.nativepage.model.BannerSectionPage;
import com.valletix.jalrorix.nativepage.model.GroupPage;
import com.valletix.jalrorix.nativepage.model.TagCard;
import com.valletix.jalrorix.utils.RichTextUtils;
import com.valletix.jalrorix.view.CommonTagLayout;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of cards that can be filtered by a named group. The grid, its adapter and the last bound
 * page live in fields, so each createView and bindData replaces what the previous one set; bindData
 * fills the adapter of the bound holder's own grid, and selectGroup filters that one.
 */
public class WxCardsItem extends BaseNativeItem<BannerSectionPage, WxCardsItem.WxCardsViewHolder> {

    private String groupName;
    private RecyclerView recyclerView;
    private CardAdapter adapter;
    private BannerSectionPage data;

    /**
     * Only forgets the name; the grid keeps its cards until bindData runs, which then falls back
     * to the first group.
     */
    public void clearGroup() {
        this.groupName = null;
    }

    public void selectGroup(String groupName) {
        this.groupName = groupName;

        // Before any createView the name is only stored, and the next bindData applies it.
        if (adapter == null) return;

        // Show only the cards whose ids are listed in the selected group
        List<String> list = null;
        // There is no break here, so if several groups share the name, the last one wins.
        if (data.groups != null) {
            for (GroupPage.GroupEntry entry : data.groups) {
                if (TextUtils.equals(entry.name, groupName)) {
                    list = entry.list;
                }
            }
        }
        adapter.items.clear();
        // A miss is handled differently than in bindData: no group with this name shows every card
        // here, while bindData shows none. Example with cards 1, 2 and 3 and one group A listing 3
        // and 1: selecting A shows 3 then 1, selecting B shows 1, 2 and 3, and a group with an
        // empty list shows nothing.
        if (list == null) {
            adapter.items.addAll(data.list);
        } else if (list.size() > 0) {
            // Order follows the group's ids; an id with no card is skipped, and a repeated id adds
            // its card again.
            for (String id : list) {
                for (TagCard item : data.list) {
                    if (TextUtils.equals(id, item.id)) {
                        adapter.items.add(item);
                        break;
                    }
                }
            }
        }
        // A separate snapshot, so the next setItems diffs from what this redraw shows, and items
        // can be refilled in place without changing that snapshot.
        adapter.oldItems = new ArrayList<>(adapter.items);
        adapter.notifyDataSetChanged();
    }

    class WxCardsViewHolder extends RecyclerView.ViewHolder {
        WxCardsViewHolder(View itemView) {
            super(itemView);
            // Writes the outer field, so createView must build the holder before it reads
            // recyclerView.
            recyclerView = itemView.findViewById(R.id.wxCardsList);
            recyclerView.setFocusableInTouchMode(false);
        }
    }

    public WxCardsItem(AbsFragment fragment) {
        super(fragment);
    }

    @Override
    @NonNull
    protected WxCardsViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        return createView(layoutInflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull WxCardsViewHolder holder, @NonNull BannerSectionPage item) {
        bindData(holder, item);
    }

    @NonNull
    protected WxCardsViewHolder createView(@NonNull LayoutInflater layoutInflater,
                                            @NonNull ViewGroup parent) {
        View root = layoutInflater.inflate(R.layout.native_page_item_wx_cards, parent, false);
        WxCardsViewHolder holder = new WxCardsViewHolder(root);
        // Every created holder gets a fresh adapter and one spacing decoration on its own grid;
        // the adapter field then points at the newest adapter.
        Context ct = recyclerView.getContext();
        adapter = new CardAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(ct, ct.getResources().getInteger(R.integer.native_page_wx_span_count)));
        // With padding and clipToPadding off, cards scroll into the padded area instead of being
        // cut at its edge.
        recyclerView.setClipToPadding(false);
        // Horizontal padding is the page margin minus 8dp on both sides; top padding is 15dp and
        // bottom padding is 22dp.
        int left = recyclerView.getResources().getDimensionPixelSize(R.dimen.native_page_margin) - AppUtils.dp2px(ct, 8);
        int top = AppUtils.dp2px(ct, 15);
        int bottom = AppUtils.dp2px(ct, 22);
        recyclerView.setPadding(left, top, left, bottom);
        int margin = AppUtils.dp2px(ct,5f);
        // Spacing is 5dp; the decoration's second argument is 2 on tablets and 1 otherwise.
        int span = AppUtils.isPad(ct) ? 2 : 1;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(margin, span, false));
        return holder;
    }

    protected void bindData(@NonNull WxCardsViewHolder holder, @NonNull BannerSectionPage banner) {
        data = banner;
        // Takes the adapter attached to this holder's view, so the field matches the holder being
        // bound rather than the last one created.
        adapter = (CardAdapter) ((RecyclerView) holder.itemView).getAdapter();
        List<String> list = null;
        if (banner.groups != null && banner.groups.size() > 0) {
            // With no chosen name the first group's ids are used; otherwise the first group with
            // that name.
            if (TextUtils.isEmpty(groupName)) {
                list = banner.groups.get(0).list;
            } else {
                for (GroupPage.GroupEntry entry : banner.groups) {
                    if (TextUtils.equals(entry.name, groupName)) {
                        list = entry.list;
                        break;
                    }
                }
            }
        }
        adapter.items.clear();
        // With no groups every card is shown; with groups present, a name that matches nothing or
        // an empty id list leaves the grid empty.
        if (banner.groups == null || banner.groups.size() == 0) {
            adapter.items.addAll(banner.list);
        } else if (list != null && list.size() > 0) {
            for (String id : list) {
                for (TagCard item : banner.list) {
                    if (TextUtils.equals(id, item.id)) {
                        adapter.items.add(item);
                        break;
                    }
                }
            }
        }
        // The diff runs from the cards shown before to the filtered cards shown now.
        adapter.setItems(new ArrayList<>(adapter.items));
    }

    class CardAdapter extends RecyclerView.Adapter {

        private List<TagCard> items = new ArrayList<>();
        private List<TagCard> oldItems;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((CardViewHolder)holder, position);
        }

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createCardViewHolder(parent, viewType);
        }

        @NonNull
        public CardViewHolder createCardViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_page_item_wx_item_card, parent, false);
            return new CardViewHolder(root);
        }

        public void bindItem(@NonNull CardViewHolder holder, int position) {
            TagCard card = items.get(position);
            loadImage(holder.banner, card.img);
            if (!TextUtils.isEmpty(card.tag)) {
                holder.lessonName.setVisibility(View.VISIBLE);
                holder.lessonName.setText(card.tag);
            } else {
                holder.lessonName.setVisibility(View.GONE);
            }
            holder.className.setText(card.title);
            // JSON rich text takes priority when present; otherwise html_text_andriod goes through
            // RichTextUtils.toRichText.
            if (!TextUtils.isEmpty(card.html_text_json)) {
                RichTextUtils.setRichText(holder.price, card.html_text_json);
            } else {
                holder.price.setText(RichTextUtils.toRichText(card.html_text_andriod));
            }
            if (!TextUtils.isEmpty(card.icon)) {
                holder.icon.setVisibility(View.VISIBLE);
                loadImage(holder.icon, card.icon);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            if (card.action != null) {
                final JsonElement action = card.action;
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleAction(action);
                    }
                });
            } else {
                // Cleared so a recycled row does not keep the previous card's action.
                holder.rootView.setOnClickListener(null);
            }
            // Both tag rows are set from the card on every bind.
            holder.tagLayout1.setTags(card.tags1);
            holder.tagLayout2.setTags(card.tags2);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setItems(List<TagCard> items) {
            // Passing the same list object as last time does nothing. The first call has nothing
            // to diff from, so it redraws everything; items itself is never replaced here, so
            // callers fill it first.
            if (oldItems == items) return;
            if (oldItems == null) {
                oldItems = items;
                notifyDataSetChanged();
            } else {
                // Later calls diff against the previous snapshot with move detection, on the
                // calling thread, and dispatch only the changes.
                DiffUtil.Callback callback = new CardDiffCallback(oldItems, items);
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback, true);
                oldItems = items;
                result.dispatchUpdatesTo(this);
            }
        }
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView banner;
        TextView lessonName;
        ImageView icon;
        TextView className;
        TextView price;
        CommonTagLayout tagLayout1;
        CommonTagLayout tagLayout2;

        CardViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            banner = itemView.findViewById(R.id.ivBanner);
            lessonName = itemView.findViewById(R.id.tvLessonName);
            icon = itemView.findViewById(R.id.ivIcon);
            className = itemView.findViewById(R.id.tvClassName);
            price = itemView.findViewById(R.id.tvLessonPrice);
            tagLayout1 = itemView.findViewById(R.id.tag1Layout);
            tagLayout2 = itemView.findViewById(R.id.tag2Layout);
        }
    }

    private static class CardDiffCallback extends DiffUtil.Callback {

        private List<TagCard> oldItems;
        private List<TagCard> newItems;

        public CardDiffCallback(List<TagCard> oldItems, List<TagCard> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            // A null list counts as empty.
            return oldItems != null ? oldItems.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newItems != null ? newItems.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Rows match by card id; a matched row counts as unchanged when TagCard.equals holds.
            return TextUtils.equals(oldItems.get(oldItemPosition).id, newItems.get(newItemPosition).id);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
           // The new card goes out as the change payload, but this adapter overrides only the
           // two-argument onBindViewHolder, which RecyclerView's default payload overload calls,
           // so changed rows are fully rebound.
           return newItems.get(newItemPosition);
        }

    }
}
