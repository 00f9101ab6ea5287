/*
 * Plain holder for one action string, null until assigned.
 */
package com.valletix.jalrorix.event;

public class ActionData {

	public String action;
}
