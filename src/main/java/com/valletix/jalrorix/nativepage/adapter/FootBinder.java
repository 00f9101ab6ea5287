/*
 * Shows a single line of footer text for a TextModel item. It inflates the footer layout once per
 * holder and sets the model's text on each bind.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.TextModel;
import com.jalrorix.commonlib.fragment.AbsFragment;

public class FootBinder extends BaseNativeItem {
    public FootBinder(AbsFragment fragment) {
        super(fragment);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createFootHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindFoot((FootHolder)holder, (TextModel)item);
    }

    static class FootHolder extends RecyclerView.ViewHolder {
        TextView textView;

        FootHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    @NonNull
    protected FootHolder createFootHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.native_page_item_foot, parent, false);
        return new FootHolder(view);
    }

    /**
     * Each bind overwrites the text, so a recycled holder never keeps a previous footer; a null
     * text clears the view.
     */
    protected void bindFoot(@NonNull final FootHolder holder, @NonNull TextModel foot) {
        holder.textView.setText(foot.text);
    }
}
