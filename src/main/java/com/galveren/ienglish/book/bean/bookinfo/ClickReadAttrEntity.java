package com.galveren.ienglish.book.bean.bookinfo;

/** A tap area of a page that plays its audio file (text: the file path). */
public class ClickReadAttrEntity extends PageAreaEntity {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
