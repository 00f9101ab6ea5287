/* Stand-in for Yalantis ContextMenu (com.yalantis:contextmenu, which no registry serves): the menu's items, the row
   height and whether a tap outside closes it. */
package com.yalantis.contextmenu.lib;

import java.util.List;

public class MenuParams {
    int actionBarSize;
    boolean closableOutside = true;
    List<MenuObject> menuObjects;

    public void setActionBarSize(int actionBarSize) {
        this.actionBarSize = actionBarSize;
    }

    public void setClosableOutside(boolean closableOutside) {
        this.closableOutside = closableOutside;
    }

    public void setMenuObjects(List<MenuObject> menuObjects) {
        this.menuObjects = menuObjects;
    }
}
