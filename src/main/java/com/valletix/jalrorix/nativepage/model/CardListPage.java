/*
 * A header, a banner and a card list; it has no id, category or action.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class CardListPage {

    public SectionHeader section;
    public VideoBanner banner;
    public List<CardItem> list;

}
