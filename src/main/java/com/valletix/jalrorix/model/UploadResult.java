/*
 * Upload outcome: errorcode 0 means normal, and url and pageurl hold the returned addresses.
 */
package com.valletix.jalrorix.model;

public class UploadResult {

    public int errorcode;     //0=正常，其他不正常
    public String errormsg;   //返回的错误消息，有错误消息时，和除url外，其他无参数
    public String url;       //返回地址
    public String pageurl;       // 上传成功后更新资料返回的地址
    public String uploadtype;
}
