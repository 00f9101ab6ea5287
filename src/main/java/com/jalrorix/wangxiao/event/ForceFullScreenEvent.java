package com.jalrorix.wangxiao.event;

/**
 * The video is to go full screen.
 */
public class ForceFullScreenEvent {
}
