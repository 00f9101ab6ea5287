/* Stand-in for Yalantis ContextMenu (com.yalantis:contextmenu, which no registry serves), under the shrunk member
   names its caller uses: one menu item, its title, icon (b), background colour (a) and text colour resource (c). */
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

    public void b(int resource) {
        icon = resource;
    }

    public void a(int color) {
        bgColor = color;
    }

    public void c(int colorResource) {
        textColor = colorResource;
    }
}
