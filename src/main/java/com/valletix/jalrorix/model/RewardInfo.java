package com.valletix.jalrorix.model;

/**
 * 红包信息
 */
public class RewardInfo {
    /**
     * status=false does not stop the flow. It only means the reward may not have arrived.
     */
    public boolean status;      //红包是否到账,status=true,红包到账；返回false，有可能没拿到,不影响继续执行
    public String id;
    public String url;          //打开链接，如果有
    public boolean lottery_status;  //是否参加红包抽奖，默认否
    public String title;        //显示标题，比如分享成功XX、抽奖成功XX、
    /**
     * usernum is a String, and a value of "0" means the count is not shown.
     */
    public String usernum;      //红包个数，如果为0，则不显示
    public String subtitle;     //显示文字
    public String cathistory;   //记录
    public Object action;       //前端打开链接，value为‘url’
    public int rewardnum;
    public String coupontype;   //1 福筒  2 立减卷价卷 阶梯卷 满减卷
    public int rewardtype;      //1 接完活动页面就查询，不需要提示  2 接完活动页面就查询，提示后关闭活动页面，false不提示 3 弹出再次查询按钮  4 只提示不查询
}
