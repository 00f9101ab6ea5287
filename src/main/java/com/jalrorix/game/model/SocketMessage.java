/*
 * Pairs a message type string with a HashMap payload whose values are plain Objects, so readers
 * must cast each value they take out.
 */
package com.jalrorix.game.model;

import java.util.HashMap;

public class SocketMessage {

    public String type;
    public HashMap<String, Object> data;
}
