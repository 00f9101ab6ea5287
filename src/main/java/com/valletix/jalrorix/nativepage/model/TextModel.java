/*
 * A model with one text field beside the inherited ones.
 */
package com.valletix.jalrorix.nativepage.model;

public class TextModel extends BaseModel {

    public String text;
}
