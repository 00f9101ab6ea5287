package com.valletix.jalrorix.model;

public class UserFocusInfo {

    public boolean switchon;   //true表示开启关注检测，false表示关闭关注检测
    /**
     * An empty reason means nothing is shown.
     */
    public String reason;     //用户做游戏时屏幕上显示的文字，若空字符串则不作处理
    /**
     * command holds the codes 1 to 4 as text, so compare it as a String.
     */
    public String command;   //1 重新定义页面及视频播放、游戏状态
                             //2 下载个性化视频
                             //3 播粤语
                             //4 提示戴耳机
    public float integrity;   //视频刺激偏好度
    public float userpresent; //当前用户状态
    public float focus;       //视频刺激偏好度
}
