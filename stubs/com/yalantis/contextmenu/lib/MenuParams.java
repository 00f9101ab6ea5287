/* Stand-in for Yalantis ContextMenu (com.yalantis:contextmenu, which no registry serves), under the shrunk member
   names its caller uses: the menu's items, the row height a(int) and whether a tap outside closes it a(boolean). */
package com.yalantis.contextmenu.lib;

import java.util.List;

public class MenuParams {
    int actionBarSize;
    boolean closableOutside = true;
    List<MenuObject> menuObjects;

    public void a(int actionBarSize) {
        this.actionBarSize = actionBarSize;
    }

    public void a(boolean closableOutside) {
        this.closableOutside = closableOutside;
    }

    public void setMenuObjects(List<MenuObject> menuObjects) {
        this.menuObjects = menuObjects;
    }
}
