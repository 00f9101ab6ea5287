/*
 * Holds an article list with an optional footer title. Each article has titles, images, label tags
 * and two text fields, html_text_json and html_text_andriod.
 */
package com.valletix.jalrorix.nativepage.model;

import java.util.List;

public class ArticlePage extends BaseModel {

    public FooterInfo footer;
    public List<ArticleItem> list;

    public static class FooterInfo extends BaseModel {
        public String title;
    }

    public static class ArticleItem extends BaseModel {
        public String title;
        public String subTitle;
        public String img;
        public String cover;
        public List<LabelTag> labels;
        public String html_text_json;
        public String html_text_andriod;
    }
}
