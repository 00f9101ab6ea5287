/*
 * Extends BaseNetResult with album and video URLs, hearts and result counts, and a WXShare;
 * FanshowApi returns it from submitVideoDubStep3 and checkWorkExists.
 */
package com.jalrorix.hfx.bean;

import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.commonlib.model.WXShare;

public class NetResult extends BaseNetResult {
    public String album_url;
    public String video_url;
    public int hearts;
    public int result;
    public WXShare wxshare;
}
