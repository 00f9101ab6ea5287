/*
 * Holds a module's name and page range, set in the constructor and changeable by setters. No check
 * keeps startPage at or below endPage.
 */
package com.galveren.ienglish.book.bean.bookinfo;

/** A module (unit) of a book: its name and its first and last page. */
public class ModuleEntity implements java.io.Serializable {
    private String name;
    private int startPage;
    private int endPage;

    public ModuleEntity(String name, int startPage, int endPage) {
        this.name = name;
        this.startPage = startPage;
        this.endPage = endPage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStartPage() {
        return startPage;
    }

    /**
     * Setters change one bound at a time, so moving a range can pass through a state where
     * startPage exceeds endPage.
     */
    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }
}
