/*
 * Holds one public flag: true on login, false on logout.
 */
package com.jalrorix.commonlib.event;

/**
 * 登录或退出登录。
 */
public class LoginStatusEvent {
    public boolean isLogin;

    public LoginStatusEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
