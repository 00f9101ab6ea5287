/*
 * Holds one message string fixed at construction, readable only through getMessage.
 */
package com.valletix.jalrorix.event;

public class MessageEvent2 {

    private String message;

    public String getMessage() {
        return this.message;
    }

    public MessageEvent2(String message) {
        this.message = message;
    }
}
