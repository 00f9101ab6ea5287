package com.jalrorix.wangxiao.event;

import com.jalrorix.wangxiao.bean.Schedule;

/**
 * The class moved to another stage.
 */
public class StageChangeEvent {
    public Schedule.Stage stage;

    public StageChangeEvent(Schedule.Stage stage) {
        this.stage = stage;
    }
}
