/*
 * Fieldless marker type; instances carry no data beyond their class.
 */
package com.valletix.jalrorix.event;

public class DismissEvent {
}
