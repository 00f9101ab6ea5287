/*
 * Carries a network type code and a connected flag, both set once by the constructor.
 */
package com.valletix.jalrorix.event;

/**
 * 检测网络状态
 */
public class NetCheckEvent {
     public int netType;
    public boolean connected;

    public NetCheckEvent(int netType,boolean connected){
        this.netType = netType;
        this.connected=connected;
    }
}
