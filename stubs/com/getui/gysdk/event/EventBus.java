// Stand-in for the internal event bus of the Getui one-key phone login SDK (no registry serves it): every posted
// event goes to each handler of each registered subscriber.
package com.getui.gysdk.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public interface Subscriber {
        EventHandler[] getHandlers();
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Subscriber subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void post(Event event) {
        for (Subscriber subscriber : subscribers) {
            for (EventHandler handler : subscriber.getHandlers()) {
                handler.handle(event);
            }
        }
    }
}
