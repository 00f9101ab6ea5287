package com.galveren.ienglish.book.bean.bookinfo;

/** The place of an area on a page (its id and rectangle), shared by the page's area kinds. */
public class PageAreaEntity implements java.io.Serializable {
    protected String cid;
    protected int x;
    protected int y;
    protected int width;
    protected int height;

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
}
