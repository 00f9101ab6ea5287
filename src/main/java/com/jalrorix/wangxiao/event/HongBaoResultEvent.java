package com.jalrorix.wangxiao.event;

/**
 * The red-envelope results of the room's users were updated.
 */
public class HongBaoResultEvent {
}
