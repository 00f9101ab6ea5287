// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): the drawing callbacks.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {
    /** Told when the view is ready to start, of each frame's time, of each danmaku shown and when all are drawn. */
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
