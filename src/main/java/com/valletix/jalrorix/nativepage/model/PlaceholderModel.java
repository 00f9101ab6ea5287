/*
 * Declares no fields and does not extend BaseModel.
 */
package com.valletix.jalrorix.nativepage.model;

public class PlaceholderModel {
}
