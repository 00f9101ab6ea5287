/*
 * Data holder wrapping one VirtualRole: profile text, stamina, score and the nested ExternalInfo.
 */
package com.valletix.jalrorix.model;

/**
 * 游戏接口应答里共有的玩家数据。
 */
public class PlayerData {
    public VirtualRole virtualRole;

    public static class VirtualRole {
        public String product;
        public String nick_name;
        public String head_image;
        public int sp;              //体力
        public int score;
        public ExternalInfo external_info;
    }
}
