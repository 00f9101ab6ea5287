/*
 * Shows a three-part selection menu row whose labels come from a string array. Each of the three
 * tappable areas reports its index, 0, 1 or 2, to the listener given to the binder. The binder
 * passes that listener to every holder it builds and keeps no selection state itself.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.jalrorix.util.AppUtils;

import me.drakeet.multitype.ItemViewBinder;

public class SelectMenuBinder extends ItemViewBinder<String[], SelectMenuBinder.SelectMenuHolder> {
    private SelectMenuListener listener;

    public SelectMenuBinder(SelectMenuListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected SelectMenuHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return buildHolder(inflater, parent);
    }

    @NonNull
    protected SelectMenuHolder buildHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.native_page_click_read_select_menu, parent, false);
        return new SelectMenuHolder(view, listener);
    }

    @Override
    protected void onBindViewHolder(@NonNull SelectMenuHolder holder, @NonNull String[] labels) {
        // Empty or null entries leave the label's current text in place; the array may hold at
        // most three entries, one per label.
        for (int i = 0; i < labels.length; i++) {
            if (!TextUtils.isEmpty(labels[i]))
            holder.labels[i].setText(labels[i]);
        }
    }

    static class SelectMenuHolder extends RecyclerView.ViewHolder {

        TextView[] labels = new TextView[3];

        SelectMenuHolder(View itemView,final SelectMenuListener listener) {
            super(itemView);
            labels[0] = (TextView) itemView.findViewById(R.id.tv_grade);
            labels[1] = (TextView) itemView.findViewById(R.id.tv_semester);
            labels[2] = (TextView) itemView.findViewById(R.id.tv_publisher);
            int[] size = AppUtils.getScreenSize(itemView.getContext());
            // Each label is capped at 60% of a third of the screen width. On a screen 1080 pixels
            // wide, a third is 360 and the cap is 216 pixels.
            int maxWidth = (int) ((int) (size[0] / 3f) * 0.6f);
            for (TextView label : labels) {
                label.setMaxWidth(maxWidth);
            }
            // The indexes match the labels array: 0 for the first area, 1 for the second and 2 for
            // the third.
            itemView.findViewById(R.id.ll_grade).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(0);
                }
            });
            itemView.findViewById(R.id.ll_semester).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(1);
                }
            });
            itemView.findViewById(R.id.ll_publisher).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(2);
                }
            });
        }
    }

    /**
     * Receives the index of the tapped area.
     */
    public interface SelectMenuListener {
        void onSelect(int i);
    }
}
