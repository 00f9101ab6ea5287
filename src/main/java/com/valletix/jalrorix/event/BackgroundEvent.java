/*
 * Carries one boolean, isBackground, set by the constructor and publicly writable.
 */
package com.valletix.jalrorix.event;

public class BackgroundEvent {

    public boolean isBackground;

    public BackgroundEvent(boolean isBg) {
        this.isBackground = isBg;
    }
}
