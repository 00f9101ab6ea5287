/*
 * Holds a target view name, an address and an int named hidden, all set once by the constructor.
 */
package com.jalrorix.commonlib.event;

/**
 * 刷新显示指定页面（destViewName）的界面，url 为空时重新加载当前地址。
 */
public class RefreshEvent {
    public String destViewName;
    public String url;
    public int hidden;

    public RefreshEvent(String destViewName, String url, int hidden) {
        this.destViewName = destViewName;
        this.url = url;
        this.hidden = hidden;
    }
}
