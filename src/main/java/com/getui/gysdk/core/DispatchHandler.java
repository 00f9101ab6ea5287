/*
 * EventHandler that ResponseDispatcher registers on the EventBus; each event it handles goes to
 * the static ResponseDispatcher.dispatch for delivery.
 */
package com.getui.gysdk.core;

import com.getui.gysdk.event.Event;
import com.getui.gysdk.event.EventHandler;

final class DispatchHandler extends EventHandler {
    final ResponseDispatcher dispatcher;

    DispatchHandler(ResponseDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void handle(Event event) {
        ResponseDispatcher.dispatch(event);
    }
}
