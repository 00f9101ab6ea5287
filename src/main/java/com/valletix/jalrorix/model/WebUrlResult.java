package com.valletix.jalrorix.model;

/**
 *  获取h5页面等url
 */
public class WebUrlResult {

    /**
     * A nonzero errcode means failure. In that case show errmsg and do not load web_url.
     */
    public int errcode;//0表示正确
    public String errmsg;//提示说明
    public String web_url;//html5页面
    public String img_name;//用于预加载的图片名
}
