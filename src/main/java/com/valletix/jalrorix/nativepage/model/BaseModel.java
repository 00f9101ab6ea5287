/*
 * Gives every subclass an id, a category and an action held as a raw JSON tree.
 */
package com.valletix.jalrorix.nativepage.model;

import com.google.gson.JsonElement;

public class BaseModel {
    public String id;
    public String category;
    public JsonElement action;
}
