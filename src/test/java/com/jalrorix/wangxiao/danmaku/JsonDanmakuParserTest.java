/*
 * Checks that JsonDanmakuParser reads a JSON array of items, each with a comma-separated "c" field
 * and an "m" text, into danmakus. The first test shows that an item of type 7 is dropped. The
 * second shows that an item whose "c" has too few fields is skipped without stopping the parse of
 * later items.
 */
package com.jalrorix.wangxiao.danmaku;

import static org.junit.Assert.assertEquals;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.android.JSONSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonDanmakuParserTest {

    @Test
    public void eachItemIsAddedOnceAndSpecialItemsAreLeftOut() throws Exception {
        // The first "c" gives a time of 12.5, a colour of 16711680, type 1 and size 25; the second
        // item has type 7 and must not appear.
        IDanmakus danmakus = parse("[{\"c\":\"12.5,16711680,1,25\",\"m\":\"hello\"},{\"c\":\"1,0,7,25\",\"m\":\"x\"}]");
        assertEquals(1, danmakus.size());
        BaseDanmaku item = danmakus.getItems().get(0);
        assertEquals("hello", item.text.toString());
        // 12.5 seconds becomes 12500 ms, and 16711680 is 0xFF0000, which is read back with full
        // alpha as 0xFFFF0000.
        assertEquals(12500, item.getTime());
        assertEquals(0xFFFF0000, item.textColor);
        // The expected size is 25 × 1.4 = 35, with a tolerance of 0.001.
        assertEquals(25 * 1.4f, item.textSize, 0.001f);
    }

    @Test
    public void anItemWithoutTypeAndSizeIsSkippedAndTheRestParsed() throws Exception {
        // "3,16711680" stops after the colour field, so only "next" (time 4, type 1, size 25)
        // remains.
        IDanmakus danmakus = parse("[{\"c\":\"3,16711680\",\"m\":\"short\"},{\"c\":\"4,0,1,25\",\"m\":\"next\"}]");
        assertEquals(1, danmakus.size());
        assertEquals("next", danmakus.getItems().get(0).text.toString());
    }

    /** The danmakus the parser reads from the JSON, at a density of 2. */
    private static IDanmakus parse(String json) throws Exception {
        // Source, config and displayer are all set before getDanmakus, which returns the parsed
        // result.
        JsonDanmakuParser parser = new JsonDanmakuParser();
        parser.load(new JSONSource(json));
        parser.setConfig(DanmakuContext.create()).setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() {
                return 2f;
            }
        });
        return parser.getDanmakus();
    }
}
