package com.valletix.jalrorix.model;

/**
 * 下载信息
 */
public class DownloadInfo2 {

    public String url;//下载地址
    public String checksum;//页面校验码（一般同ItemResult里面检验码）
    /**
     * Check for errorcode 0 before using url.
     */
    public int errorcode;//错误代码（0表示正常）
    public String errormsg;//错误提示
    public String bookid;//活动id
    public String bookname;//活动标题id
    /**
     * filesize is a long, so sizes beyond int range fit.
     */
    public long filesize;//文件大小
    public String speed;//下载速度提示
    public String icon;//图标
    public String timetxt;//护眼文本
    public String uploadtype;//上传类型
}
