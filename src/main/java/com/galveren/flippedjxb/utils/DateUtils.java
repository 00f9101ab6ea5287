package com.galveren.flippedjxb.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    /** The time of a date in the given pattern; an unreadable date throws. */
    public static long stringToLong(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
    }
}
