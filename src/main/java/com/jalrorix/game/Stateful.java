/*
 * Declares an int state that implementers expose for reading and writing.
 */
package com.jalrorix.game;

public interface Stateful {
    int getState();
    void setState(int state);
}
