// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): text helpers.
package master.flame.danmaku.danmaku.util;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuUtils {
    /** Sets the danmaku's text; the library's line mark "/n" becomes a line break. */
    public static void fillText(BaseDanmaku danmaku, CharSequence text) {
        danmaku.text = text == null ? "" : text.toString().replace(BaseDanmaku.DANMAKU_BR_CHAR, "\n");
    }
}
