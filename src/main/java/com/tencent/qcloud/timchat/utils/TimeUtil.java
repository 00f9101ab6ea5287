package com.tencent.qcloud.timchat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间转换: IM time stamps (seconds) as the lists and the chat show them.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Time of a conversation's last message: "HH:mm" today, "昨天" yesterday, "MM-dd" this year, else
     * "yyyy-MM-dd". A time stamp of 0 (no message) gives "".
     */
    public static String getTimeStr(long timeStamp) {
        if (timeStamp == 0) return "";
        Calendar then = calendar(timeStamp);
        int days = daysAgo(then);
        if (days == 0) return format("HH:mm", then);
        if (days == 1) return "昨天";
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) return format("MM-dd", then);
        return format("yyyy-MM-dd", then);
    }

    /**
     * Time label between chat messages: "HH:mm" today, "昨天 HH:mm" yesterday, "MM月dd日 HH:mm" this year,
     * else "yyyy年MM月dd日 HH:mm".
     */
    public static String getChatTimeStr(long timeStamp) {
        if (timeStamp == 0) return "";
        Calendar then = calendar(timeStamp);
        int days = daysAgo(then);
        if (days == 0) return format("HH:mm", then);
        if (days == 1) return "昨天 " + format("HH:mm", then);
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) return format("MM月dd日 HH:mm", then);
        return format("yyyy年MM月dd日 HH:mm", then);
    }

    private static Calendar calendar(long timeStamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp * 1000);
        return c;
    }

    /** Whole calendar days between that day and today (0 = today). */
    private static int daysAgo(Calendar then) {
        Calendar day = (Calendar) then.clone();
        Calendar today = Calendar.getInstance();
        for (Calendar c : new Calendar[]{day, today}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000.0);
    }

    private static String format(String pattern, Calendar c) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(c.getTimeInMillis()));
    }
}
