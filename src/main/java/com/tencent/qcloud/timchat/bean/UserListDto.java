/*
 * Wraps one public, mutable list of strings under the field users.
 */
package com.tencent.qcloud.timchat.bean;

import java.util.List;

public class UserListDto {

    public List<String> users;


}
