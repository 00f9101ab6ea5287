/*
 * Serializable message payload: messageType picks the kind, and the text, image, link, subtitle or
 * custom-info fields hold that kind's data.
 */
package com.tencent.qcloud.timchat.timevent;

import com.tencent.qcloud.timchat.model.TimCustomInfo;

import java.io.Serializable;

/**
 *  消息
 *
 */

public class ImMessage implements Serializable{

    public boolean shareImg;
    public String subtitle;
    public String imgUrl;
    public String url;
    public Type messageType;
    public enum Type {
        TEXT, IMAGE, VIDEO,CUSTOM_SHARE,CUSTOM_NAME_CARD
    }

    public String messageText;
    public TimCustomInfo customInfo;
}
