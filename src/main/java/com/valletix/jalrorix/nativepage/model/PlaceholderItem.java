/*
 * An empty class with no fields and no base class.
 */
package com.valletix.jalrorix.nativepage.model;

public class PlaceholderItem {
}
