package com.jalrorix.wangxiao.event;

import com.jalrorix.wangxiao.bean.Room;

/**
 * A user came into the class room.
 */
public class NewEnterEvent {
    public Room.User user;

    public NewEnterEvent(Room.User user) {
        this.user = user;
    }
}
