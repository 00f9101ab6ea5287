package com.jalrorix.wangxiao.event;

/**
 * A flower was received.
 */
public class ReceiveFlowerEvent {
}
