/*
 * Holds brand showcase data: brand entries and publisher details, each keyed by string, reusing
 * HomePage's publisher type.
 */
package com.valletix.jalrorix.model;

import java.util.HashMap;

/**
 * 品牌展示
 */
public class BrandData {

    public HashMap<String,BrandItem> brand_list_data;
    public HashMap<String, HomePage.PublisherInfo> publisher;

    public static class BrandItem{

        public String title;    //标题
        public String publish;//出版社
        public String tips_text;//提示内容
        public String path;//品牌页url
        public String icon;//图标url
    }
}
