// Stand-in for the event of the Getui one-key phone login SDK's internal event bus (no registry serves it).
package com.getui.gysdk.event;

public class Event {
    public final int what;
    public final Object data;

    private Event(int what, Object data) {
        this.what = what;
        this.data = data;
    }

    public static Event create(int what, Object data) {
        return new Event(what, data);
    }
}
