/*
 * Stores the given list of ToolItemInfo in a public field; the caller's list reference is kept,
 * not copied.
 */
package com.valletix.jalrorix.event;

import com.valletix.jalrorix.nativepage.model.ToolItemInfo;

import java.util.List;

public class ToolItemListEvent {

    public List<ToolItemInfo> toolItemList;

    public ToolItemListEvent(List<ToolItemInfo> list) {
        this.toolItemList = list;
    }
}
