// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): what the parser learns of the screen.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    float getDensity();
}
