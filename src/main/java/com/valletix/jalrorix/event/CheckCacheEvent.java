/*
 * Holds one public long, set by the constructor, as an event payload.
 */
package com.valletix.jalrorix.event;

public class CheckCacheEvent {
    public long time;

    public CheckCacheEvent(long time){
        this.time = time;
    }
}
