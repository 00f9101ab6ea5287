/*
 * Text-and-image element, used as HomePage's banner, with a height, an image, texts and a link.
 */
package com.valletix.jalrorix.model;

public class TextImage {
    public String name;
    public int height;         //首页banner图高度
    public String img;         //图片地址,广告用
    public String text;        //标题文字,广告用
    public String extratext;   //标题外带文字
    public String url;         //链接地址,广告用
}
