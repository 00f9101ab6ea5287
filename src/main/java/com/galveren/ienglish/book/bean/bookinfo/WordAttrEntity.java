package com.galveren.ienglish.book.bean.bookinfo;

/** A word area of a page, with the word. */
public class WordAttrEntity extends PageAreaEntity {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
