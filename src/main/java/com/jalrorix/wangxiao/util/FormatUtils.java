/*
 * Static helpers for Chinese numerals, duration and date strings, tablet detection, video cache
 * clearing and opening the share screen through ARouter.
 */
package com.jalrorix.wangxiao.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.videocache.ProxyCacheFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class FormatUtils {
    /**
     * Indexed by place value counted from the right, so index 4 is 万 and index 8 is 亿, repeating
     * in groups of four.
     */
    private static String[] chineseUnits = {"", "十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千", "万"}; //单位
    private static char[] chineseDigits = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'}; //转化成大写表示

    /**
     * Works digit by digit, each non-zero digit followed by its place unit. The 1 of 10 to 19 is
     * written as the unit alone, so 12 gives 十二, 110 gives 一百一十, and 0 gives 零.
     */
    public static String toChineseNumber(int num) {
        char[] valArr = String.valueOf(num).toCharArray(); //拆分成数字
        int numLen = valArr.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numLen; i++) {
            int tempNum = Integer.valueOf("" + valArr[i]);
            boolean isZero = tempNum == 0 && numLen > 1; //需判断是否是0和数据长度
            String unit = chineseUnits[numLen - 1 - i];
            if (isZero) {
                // At a zero that sits on a 万 or 亿 place, the unit is still written if the
                // up-to-three digits before it are non-zero. Example: 100000 reaches index 1 at
                // place 4, sees "1" before it and writes 万, giving 一十万.
                if ((numLen - 1 - i) % 4 == 0 && unit.length() > 0
                        && Integer.parseInt(new String(valArr, Math.max(0, i - 3), i - Math.max(0, i - 3))) > 0) { //万、亿
                    sb.append(unit);
                }
                // Zeros stay silent when num is 100 or less, so 20 gives 二十; a run of zeros
                // reads as one 零 before the next digit, so 1001 gives 一千零一.
                if(i < numLen - 1 && '0' != valArr[i + 1] && num > 100){ //连续多个0只读一个零
                    sb.append(chineseDigits[tempNum]);
                }
            }else{
                if (tempNum == 1 && i != numLen -1 && num < 20) { //对10-19特殊处理
                } else {
                    sb.append(chineseDigits[tempNum]);
                }
                sb.append(unit);
            }
        }
        return sb.toString();
    }

    public static boolean isTablet(Context context) {
        // True when the configuration's screen size bucket is large or extra large.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss:SSS", Locale.US);

    public static long parseDateTime(String datetime) {
        try {
            if (!TextUtils.isEmpty(datetime)) {
                // Parsed in the device's default time zone. Empty input or a string that does not
                // match yyyy-MM-dd HH:mm returns 0.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                Date date = format.parse(datetime);
                return date.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 格式化成 00:00:00形式的字符串
     */
    public static String formatDuration(int duration) {
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb, Locale.getDefault());
        sb.setLength(0);
        int hours, minutes, seconds;
        // Duration is in seconds. Under an hour it gives mm:ss, so 59 gives 00:59; otherwise it
        // gives h:mm:ss, so 3725 gives 1:02:05.
        if (duration < 3600) {
            minutes = duration / 60;
            seconds = duration % 60;
            return f.format("%1$02d:%2$02d", minutes, seconds).toString();
        } else {
            hours = duration / 3600;
            minutes = duration / 60 % 60;
            seconds = duration % 60;
            return f.format("%1$d:%2$02d:%3$02d", hours, minutes, seconds).toString();
        }
    }

    public static String formatDurationChinese(int duration) {
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb, Locale.getDefault());
        sb.setLength(0);
        int hours, minutes, seconds;
        // Same split as formatDuration with Chinese unit markers, so 3725 gives 1时02分05秒.
        if (duration < 3600) {
            minutes = duration / 60;
            seconds = duration % 60;
            return f.format("%1$02d分%2$02d秒", minutes, seconds).toString();
        } else {
            hours = duration / 3600;
            minutes = duration / 60 % 60;
            seconds = duration % 60;
            return f.format("%1$d时%2$02d分%3$02d秒", hours, minutes, seconds).toString();
        }
    }

    public static String format(String pattern, Object... args) {
        // Locale.US keeps digits and separators fixed whatever the device locale is.
        return String.format(Locale.US, pattern, args);
    }

    public static void clearVideoCache(Context context) {
        ProxyCacheFactory.clearCache(context);
    }

    public static void openWxShare(AbsEvalActivity activity, File shareImage) {
        // Opens the routed share page with the image path, using request code 800 so the result
        // returns to the given activity.
        ARouter.getInstance().build("/jalrorix/showWxShare").withBoolean("shareImage", true)
                .withString("shareImageFile", shareImage.getAbsolutePath()).navigation(activity, 800);
    }
}
