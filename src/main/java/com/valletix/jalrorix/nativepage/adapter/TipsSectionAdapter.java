/*
 * Renders a group of tips as a nested vertical list inside one section row. Each tip's text is
 * typed out word by word the first time its position is bound, and shown in full when it is bound
 * again. TipsSectionAdapter creates a RecyclerView holder whose ItemAdapter receives the group's
 * items on bind. ItemAdapter reads and writes its owner's checkedStates, keyed by the tip_id of
 * the group's first item. prepareTipState must run for a group before its items are bound, because
 * bindItem reads that key with no null check.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.TipGroup;
import com.valletix.jalrorix.nativepage.view.CScrollView;
import com.valletix.jalrorix.nativepage.view.WordForWordTextView;
import com.jalrorix.commonlib.fragment.AbsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TipsSectionAdapter extends BaseNativeItem {
    public TipsSectionAdapter(AbsFragment fragment) {
        super(fragment);
    }

    @NonNull
    protected SectionHolder createTipsHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        RecyclerView recyclerView = new RecyclerView(parent.getContext());
        return new SectionHolder(recyclerView, TipsSectionAdapter.this);
    }

    protected void bindTips(@NonNull SectionHolder holder, @NonNull TipGroup tipGroup) {
            holder.adapter.setItems(tipGroup.list);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object item) {
        bindTips((SectionHolder) viewHolder, (TipGroup) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        return createTipsHolder(layoutInflater, parent);
    }

    /**
     * Resets the shown positions for this group so its tips animate again: a non-empty list gets a
     * fresh SparseArray under its first item's tip_id, and the map is created on first use. A null
     * or empty list changes nothing.
     */
    public void prepareTipState(TipGroup tipGroup){
        if (tipGroup.list!=null&&tipGroup.list.size()>0) {
            if(checkedStates!=null) {
                if (checkedStates.get(tipGroup.list.get(0).tip_id)!=null) {
                    checkedStates.get(tipGroup.list.get(0).tip_id).clear();
                }
            }else{
                checkedStates = new HashMap<>();
            }
            checkedStates.put(tipGroup.list.get(0).tip_id, new SparseArray<Boolean>());
        }
    }

    // Per tip group: positions whose text has already been shown
    public HashMap<String,SparseArray<Boolean>> checkedStates;

    static class SectionHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        ItemAdapter adapter;

        SectionHolder(View view, TipsSectionAdapter owner) {
            super(view);
            recyclerView = (RecyclerView) view;
            recyclerView.setFocusableInTouchMode(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            adapter = new ItemAdapter(owner);
            recyclerView.setAdapter(adapter);
        }
    }

    static class ItemAdapter extends RecyclerView.Adapter {


        private List<TipGroup.TipItem> items;
        private TipsSectionAdapter owner;
        /**
         * Shared by every item this adapter binds: scrollHeight is the last measured viewport
         * height, and textLength is the text length at the first overflow seen, kept once it
         * becomes nonzero.
         */
        private int scrollHeight;
        private int textLength;

        ItemAdapter(TipsSectionAdapter owner) {
            this.owner = owner;
            items = new ArrayList<>();

        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list are not seen
         * until the next call; null leaves the section empty.
         */
        public void setItems(List<TipGroup.TipItem> value) {
            items.clear();
            if (value != null) {
                items.addAll(value);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            bindItem((ItemHolder) holder, position);
        }

        @NonNull
        public ItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_pager_item_tip, parent, false);
            return new ItemHolder(view);
        }

        public void bindItem(@NonNull final ItemHolder holder, final int position) {
            final String text = items.get(position).title;
            holder.textView.setOnTextChangeListener(new WordForWordTextView.OnTextChangeListener() {
                @Override
                public void onTextChanged(int contentHeight, boolean isBottom) {
                    // Keeps the newest words in view while the text grows: with content 300 px and
                    // viewport 200 px it scrolls to y=100, then turns on the scroll view's
                    // disallow-intercept flag.
                    scrollHeight = holder.scrollView.getHeight();
                    if (contentHeight > scrollHeight) {
                        // textLength records how many characters were visible when content first
                        // overflowed; later items whose full text is at least that long turn the
                        // flag on even before they overflow.
                        if(textLength==0)textLength = holder.textView.getText().length();
                        holder.scrollView.scrollTo(0, contentHeight - scrollHeight);
                        holder.scrollView.setRequestDisallowIntercept(true);
                    }
                    if(textLength!=0&&text.length()>=textLength)
                        holder.scrollView.setRequestDisallowIntercept(true);
                }
            });
            // A position already marked for this group skips the animation and gets its full text
            // at once. After the next layout the flag follows whether the text is taller than the
            // last measured viewport; the listener removes itself so it runs only once.
            if(owner.checkedStates.size()>0&&owner.checkedStates.get(items.get(0).tip_id).get(position, false)){
                holder.textView.setText(text);
                holder.textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        holder.textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        holder.scrollView.setRequestDisallowIntercept(holder.textView.getHeight()>scrollHeight);
                    }
                });
            }else holder.textView.setWordForWordString(text);
            // Marks the position as shown, so a later bind of it, for instance after scrolling
            // back, shows the full text until prepareTipState resets the group.
            owner.checkedStates.get(items.get(0).tip_id).put(position,true);
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time; the listener is replaced on every bind,
                    // so it follows the holder's current item.
                    owner.handleAction(items.get(position).action);
                }
            });

        }

        class ItemHolder extends RecyclerView.ViewHolder {
            WordForWordTextView textView;
            CScrollView scrollView;

            public ItemHolder(View itemView) {
                super(itemView);
                scrollView = (CScrollView) itemView.findViewById(R.id.scroll_view);
                textView = (WordForWordTextView) itemView.findViewById(R.id.tv_tips);
            }
        }
    }


}
