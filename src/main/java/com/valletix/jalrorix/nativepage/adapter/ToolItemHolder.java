/*
 * Looks up the five views of one tool cell once, when the holder is created, so binding code can
 * use the fields without repeated lookups. A layout lacking one of the ids leaves that field null.
 */
package com.valletix.jalrorix.nativepage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletix.jalrorix.R;

/**
 * One tool cell: background, icon, name, the add/delete badge and the recommend mark.
 */
public class ToolItemHolder extends RecyclerView.ViewHolder {
    public ImageView background;
    public ImageView icon;
    public TextView name;
    public ImageView editIcon;
    public ImageView recommendIcon;

    public ToolItemHolder(View itemView) {
        super(itemView);
        background = itemView.findViewById(R.id.background);
        icon = itemView.findViewById(R.id.icon);
        name = itemView.findViewById(R.id.name);
        editIcon = itemView.findViewById(R.id.edit_icon);
        recommendIcon = itemView.findViewById(R.id.recommend_icon);
    }
}
