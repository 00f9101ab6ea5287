package com.valletix.jalrorix.nativepage.adapter;

import android.support.v7.widget.RecyclerView;

import com.valletix.jalrorix.nativepage.model.ToolItemInfo;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Base of the tool list binders: keeps the listener that hears the taps on the tool cells.
 */
public abstract class ToolItemViewBinder<T, VH extends RecyclerView.ViewHolder> extends ItemViewBinder<T, VH> {

    /**
     * onItemClick is a tap on a cell of the selected tools, onItemAction one on a cell of the other sections.
     */
    public interface ToolItemListener {
        void onItemClick(ToolItemInfo tool);

        void onItemAction(ToolItemInfo tool);
    }

    protected ToolItemListener listener;

    public ToolItemViewBinder(ToolItemListener listener) {
        this.listener = listener;
    }
}
