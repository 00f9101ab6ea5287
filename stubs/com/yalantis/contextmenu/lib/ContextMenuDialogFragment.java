/* Stand-in for Yalantis ContextMenu (com.yalantis:contextmenu, which no registry serves): a dialog with one row per
   menu item (icon and title on the item's colours); a tap closes it and tells the listener the item's position. */
package com.yalantis.contextmenu.lib;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;

public class ContextMenuDialogFragment extends DialogFragment {
    public static final String TAG = "ContextMenuDialogFragment";
    private MenuParams params;
    private OnMenuItemClickListener itemClickListener;

    public static ContextMenuDialogFragment newInstance(MenuParams params) {
        ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
        fragment.params = params;
        return fragment;
    }

    public void setItemClickListener(OnMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(params.closableOutside);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // Rows appear at once as plain text rows in this stub, unlike the library, whose menu
        // items unfold one after another with an animation.
        for (int i = 0; i < params.menuObjects.size(); i++) {
            MenuObject item = params.menuObjects.get(i);
            TextView row = new TextView(getActivity());
            row.setText(item.title);
            row.setMinHeight(params.actionBarSize);
            row.setBackgroundColor(item.bgColor);
            row.setTextColor(getResources().getColor(item.textColor));
            row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (itemClickListener != null) itemClickListener.onMenuItemClick(v, position);
                }
            });
            root.addView(row);
        }
        dialog.setContentView(root);
        return dialog;
    }
}
