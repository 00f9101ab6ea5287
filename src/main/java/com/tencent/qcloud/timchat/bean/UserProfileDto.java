/*
 * Bundles a numeric code, a text description and a list of JalrorixUserProfile entities, all as
 * public fields.
 */
package com.tencent.qcloud.timchat.bean;

import com.tencent.qcloud.timchat.greendao.JalrorixUserProfile;

import java.util.List;

public class UserProfileDto {

    public int ret;
    public String desc;
    public List<JalrorixUserProfile> users;
}
