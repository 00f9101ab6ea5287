package com.valletix.jalrorix.model;

/**
 * 签到数据
 */
public class SignInfo {
    public String title;     //标题
    public String subtitle;//副标题
    public String totaldays;//总签到天数
    public String usernum;//礼券数量
    public String url;//点击签到入口
    /**
     * error_code is a String, so compare it with "0" and not the integer 0. totaldays is also
     * text, while ctotaldays is an int.
     */
    public String error_code;//0表示成功，否则失败
    public String error_desc;//如果失败的提示
    public boolean status;//是否跳到下一页
    public boolean sign_status;//签到按钮状态
    public boolean isLogin;//登录状态
    public int ctotaldays; //签到天数
}
