/*
 * Has the same header, banner and groups as BannerGroupPage, but its list holds TagCard entries.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class BannerSectionPage extends BaseModel {

    public SectionHeader section;
    public VideoBanner banner;
    public List<GroupPage.GroupEntry> groups;
    public List<TagCard> list;
}
