// Stand-in for the event handler of the Getui one-key phone login SDK's internal event bus (no registry serves it).
package com.getui.gysdk.event;

public abstract class EventHandler {
    public abstract void handle(Event event);
}
