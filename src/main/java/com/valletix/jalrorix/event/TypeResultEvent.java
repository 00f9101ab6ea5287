/*
 * Pairs a success flag with a type string, both public and writable.
 */
package com.valletix.jalrorix.event;

public class TypeResultEvent {

	public boolean success;
	public String type;

	public TypeResultEvent(boolean success, String type) {
		this.success = success;
		this.type = type;
	}
}
