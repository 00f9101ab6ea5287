/*
 * Event carrying one of the four status constants below as an int, describing the IM connection's
 * initialisation state.
 */
package com.jalrorix.wangxiao.event;

public class ImStatusEvent {
    public static final int IMUNINIT = 0;
    public static final int IMINITING = 1;
    public static final int IMINITED = 2;
    public static final int IMERROR = 3;
    public int status;
    public ImStatusEvent(int status) {
        this.status = status;
    }
}
