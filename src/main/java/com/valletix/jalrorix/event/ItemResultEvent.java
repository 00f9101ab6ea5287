/*
 * Pairs an integer item with a success flag, both public and writable.
 */
package com.valletix.jalrorix.event;

public class ItemResultEvent {

	public int item;
	public boolean success;

	public ItemResultEvent(int item, boolean success) {
		this.item = item;
		this.success = success;
	}
}
