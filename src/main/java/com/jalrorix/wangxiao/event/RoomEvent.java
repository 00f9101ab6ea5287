package com.jalrorix.wangxiao.event;

/**
 * The class room (users and groups) was loaded again.
 */
public class RoomEvent {
}
