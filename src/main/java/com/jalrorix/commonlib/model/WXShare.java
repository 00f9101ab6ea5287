/*
 * Holds the image, link, titles and text used for a WeChat share.
 */
package com.jalrorix.commonlib.model;

/**
 * 微信分享内容。
 */
public class WXShare {
    public String imgurl;
    public String doclink;
    public String grouptitile;   //朋友圈标题
    public String friendtitile;  //好友标题
    public String groupcontent;
}
