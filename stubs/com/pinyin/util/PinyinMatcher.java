// Stand-in for the pinyin search library's matcher (com.pinyin.*, not served by any registry).
package com.pinyin.util;

import com.pinyin.model.PinyinSearchUnit;

import java.util.List;
import java.util.Locale;

/**
 * Matches a typed keyword against a text: as a part of the text itself, or as the pinyin of a run of its characters,
 * each typed in full or by its first letter (the last one may be typed in part). The matched run of the text is
 * kept as the unit's matched keywords.
 */
public class PinyinMatcher {

    public static boolean match(PinyinSearchUnit unit, String keyword) {
        StringBuffer matched = unit.getMatchedKeywords();
        matched.delete(0, matched.length());
        if (keyword == null || keyword.isEmpty()) return false;
        String text = unit.getBaseData();
        String key = keyword.toLowerCase(Locale.ROOT);
        int at = text.toLowerCase(Locale.ROOT).indexOf(key);
        if (at >= 0) {
            matched.append(text, at, at + key.length());
            return true;
        }
        PinyinHelper.prepare(unit);
        List<String[]> readings = unit.getReadings();
        for (int start = 0; start < readings.size(); start++) {
            int end = matchFrom(readings, start, key);
            if (end > start) {
                matched.append(text, start, end);
                return true;
            }
        }
        return false;
    }

    /** The end (exclusive) of the run of characters from start that the keyword spells, or -1. */
    private static int matchFrom(List<String[]> readings, int index, String rest) {
        if (rest.isEmpty()) return index;
        if (index >= readings.size()) return -1;
        for (String reading : readings.get(index)) {
            if (reading.startsWith(rest)) return index + 1;
            if (rest.startsWith(reading)) {
                int end = matchFrom(readings, index + 1, rest.substring(reading.length()));
                if (end > 0) return end;
            }
            if (rest.charAt(0) == reading.charAt(0)) {
                int end = matchFrom(readings, index + 1, rest.substring(1));
                if (end > 0) return end;
            }
        }
        return -1;
    }
}
