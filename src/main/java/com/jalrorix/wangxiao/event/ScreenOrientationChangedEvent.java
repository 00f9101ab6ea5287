package com.jalrorix.wangxiao.event;

/**
 * The requested screen orientation changed.
 */
public class ScreenOrientationChangedEvent {
    public int orientation;

    public ScreenOrientationChangedEvent(int orientation) {
        this.orientation = orientation;
    }
}
