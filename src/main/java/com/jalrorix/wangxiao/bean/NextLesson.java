package com.jalrorix.wangxiao.bean;

/**
 * The next lesson of the class.
 */
public class NextLesson {
    public String name;
    public String time;
    public String desc;
    public String tips;
}
