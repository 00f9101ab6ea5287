/*
 * Adapts role-talk lines for a ListView, with a separate list of per-position selection flags.
 * setItems and setSelections only swap references, so the caller must ask the list to redraw.
 * getView shows the styled text in place of the plain text once a line has a style, and shows the
 * score only in that case. A missing selection flag counts as not selected.
 */
package com.galveren.ienglish.speech.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galveren.ienglish.speech.R;
import com.galveren.ienglish.speech.model.TalkItem;

import java.util.ArrayList;
import java.util.List;

/** The lines of a role talk: role, text (coloured by word score once scored), translation and score; the selected line stands out. */
public class RoleTalkAdapter extends BaseAdapter {
    private final Context context;
    private List<TalkItem> items;
    /**
     * Parallel to items by position. It starts empty, so every line draws unselected until
     * setSelections is called.
     */
    private List<Boolean> selections = new ArrayList<Boolean>();

    public RoleTalkAdapter(Context context, List<TalkItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The reference is replaced and nothing else happens; notifyDataSetChanged must follow for the
     * list to redraw.
     */
    public void setItems(List<TalkItem> items) {
        this.items = items;
    }

    public void setSelections(List<Boolean> selections) {
        this.selections = selections;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TalkItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ienglish_item_role_talk, parent, false);
        }
        TalkItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.role_talk_item_role)).setText(item.getRole());
        ((TextView) convertView.findViewById(R.id.role_talk_item_text))
                .setText(item.getStyle() != null ? item.getStyle() : item.getText());
        ((TextView) convertView.findViewById(R.id.role_talk_item_translation)).setText(item.getTranslation());
        ((TextView) convertView.findViewById(R.id.role_talk_item_score))
                .setText(item.getStyle() != null && item.getScore() >= 0 ? String.valueOf(item.getScore()) : "");
        // The bounds test short-circuits, so three flags and position 5 give false rather than
        // throwing. Entries must not be null, because get() is unboxed to boolean.
        boolean selected = position < selections.size() && selections.get(position);
        // Unselected rows are set to transparent explicitly, so a recycled row does not keep the
        // highlight it had.
        convertView.setBackgroundColor(selected ? Color.parseColor("#d8f0fd") : Color.TRANSPARENT);
        return convertView;
    }
}
