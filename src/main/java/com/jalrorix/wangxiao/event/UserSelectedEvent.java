package com.jalrorix.wangxiao.event;

import com.jalrorix.wangxiao.bean.Room;

/**
 * A user was picked in the user list (to mention in the chat).
 */
public class UserSelectedEvent {
    public Room.User user;
}
