/*
 * Supplies a header row that has no data to bind. The most recently inflated header view is kept
 * in a field and can be read through getHeaderView.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.EmptyItem;
import com.jalrorix.commonlib.fragment.AbsFragment;

public class PsHeaderBinder extends BaseNativeItem {
    /**
     * Overwritten each time a holder is created, so it refers to the latest header; it is null
     * until the first one exists.
     */
    private View headerView;

    public PsHeaderBinder(AbsFragment fragment) {
        super(fragment);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createPsHeader(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindPsHeader((PsHeaderHolder)holder, (EmptyItem)item);
    }

    static class PsHeaderHolder extends RecyclerView.ViewHolder{
        PsHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    @NonNull
    protected PsHeaderHolder createPsHeader(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflating with a null parent drops the layout root's parameters, so full-width,
        // wrap-content parameters are set by hand on the next lines.
        headerView = inflater.inflate(R.layout.native_pager_layout_ps_header, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);
        return new PsHeaderHolder(headerView);
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Intentionally binds nothing; the EmptyItem carries no content.
     */
    protected void bindPsHeader(@NonNull final PsHeaderHolder holder, @NonNull EmptyItem section) {

    }
}
