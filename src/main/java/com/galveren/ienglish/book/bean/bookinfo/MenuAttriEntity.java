package com.galveren.ienglish.book.bean.bookinfo;

/** A menu button of a page with its items. */
public class MenuAttriEntity implements java.io.Serializable {
    private String cid;
    private int x;
    private int y;
    private int width;
    private int height;
    private java.util.ArrayList<MenuItemAttrEntity> menuItemList;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public java.util.ArrayList<MenuItemAttrEntity> getMenuItemList() {
        return menuItemList;
    }

    public void setMenuItemList(java.util.ArrayList<MenuItemAttrEntity> menuItemList) {
        this.menuItemList = menuItemList;
    }
}
