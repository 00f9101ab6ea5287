/*
 * Event holding one public boolean flag set by its constructor.
 */
package com.jalrorix.wangxiao.event;

/**
 * 进入微校事件
 */
public class WXEnterEvent {
    public boolean enter;

    public WXEnterEvent(boolean enter) {
        this.enter = enter;
    }
}
