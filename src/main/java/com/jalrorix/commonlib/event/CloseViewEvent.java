/*
 * Holds one public view name, set by its constructor.
 */
package com.jalrorix.commonlib.event;

/**
 * 关闭显示指定页面（viewName）的网页界面。
 */
public class CloseViewEvent {
    public String viewName;

    public CloseViewEvent(String viewName) {
        this.viewName = viewName;
    }
}
