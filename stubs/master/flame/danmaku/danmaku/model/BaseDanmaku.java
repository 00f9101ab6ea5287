// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): one danmaku (a text that crosses or stays on the screen for a time).
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    public static final String DANMAKU_BR_CHAR = "/n";
    public static final int TYPE_SCROLL_RL = 1;
    public static final int TYPE_FIX_BOTTOM = 4;
    public static final int TYPE_FIX_TOP = 5;
    public static final int TYPE_SCROLL_LR = 6;
    public static final int TYPE_SPECIAL = 7;

    private final int type;
    private long time;
    private DanmakuTimer timer;
    public CharSequence text;
    public Object obj;
    public int textColor;
    public int textShadowColor;
    public int underlineColor;
    public float textSize = -1;
    public int borderColor;
    public int padding;
    public byte priority;
    public float paintWidth = -1;
    public float paintHeight = -1;
    public long duration;
    public int index;
    public boolean isLive;

    public BaseDanmaku(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimer(DanmakuTimer timer) {
        this.timer = timer;
    }

    public DanmakuTimer getTimer() {
        return timer;
    }

    /** Whether the danmaku is on the screen at that time. */
    public boolean isShownAt(long now) {
        return now >= time && now < time + duration;
    }

    public boolean isTimeOut(long now) {
        return now >= time + duration;
    }
}
