/*
 * Plain serializable holder of download error details, passed as the "error_message" extra to
 * BookErrorDialogActivity, which reads only errorcode, bookid, bookname and url from it. Every
 * field is public and unchecked, so any may be null or zero.
 */
package com.easemob.easeui.model;

import java.io.Serializable;

public class EaseErrorMessage implements Serializable {
    public String url;
    public long filesize;
    public String checksum;
    public String speed;
    public String network;
    public String uploadtype;
    public String channel;
    public String userid;
    public String ip;
    public String host;
    public String dns;
    public String phonenum;
    public String app_version;
    public int app_version_code;
    public String bookname;
    public String bookid;
    public String pageurl;
    public String errormsg;
    public int errorcode;
    public String os_version;
    public String model;
    public String resolution;
    public String storage;
    public String memory;
    public String cache_size;
    public String area;
    public String time;
    public String timetxt;
    public String icon;
}
