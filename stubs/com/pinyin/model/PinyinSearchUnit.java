// Stand-in for the pinyin search library's PinyinSearchUnit (com.pinyin.*, not served by any registry; the
// pinyin itself comes from the served pinyin4j).
package com.pinyin.model;

import java.util.ArrayList;
import java.util.List;

/** A text to search by pinyin: the text, the pinyin readings of each of its characters and what a search matched. */
public class PinyinSearchUnit {
    private final String baseData;
    private final List<String[]> readings = new ArrayList<>();
    private final StringBuffer matchedKeywords = new StringBuffer();

    public PinyinSearchUnit(String baseData) {
        this.baseData = baseData == null ? "" : baseData;
    }

    public String getBaseData() {
        return baseData;
    }

    /** Per character of the text, its lower-case readings (the character itself for non-Chinese ones). */
    public List<String[]> getReadings() {
        return readings;
    }

    public StringBuffer getMatchedKeywords() {
        return matchedKeywords;
    }
}
