package com.galveren.ienglish.book.bean.bookinfo;

/** A grammar area of a page; its text is in the page's grammar map under its cid. */
public class YyzsAttrEntity extends PageAreaEntity {
}
