/*
 * Builds a full-screen popup that holds a title above a list of table-of-contents entries, with
 * the selected row tinted. The constructor puts the views together once, and open and close show
 * and dismiss that same window. Callers reach the list and its adapter through the getters to
 * react to taps or to move the selection.
 */
package com.galveren.flippedjxb.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/** The book's table of contents over the page: a title and one row per entry, the chosen row marked. */
public class CatalogPopup {
    private final Activity activity;
    private final int anchorId;
    private final PopupWindow window;
    private final ListView catalogList;
    private final CatalogAdapter catalogAdapter;

    public CatalogPopup(Activity activity, int layoutId, int anchorId, ArrayList<String> entries, int selected, String title,
                        ArrayList<String> pages) {
        this.activity = activity;
        this.anchorId = anchorId;
        View content = View.inflate(activity, layoutId, null);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setPadding(24, 24, 24, 24);
        root.addView(titleView);
        catalogList = new ListView(activity);
        catalogAdapter = new CatalogAdapter(activity, entries);
        catalogAdapter.setSelectedPosition(selected);
        catalogList.setAdapter(catalogAdapter);
        root.addView(catalogList);
        // An inflated layout that is a ViewGroup gets the title and list added below its own
        // children; any other inflated view is dropped and the built column becomes the whole
        // content.
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).addView(root);
        } else {
            content = root;
        }
        // The last argument makes the window focusable, and the background is black at alpha 120
        // of 255, a translucent layer behind the content.
        window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(120, 0, 0, 0)));
    }

    public void open() {
        // The anchor only supplies the window to attach to, and the popup sits at its top-left
        // corner with no offset; the anchor id must be in the activity's current layout, or
        // findViewById returns null.
        window.showAtLocation((View) activity.findViewById(anchorId), Gravity.START | Gravity.TOP, 0, 0);
    }

    public void close() {
        window.dismiss();
    }

    public CatalogAdapter getCatalogAdapter() {
        return catalogAdapter;
    }

    public ListView getCatalogList() {
        return catalogList;
    }

    /** The rows of the table of contents, the chosen one highlighted. */
    public static class CatalogAdapter extends ArrayAdapter<String> {
        private int selectedPosition;

        CatalogAdapter(Activity activity, ArrayList<String> entries) {
            super(activity, android.R.layout.simple_list_item_1, entries);
        }

        /**
         * Only stores the index, so rows already on screen change only when the list redraws them,
         * for example after notifyDataSetChanged.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            row.setBackgroundColor(position == selectedPosition ? Color.rgb(255, 224, 178) : Color.TRANSPARENT);
            return row;
        }
    }
}
