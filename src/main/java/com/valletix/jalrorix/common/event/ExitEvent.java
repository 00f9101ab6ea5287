/*
 * Empty marker class; its type alone is the event.
 */
package com.valletix.jalrorix.common.event;

public class ExitEvent {
}
