/* Stand-in for Yalantis ContextMenu (com.yalantis:contextmenu, which no registry serves): hears the tapped menu item. */
package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

public interface OnMenuItemClickListener {
    void onMenuItemClick(View clickedView, int position);
}
