/*
 * Event pairing a tag string with a body string, both public fields.
 */
package com.valletix.jalrorix.common.event;

public class MessageEvent {
    public String tag;
    public String body;
    public MessageEvent(String tag, String body) {
        this.tag = tag;
        this.body = body;
    }
}
