// Stand-in for the pinyin search library's pinyin parser (com.pinyin.*, not served by any registry), handing on to
// the served pinyin4j for the readings of Chinese characters.
package com.pinyin.util;

import com.pinyin.model.PinyinSearchUnit;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class PinyinHelper {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** Reads the pinyin of each character of the unit's text (once). */
    public static void prepare(PinyinSearchUnit unit) {
        if (unit == null || !unit.getReadings().isEmpty()) return;
        for (char c : unit.getBaseData().toCharArray()) {
            Set<String> readings = new LinkedHashSet<>();
            try {
                String[] all = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                if (all != null) {
                    for (String reading : all) readings.add(reading);
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid one
            }
            if (readings.isEmpty()) readings.add(String.valueOf(c).toLowerCase(Locale.ROOT));
            unit.getReadings().add(readings.toArray(new String[0]));
        }
    }

    /** The text in pinyin, the first reading of each character; empty before prepare. */
    public static String getFullPinyin(PinyinSearchUnit unit) {
        StringBuilder builder = new StringBuilder();
        for (String[] readings : unit.getReadings()) builder.append(readings[0]);
        return builder.toString();
    }
}
