/*
 * Carries share and praise counts along with a string retcode and an int errcode.
 */
package com.valletix.jalrorix.model;

/**
 * 获取点赞分享的结果
 */
public class PraiseResult {

    public String retcode;
    public String description;
    public int count_share;//转发数
    public int count_praise;//点赞数
    public int errcode;//为1表示超过分享次数
}
