package com.jalrorix.wangxiao.event;

/**
 * The screen mode changed (the index of the current layout).
 */
public class ScreenChangedEvent {
    public int mode;

    public ScreenChangedEvent(int mode) {
        this.mode = mode;
    }
}
