package com.galveren.flippedjxb.sdk.data;

/** The reading mode of the textbook reader: tap to read, read aloud, translate, words, grammar. */
public enum BookInfoState {
    CLICKREAD, CONCATEREADE, TRANSLATE, WORD, LANGUAGE
}
