/*
 * Shows choices as a drop-down list under an anchor, one row per map's "name" in order, with the
 * current index in blue; the positions the click listener gets match the indexes in items.
 */
package com.galveren.flippedjxb.pop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/** A drop-down list of choices (each map's "name"), the current one marked; a tapped choice goes to the listener. */
public class ChoicePopupWindow extends PopupWindow {
    private final ListView listView;

    public ChoicePopupWindow(Activity activity, ArrayList<Map<String, Object>> items, final int current) {
        super(activity);
        ArrayList<String> names = new ArrayList<String>();
        for (Map<String, Object> item : items) {
            // String.valueOf turns a map that has no "name" into the text "null" rather than
            // failing.
            names.add(String.valueOf(item.get("name")));
        }
        listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The colour is set on every call because rows are reused, so a recycled row that
                // came from the current position would otherwise stay blue.
                view.setTextColor(position == current ? Color.parseColor("#23a7f1") : Color.BLACK);
                return view;
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setPopOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /** Shows the list under the anchor, from the given fraction of its width (2: from its middle). */
    public void showPopupWindow(View anchor, int part) {
        // The x offset is the anchor width divided by part in whole pixels: a 300-pixel anchor
        // with part 2 starts the list 150 pixels in, and part 0 throws ArithmeticException.
        showAsDropDown(anchor, anchor.getWidth() / part, 0);
    }
}
