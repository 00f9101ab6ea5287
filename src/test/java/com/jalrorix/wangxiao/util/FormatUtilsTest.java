/*
 * Checks FormatUtils.toChineseNumber on the spoken forms of 0, 12, 20, 110, 105 and 1001, covering
 * a leading ten, trailing zeros and inner zeros.
 */
package com.jalrorix.wangxiao.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatUtilsTest {

    @Test
    public void chineseNumbersReadAsSpoken() {
        assertEquals("零", FormatUtils.toChineseNumber(0));
        assertEquals("十二", FormatUtils.toChineseNumber(12));
        assertEquals("二十", FormatUtils.toChineseNumber(20));
        assertEquals("一百一十", FormatUtils.toChineseNumber(110));
        assertEquals("一百零五", FormatUtils.toChineseNumber(105));
        assertEquals("一千零一", FormatUtils.toChineseNumber(1001));
    }
}
