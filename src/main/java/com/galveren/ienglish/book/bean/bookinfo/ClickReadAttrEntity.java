package com.galveren.ienglish.book.bean.bookinfo;

/** A tap area of a page that plays its audio file (text: the file path). */
public class ClickReadAttrEntity implements java.io.Serializable {
    private String cid;
    private int x;
    private int y;
    private int width;
    private int height;
    private String text;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
