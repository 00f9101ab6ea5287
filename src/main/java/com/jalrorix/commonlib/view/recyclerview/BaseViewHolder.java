/*
 * Wraps a row view and caches child lookups per resource id in a SparseArray. Repeated binds of a
 * recycled holder therefore search the view tree for each id only once.
 */
package com.jalrorix.commonlib.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 封装RecyclerView.ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private String className = BaseViewHolder.class.getName();
    private SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked, so a mismatched expected type fails with ClassCastException at the
     * call site. A missing id stores null, so the lookup is retried on the next call.
     */
    public <T extends View> T findView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            views.put(resId, view);
        }
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }
}
