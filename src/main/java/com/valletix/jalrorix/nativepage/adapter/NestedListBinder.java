/*
 * Base for binders whose single item renders as a list of cards. onCreateViewHolder builds a
 * CRecyclerView with an adapter from newAdapter and keeps that adapter in the holder.
 * onBindViewHolder passes the itemsOf result to the holder's adapter and records it in the adapter
 * field, which refresh uses to rebind the cards. Subclasses supply only the adapter and the
 * mapping from item to list.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.view.recyclerview.BaseRecyclerAdapter;
import com.jalrorix.commonlib.view.recyclerview.CRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder whose item is a list of cards of its own: a CRecyclerView with one adapter that shows the item's list.
 */
public abstract class NestedListBinder<T, I> extends BaseNativeItem<T, NestedListBinder.ListHolder> {
    /**
     * Holds only the most recently created or bound adapter; refresh acts on this one alone.
     */
    private ListAdapter<I> adapter;

    public NestedListBinder(AbsFragment fragment) {
        super(fragment);
    }

    protected abstract ListAdapter<I> newAdapter(Context context);

    protected abstract List<I> itemsOf(T item);

    /**
     * Binds the cards again (unread counts change when a group message arrives).
     */
    public void refresh() {
        // Does nothing until a holder has been created.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    protected ListHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        CRecyclerView list = new CRecyclerView(parent.getContext());
        // Full width, with a height that wraps its cards, so the outer list sizes the row from its
        // content.
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setFocusableInTouchMode(false);
        adapter = newAdapter(parent.getContext());
        list.setAdapter(adapter);
        return new ListHolder(list, adapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onBindViewHolder(@NonNull ListHolder holder, @NonNull T item) {
        // Takes the holder's own adapter rather than the field, because the field may point at
        // another holder's adapter. The cast is unchecked because the holder stores
        // ListAdapter<?>.
        adapter = (ListAdapter<I>) holder.adapter;
        adapter.setItems(itemsOf(item));
    }

    static class ListHolder extends RecyclerView.ViewHolder {
        final ListAdapter<?> adapter;

        ListHolder(CRecyclerView itemView, ListAdapter<?> adapter) {
            super(itemView);
            this.adapter = adapter;
        }
    }

    abstract static class ListAdapter<I> extends BaseRecyclerAdapter {
        final List<I> items = new ArrayList<>();

        ListAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        /**
         * Copies into the owned items list, and null clears it. The new size goes to setDataCount
         * before notifying: a list of 3 gives 3, and null gives 0.
         */
        void setItems(List<I> list) {
            items.clear();
            if (list != null) items.addAll(list);
            setDataCount(items.size());
            notifyDataSetChanged();
        }
    }
}
