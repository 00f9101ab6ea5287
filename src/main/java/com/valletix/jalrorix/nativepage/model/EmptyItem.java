/*
 * Carries only the inherited id, category and action and adds no fields.
 */
package com.valletix.jalrorix.nativepage.model;

public class EmptyItem extends BaseModel {
}
