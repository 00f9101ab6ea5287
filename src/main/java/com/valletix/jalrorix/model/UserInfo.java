package com.valletix.jalrorix.model;

/**
 * 作品秀的用户资料。
 */
public class UserInfo {
    public int errcode;             //0表示成功
    public String alias;            //昵称
    public String profile;          //简介
    public String fanshow_banner;   //个人主页背景图
}
