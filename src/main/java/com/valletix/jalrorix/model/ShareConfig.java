/*
 * Holds share configuration: an error code and description, share texts for several targets, post
 * content and URL, and status bar button configs.
 */
package com.valletix.jalrorix.model;

import com.jalrorix.commonlib.model.PhotoViewBtnConfig;

import java.util.ArrayList;

/**
 * 分享配置
 */
public class ShareConfig {

    public int error_code;
    public String error_desc;
    public String share_content;//朋友圈，分享到腾讯微博文案,用户可自由修改
    public String share_title;//分享到新浪微博文案,用户可自由修改
    public String share_friend;//微信分享文案,用户可自由修改
    public String post_content;
    public String post_url;
    public ArrayList<PhotoViewBtnConfig> status_bar;
}
