/* Stand-in for Yalantis ContextMenu (com.yalantis:contextmenu, which no registry serves): one menu item, its title,
   icon, background colour and text colour resource. */
package com.yalantis.contextmenu.lib;

public class MenuObject {
    final String title;
    int icon;
    int bgColor;
    int textColor;

    public MenuObject() {
        this("");
    }

    public MenuObject(String title) {
        this.title = title;
    }

    public void setResource(int resource) {
        icon = resource;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public void setTextColor(int colorResource) {
        textColor = colorResource;
    }
}
