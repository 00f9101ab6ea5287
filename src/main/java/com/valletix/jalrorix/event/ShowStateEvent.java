/*
 * Holds one boolean, isShow, package-private so only this package can read it.
 */
package com.valletix.jalrorix.event;

public class ShowStateEvent {

    boolean isShow;

    public ShowStateEvent(boolean flag) {
        this.isShow = flag;

    }

}
