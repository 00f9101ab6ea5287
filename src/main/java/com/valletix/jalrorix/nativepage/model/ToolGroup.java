/*
 * A named, headed list of ToolItemInfo entries.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class ToolGroup extends BaseModel {

    public SectionHeader section;
    public String name;
    public List<ToolItemInfo> list;
}
