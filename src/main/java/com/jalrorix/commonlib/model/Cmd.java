/*
 * Plain data for one command. Every field is public and has no initializer, so a value the command
 * leaves out is 0 for numbers, false for booleans and null for strings, arrays, lists and objects.
 * A missing number or flag therefore reads the same as an explicit 0 or false. The nested classes
 * hold the structured parts: tab lists, title-bar buttons, evaluation pages, video interrupts and
 * share text.
 */
package com.jalrorix.commonlib.model;

import com.google.gson.JsonElement;
import com.valletix.jalrorix.model.PushTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网页通过 JS 桥发给应用的命令。name 为命令名，其余字段按命令取用，没有的字段保持默认值。
 */
public class Cmd {
    public String name;
    public String type;
    public String id;
    public String url;
    public String title;
    public String subtitle;
    public String message;
    public String content;
    public String mode;
    public String operation;
    public String platform;
    public String region_name;
    public String view_name;
    public String which;
    public int number;
    /**
     * Defaults to 0, which is also a valid first index, so an omitted index cannot be told apart
     * from index 0.
     */
    public int index;

    // 打开网页和多标签页
    public String template;
    public float template_ratio;
    public int keeplight;
    public int lighteness;
    public boolean needgrade;
    public boolean needcapture;
    /**
     * A single Tab object rather than an array: its items array holds the tabs, and selectindex is
     * 0 when it is not given.
     */
    public Tab tabs;
    public String readsense;

    // 书本与点读
    public String bookid;
    public String book_id;
    public String sdkid;
    public String product_id;
    public String product_type;
    public String ctype;
    public boolean experience;
    public boolean evaluation;
    public boolean forcetape;
    public boolean simple;
    public int oral_test_ready;
    /**
     * Kept as an unparsed JsonElement, so it may be an object, array, string or JSON null, and the
     * reader must check its kind before use.
     */
    public JsonElement alert_info;
    public String medal_msg;

    // 评测
    public String coreType;
    public String enginetype;
    public String userid;
    public String match_id;
    public String score_type;
    public String page_no;
    public String extra;
    /**
     * Null rather than empty when the command sends no pages.
     */
    public ArrayList<Page> pages;
    public String oral_engine;
    public boolean support_oral_evaluation;
    public String parameters;

    // 音频、视频与离线缓存
    public String playurl;
    public String m3u8url;
    public String thumburl;
    public String mediatype;
    public String itemid;
    public String parentid;
    public String parenttitle;
    public String parentthumb;
    public String changetime;
    public String token;
    public String buyurl;
    /**
     * size and duration are long, unlike the int seektime, so values beyond int range still fit.
     */
    public long size;
    public long duration;
    public int seektime;
    public boolean auto_play;
    public boolean mute_play;
    public String begintime;
    public String endtime;
    public String playstatus;
    public String tipname;
    /**
     * All entries in its data list share the single web_url address.
     */
    public Interrupt interrupt;
    public String video_mp4_url;
    public float volume;
    public int repeats;
    public int soundid;
    public boolean vibrate;
    public boolean recache;
    public String downloadurl;
    public String packageName;

    // 录音与上传
    public String localpath;
    public String activityid;
    /**
     * Same OssToken type as oss_token below, stored under a different key.
     */
    public OssToken parmers;
    public float maxduration;
    public String transcribe;
    public String obj_id;
    public String site;
    public int max_upload;
    public int width;
    public int height;
    public OssToken oss_token;
    public String[] images;

    // 作品秀
    public String content_type;
    public String subtype;
    public String work_name;
    public String introduce;
    public String icon;
    public String matchid;
    public String matchname;
    public String submiturl;
    public String transmissionparam;
    public String classcheck;
    public String direct_upload;
    public int myshowtype;
    public boolean hide_native_guide;
    public String pic_url;
    public String viewurl;

    // 看图
    public int start_pos;
    /**
     * thumbnail, large_pic and original_pic are separate arrays, and nothing here makes them the
     * same length, so indexing them together needs a bounds check on each.
     */
    public String[] thumbnail;
    public String[] large_pic;
    public String[] original_pic;
    public boolean support_del;
    public int[] pic_ids;
    public String object_id;
    public String user_id;
    public String head_img;
    public String post_url;
    public String quick_comment_object_type;
    public ArrayList<PhotoViewBtnConfig> status_bar;

    // 通知
    public int msgid;
    public int limit;
    public int always_tone;
    public int soundflag;

    // 支付、登录与推送
    public Map<String, String> payreq;
    /**
     * These maps take only string values, so each holds a flat set of key-value pairs.
     */
    public Map<String, String> paydata;
    public Map<String, String> oauthreq;
    public String phoneNum;
    public int vertify_time;
    public List<PushTag> push_tags;

    // 客服
    public String scene;
    public String phonenum;
    public OrderMessageEntity kefu_message;
    public String robot_message;
    public String myorder_url;

    // 聊天与直播
    public String toidentifier;
    public String group_id;
    public String group_name;
    public String members_url;
    public String domain;
    public String service_type;
    public String webcast_id;
    public String nick_name;
    public String watch_password;
    public String join_permission;
    public String room_number;
    public String presenter_nick;
    public String result_page;
    public String resolution;
    public int time_limit;
    public String shareable;
    public String class_share;
    public WxShare wx_share;

    // 安装应用
    public String download_url;
    public String pack_name;
    public String app_name;
    public String company;
    public String version;
    public String brief;
    public String v;
    public boolean auto_open;

    public static class Tab {
        public TabItem[] items;
        public int selectindex;

        /**
         * One tab, given by its address, view_name and title.
         */
        public static class TabItem {
            public String url;
            public String view_name;
            public String title;
        }
    }

    /**
     * 网页标题栏上的一个按钮。
     */
    public static class Menu {
        public String id;
        public String name;
        public String image;
        public String foregroundcolor;
        public String backgroundcolor;
        public boolean strokeStyle;
    }

    /**
     * 评测的一页；isFinish、is_submit 记录这一页做完、交过没有。
     */
    public static class Page implements Serializable {
        public String url;
        public int page_no;
        public String mi_item_id;
        /**
         * Both flags start false, so a page with neither flag set counts as not done and not
         * submitted.
         */
        public boolean isFinish;
        public boolean is_submit;
    }

    /**
     * 视频播放到 data 里的时间点（毫秒）时打开 web_url 的插播页。
     */
    public static class Interrupt {
        public String web_url;
        public List<InterruptData> data;
    }

    public static class InterruptData {
        public int data_id;
        public long interrupt_time;
    }

    /**
     * Share text and links, all held as strings.
     */
    public static class WxShare {
        public String share_title;
        public String share_content;
        public String share_friend;
        public String url_image;
        public String url_link;
    }
}
