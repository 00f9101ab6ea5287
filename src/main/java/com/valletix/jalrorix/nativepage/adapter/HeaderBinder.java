/*
 * Binds a TitleModel into a row inflated from the header layout, setting only its title text; the
 * holder looks up the title view once, so each bind is a single setText.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.nativepage.model.TitleModel;
import com.jalrorix.commonlib.fragment.AbsFragment;

public class HeaderBinder extends BaseNativeItem {
    public HeaderBinder(AbsFragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }


    @NonNull
    protected HeaderHolder createHolder(@NonNull LayoutInflater inflater,
                                                              @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the layout's own layout parameters are resolved against it.
        View layout = inflater.inflate(R.layout.native_page_item_header, parent, false);
        return new HeaderBinder.HeaderHolder(layout);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull Object model) {
        bindHeader((HeaderHolder) viewHolder, (TitleModel) model);
    }

    protected void bindHeader(@NonNull HeaderHolder holder, @NonNull TitleModel model) {
        holder.titleView.setText(model.title);
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderHolder(View itemView) {
            super(itemView);
            // The title view is found once per holder, so later binds skip the lookup.
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
