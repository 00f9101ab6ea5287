package com.galveren.ienglish.book.bean.bookinfo;

/** A translate area of a page; its text is in the page's translation map under its cid. */
public class FanyiAttrEntity extends PageAreaEntity {
}
