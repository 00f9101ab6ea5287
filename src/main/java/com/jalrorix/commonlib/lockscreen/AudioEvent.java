/*
 * Holds one playback message. type and source are set at construction and only type is read-only;
 * the other public fields carry the state the sender fills in for that type.
 */
package com.jalrorix.commonlib.lockscreen;

import android.graphics.Bitmap;

/**
 * 播放界面与锁屏/通知栏控制之间的消息。type 为命令或状态（如 0 上一首、1 下一首、2/3 暂停/播放、
 * 4 播放暂停切换、10 标题与进度、12 播放状态），source 为发出的界面。
 */
public class AudioEvent {
    private int type;
    public int source;
    public String title;
    public Bitmap cover;
    public boolean playing;
    public int progress;
    public String currentTime;
    public String totalTime;

    public AudioEvent(int type, int source) {
        this.type = type;
        this.source = source;
    }

    public int getType() {
        return type;
    }
}
