/*
 * Holds one item's index, integer value and display text, set together by the constructor.
 */
package com.jalrorix.wangxiao;

public class ItemData {
    int index;
    int value;
    String text;

    ItemData(int index, int value, String text) {
        this.index = index;
        this.value = value;
        this.text = text;
    }

}
