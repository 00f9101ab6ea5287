/*
 * Error report payload: resource and user ids, error code and message, and a snapshot of device,
 * memory, storage, network, app and engine state at report time, held in public fields with no
 * logic.
 */
package com.example.evaluation.model;

import java.io.Serializable;

public class ErrBody implements Serializable {
    public String bookid; //资源ID
    public String userid;
    public String channel; //应用渠道
    public int errcode; //错误码
    public boolean isbuy;
    public String storage;
    public String cache_size; //总缓存大小
    public String memory;   //当前内存剩余大小
    public boolean switchtonative;
    public String errmsg;   //错误信息
    public String time;    //错误上报时间
    public String network; //网络状态
    public String app_version; //应用版本号
    public String os_version; //系统版本
    public String page_no;
    public String enginetype;
    public String coretype;
    public String device_brand;
    public String device_model;
    public boolean isSingEngineInit;
}
