package com.valletix.jalrorix.event;

/**
 * 网络变化：type -1 断开，0 移动网络，1 WiFi。
 */
public class NetworkChangeEvent {
    public int type;

    public NetworkChangeEvent(int type) {
        this.type = type;
    }
}
