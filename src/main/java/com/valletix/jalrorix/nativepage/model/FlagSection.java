/*
 * A headed list of FlagItem entries with its own title.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class FlagSection extends BaseModel{
    public SectionHeader section;

    public String title;

    public List<FlagItem> list;

}
