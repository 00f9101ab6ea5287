package com.valletix.jalrorix.model;

/**
 * 录制作品的信息，以 JSON 存在视频目录下的 &lt;bookid&gt;.config 里。
 */
public class VideoConfig {
    public String bookid;
    public String subtype;
    public String bookname;
    public String subtitle;
}
