package com.galveren.ienglish.book.bean.bookinfo;

/** A menu button of a page with its items. */
public class MenuAttriEntity extends PageAreaEntity {
    private java.util.ArrayList<MenuItemAttrEntity> menuItemList;

    public java.util.ArrayList<MenuItemAttrEntity> getMenuItemList() {
        return menuItemList;
    }

    public void setMenuItemList(java.util.ArrayList<MenuItemAttrEntity> menuItemList) {
        this.menuItemList = menuItemList;
    }
}
