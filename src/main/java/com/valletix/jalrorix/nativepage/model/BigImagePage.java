/*
 * A headed list of images, each with an img and a bigImg source.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class BigImagePage extends BaseModel {
    public SectionHeader section;

    public List<BigImageItem> list;

    public static class BigImageItem extends BaseModel {
        public String img;
        public String bigImg;
    }
}
