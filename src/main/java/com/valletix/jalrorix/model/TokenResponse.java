/*
 * Holds a list of access token entries. Each entry carries its own errcode and errmsg, so entries
 * must be checked one by one rather than as a whole.
 */
package com.valletix.jalrorix.model;

import java.util.ArrayList;

public class TokenResponse {

    public ArrayList<AccessToken> token;


    public static class AccessToken {
        public int errcode;//为0表示成功获取到token
        public String errmsg;//errcode为0的时候这里value='success’，而access_token为实际获取到的token
        public String type; //请求token的类型（cloud,group)
        public String service_type;     //服务类型（nami,bjjk)
        public String object_id;    //如果type为group,object_id返回组id，否则了user_id
        public String access_token;     //token串
    }
}
