package com.jalrorix.wangxiao.event;

/**
 * The server asked for this user's state.
 */
public class QueryUserStatusEvent {
}
