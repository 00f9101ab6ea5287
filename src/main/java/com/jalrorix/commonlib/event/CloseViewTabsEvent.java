/*
 * Holds one public view name, set once by its constructor.
 */
package com.jalrorix.commonlib.event;

/**
 * 关闭含有指定页面（viewName）的多标签网页界面。
 */
public class CloseViewTabsEvent {
    public String viewName;

    public CloseViewTabsEvent(String viewName) {
        this.viewName = viewName;
    }
}
