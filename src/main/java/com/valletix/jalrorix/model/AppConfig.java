/*
 * Plain data holder for the system configuration, with no logic. Its top-level fields group nested
 * static classes for updates, offline page changes, ads, in-app push, tab themes, network checks,
 * customer service and grade lists, plus a few flags and string maps. Every field is public.
 * References stay null unless set, and the primitive fields default to false or 0.
 */
package com.valletix.jalrorix.model;

import java.util.HashMap;
import java.util.List;

/**
 * 系统配置：/app/sysconfig 的应答，原样存在本地文件里，由 SysConfigTask.getCachedConfig 读出。
 */
public class AppConfig {
    public UpdateInfo update_info;          //版本更新
    public String domain_https;             //https 接口域名
    public String theme_color;              //主题色
    public HashMap<String, String> httpdns; //域名 -> ip
    public AppPages app_page;               //离线页面的增删改
    public List<Ad> ads;                    //启动广告
    public AppPush apppush;                 //应用内推送
    public List<Theme> theme;               //底部tab主题
    public HashMap<String, String> IM_animationtext; //聊天关键字 -> 动画地址
    public SafetyCheck safety_check;        //网络检测
    public boolean check_open;              //启动时是否做网络检测
    public boolean session_hold;
    public EasemobCs easemob_cs;            //客服
    public List<GradeGroup> grade_list_data; //年级列表
    public boolean support_diff_download;   //书本差量下载
    public HashMap<String, Boolean> not_go_book; //sdk_id -> 是否不直接打开书

    /**
     * Describes an available update: flags, version text, a log, and two url/size pairs (url with
     * size, diff_url with diff_size), plus an md5 string.
     */
    public static class UpdateInfo {
        public boolean has_update;
        public boolean force_update;
        public boolean silent;
        public String version;
        public String log;
        public String url;
        /**
         * The sizes are long, so values beyond the int range fit.
         */
        public long size;
        public String diff_url;
        public long diff_size;
        public String md5;
    }

    /**
     * Three lists of AppPage, for new, updated and deleted pages. Any of them may be null.
     */
    public static class AppPages {
        public List<AppPage> app_new;
        public List<AppPage> app_update;
        public List<AppPage> app_delete;
    }

    /**
     * One page entry: its page name, a version string and a url.
     */
    public static class AppPage {
        public String page;
        public String version;
        public String url;
    }

    /**
     * One launch ad. Its display window uses int hours, while expire_time is kept as raw text.
     */
    public static class Ad {
        public String img;
        public String video_url;
        public String url;
        public String monitor_url;
        public int countdown_time;
        public int start_time;      //开始的小时
        public int end_time;        //结束的小时
        /**
         * Kept as a string, unlike the int hour fields, so any parsing falls to whoever reads this
         * object.
         */
        public String expire_time;
        public int background_time; //切到后台超过多少分钟再次显示
    }

    /**
     * Here start_time and end_time are strings, unlike the int hours of Ad.
     */
    public static class AppPush {
        public String push_id;
        public String title;
        public String content;
        public String url;
        public String monitor;
        public String b_image;      //大图
        public String s_image;      //小图
        public String s_image_bg;
        public int showtime;        //小图显示秒数
        public String start_time;
        public String end_time;
    }

    /**
     * A bottom-tab theme: a background, a list of Tab styles, and expire_time as text.
     */
    public static class Theme {
        public String expire_time;
        public String theme_bg;
        public List<Tab> tabs;
    }

    /**
     * Each normal_/select_ pair gives a tab's look when unselected and when selected. Colours and
     * icons are all strings.
     */
    public static class Tab {
        public String web_name;
        public String normal_txt;
        public String select_txt;
        public String normal_color;
        public String select_color;
        public String normal_icon;
        public String select_icon;
        public String back_icon;
        public String select_back_icon;
    }

    /**
     * Three check lists: domains paired with IPs, and two lists of urls paired with md5 strings.
     */
    public static class SafetyCheck {
        public List<DomainCheck> domain_ck;
        public List<UrlCheck> html_ck;
        public List<UrlCheck> static_ck;
    }

    public static class DomainCheck {
        public String domain;
        public String ip;           //期望解析到的地址
    }

    public static class UrlCheck {
        public String url;
        public String md5;
    }

    public static class EasemobCs {
        public boolean app_feedback; //是否显示反馈入口
    }

    /**
     * Grade data nests three levels deep: GradeGroup holds GradeSection entries, and each
     * GradeSection holds GradeOption entries.
     */
    public static class GradeGroup {
        public String sectionname;
        public int display;
        public List<GradeSection> section;
    }

    public static class GradeSection {
        public String gradename;
        public List<GradeOption> grade;
    }

    public static class GradeOption {
        public String key;
        public String itemname;
        public String path;
        public String page;
    }
}
