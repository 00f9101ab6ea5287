package com.galveren.ienglish.book.bean.bookinfo;

import java.io.Serializable;
import java.util.Map;

/**
 * A book's page plan from book.xml: the pages of the pager (covers, content, appendix, back cover), the page names
 * and the page width and height in book units.
 */
public class BookInfo implements Serializable {
    private final Map<Integer, String> pageNames;
    private final int viewPagerTotal;
    private final int coverPageTotal;
    private final int contentPageTotal;
    private final int appendTotal;
    private final int showPagerToal;
    private final int book_width;
    private final int book_height;

    public BookInfo(Map<Integer, String> pageNames, int viewPagerTotal, int coverPageTotal, int contentPageTotal,
                    int appendTotal, int showPagerToal, int book_width, int book_height) {
        this.pageNames = pageNames;
        this.viewPagerTotal = viewPagerTotal;
        this.coverPageTotal = coverPageTotal;
        this.contentPageTotal = contentPageTotal;
        this.appendTotal = appendTotal;
        this.showPagerToal = showPagerToal;
        this.book_width = book_width;
        this.book_height = book_height;
    }

    public Map<Integer, String> getPageNames() {
        return pageNames;
    }

    /** Every page of the pager: front cover, cover pages, content, appendix and back cover. */
    public int getViewPagerTotal() {
        return viewPagerTotal;
    }

    public int getCoverPageTotal() {
        return coverPageTotal;
    }

    public int getAppendTotal() {
        return appendTotal;
    }

    /** The pages the page counter counts (all but the covers). */
    public int getShowPagerToal() {
        return showPagerToal;
    }

    public int getBook_width() {
        return book_width;
    }
}
