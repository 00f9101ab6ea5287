/*
 * Stores the given Notification2 reference in a public field, assigned without copying.
 */
package com.valletix.jalrorix.event;

import com.valletix.jalrorix.model.Notification2;

public class NotificationEvent {

    public Notification2 notification;

    public NotificationEvent(Notification2 notification2) {
        this.notification = notification2;
    }
}
