/*
 * Holds a room level and a simulate flag, which stay 0 and false when never set.
 */
package com.jalrorix.game.model;

public class RequirePkData {

    public int room_level;
    public boolean simulate;
}
