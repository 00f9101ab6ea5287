package com.jalrorix.wangxiao.event;

/**
 * The class room's WebSocket failed.
 */
public class WsErrorEvent {
}
