/*
 * Wraps one user_tip string passed to the constructor, publicly writable.
 */
package com.valletix.jalrorix.event;

public class UserTipEvent {

    public String user_tip;

    public UserTipEvent(String user_tip) {
        this.user_tip = user_tip;
    }
}
