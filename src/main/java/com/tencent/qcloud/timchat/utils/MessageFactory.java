/*
 * Turns IM SDK messages and elements into the app's message beans. getSendMessage wraps one
 * outgoing element in a new TIMMessage and picks a bean from the element type. For custom
 * elements, the type comes from their UTF-8 JSON customeType. By default it then appends a
 * decoration custom element that carries the current bubble index. getMessage scans a received
 * message, keeps the last content element and the last decoration element, builds the bean from
 * the content element and attaches the decoration to it. getContentElem uses the same parsing as
 * these two but returns the first content element.
 */
package com.tencent.qcloud.timchat.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.qcloud.timchat.message.AbuseMessage;
import com.tencent.qcloud.timchat.message.AdminMessage;
import com.tencent.qcloud.timchat.message.AtMessage;
import com.tencent.qcloud.timchat.message.DeleteMessage;
import com.tencent.qcloud.timchat.message.ImageMessage;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.message.NameCardMessage;
import com.tencent.qcloud.timchat.message.RemindMessage;
import com.tencent.qcloud.timchat.message.ShareMessage;
import com.tencent.qcloud.timchat.message.TextMessage;
import com.tencent.qcloud.timchat.message.VibrateMessage;
import com.tencent.qcloud.timchat.message.VideoMessage;
import com.tencent.qcloud.timchat.message.VoiceMessage;
import com.tencent.qcloud.timchat.model.DecorationInfo;
import com.tencent.qcloud.timchat.model.TimCustomInfo;

/**
 * 消息工厂类，生成消息Bean
 */

public class MessageFactory {
    /**
     * View type codes. The receive codes of the seven basic kinds are 0–6, and each send code is
     * its receive code plus 7 (text 0 and 7, remind 6 and 13). The name card, at and admin pairs
     * take 14–19. No code in this class reads these constants.
     */
    public static final int ADMIN_MESSAGE_RECEIVE = 18;
    public static final int ADMIN_MESSAGE_SEND = 19;
    public static final int AT_MESSAGE_RECEIVE = 17;
    public static final int AT_MESSAGE_SEND = 16;
    public static final int IMAGE_MESSAGE_RECEIVE = 1;
    public static final int IMAGE_MESSAGE_SEND = 8;
    public static final int NAME_CARD_MESSAGE_RECEIVE = 15;
    public static final int NAME_CARD_MESSAGE_SEND = 14;
    public static final int REMIND_MESSAGE_RECEIVE = 6;
    public static final int REMIND_MESSAGE_SEND = 13;
    public static final int SHARE_MESSAGE_RECEIVE = 4;
    public static final int SHARE_MESSAGE_SEND = 11;
    public static final int TEXT_MESSAGE_RECEIVE = 0;
    public static final int TEXT_MESSAGE_SEND = 7;
    public static final int VIBRATE_MESSAGE_RECEIVE = 5;
    public static final int VIBRATE_MESSAGE_SEND = 12;
    public static final int VIDEO_MESSAGE_RECEIVE = 3;
    public static final int VIDEO_MESSAGE_SEND = 10;
    public static final int VOICE_MESSAGE_RECEIVE = 2;
    public static final int VOICE_MESSAGE_SEND = 9;

    /**
     * Private, so the class is used only through its static members.
     */
    private MessageFactory(){

    }

    /**
     * Sets the bubble to BubbleUtils.getIndex(), serialises the info with Gson and stores the
     * bytes in a new custom element. That element is appended after whatever msg already holds.
     * The returned info is never null, so the null test in getSendMessage only screens the bean.
     */
    private static TimCustomInfo addDecorationData(TIMMessage msg){
        TimCustomInfo customInfo = new TimCustomInfo();
        customInfo.customeType = TimCustomInfo.TYPE_DECORATION;
        customInfo.content = new DecorationInfo();
        customInfo.content.bubble = BubbleUtils.getIndex();

        String info = new Gson().toJson(customInfo);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(info.getBytes());
        msg.addElement(elem);
        return customInfo;
    }

    /**
     * Same as the two-argument form with decoration turned on.
     */
    public static NTimMessage getSendMessage(TIMElem elem){
        return getSendMessage(elem, true);
    }

    /**
     * Returns null for a null element. The element is added before any decoration, so it stays
     * element 0 and the decoration element follows it.
     */
    public static NTimMessage getSendMessage(TIMElem elem, boolean needDecoration) {
        NTimMessage message = null;
        if (elem == null){
            return null;
        }
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        switch (elem.getType()){
            case Text:
            case Face:
                message = new TextMessage(msg);
                break;
            case Image:
                message = new ImageMessage(msg, (TIMImageElem) elem);
                break;
            case Sound:
                message = new VoiceMessage(msg, (TIMSoundElem)elem);
                break;
            case Video:
                message = new VideoMessage(msg);
                break;
            case Custom:
                // If the JSON fails to parse or has an unknown type, the result is INVALID and no
                // branch matches. A DECORATION element also builds no bean, and message stays null
                // in these cases.
                TimCustomInfo tipsInfo = parseTimCustomInfo((TIMCustomElem) elem);
                CustomType customType = parseCustomType(tipsInfo);
                if (customType == CustomType.SHARE){
                    message = new ShareMessage(msg, tipsInfo);
                }else  if (customType == CustomType.VIBRATE){
                    message = new VibrateMessage(msg, tipsInfo);
                }else  if (customType == CustomType.NAME_CARD){
                    message = new NameCardMessage(msg, tipsInfo);
                }else  if (customType == CustomType.AT_MESSAGE){
                    message = new AtMessage(msg, tipsInfo);
                }else  if (customType == CustomType.DELETE_MESSAGE){
                    message = new DeleteMessage(msg, tipsInfo);
                }else  if (customType == CustomType.ADMIN_MESSAGE){
                    message = new AdminMessage(msg, tipsInfo);
                }else  if (customType == CustomType.ABUSE_MESSAGE){
                    message = new AbuseMessage(msg, tipsInfo);
                }else  if (customType == CustomType.REMIND){
                    message = new RemindMessage(msg, tipsInfo);
                }
                break;
            default:
                break;
        }
        // Runs even when no bean was built, so msg still gains a decoration element although null
        // is returned.
        if (needDecoration){
            TimCustomInfo decorationInfo =  addDecorationData(msg);
            if (decorationInfo != null && message!=null){
                message.setDecorationInfo(decorationInfo.content);
            }
        }
        return message;
    }

    public static NTimMessage getMessage(TIMMessage msg) {
        return getMessage(msg, true);
    }

    /**
     * Returns null for a null message or when no element is recognised as content.
     */
    public static NTimMessage getMessage(TIMMessage msg, boolean needDecoration) {
        NTimMessage message = null;
        if (msg == null){
            return null;
        }
        TIMElem timElem = null; //真实类型
        TimCustomInfo decorationInfo = null;

        long cnt = msg.getElementCount();
        // The loop does not stop on a match, so a later content element replaces an earlier one.
        // With elements [Text, Image], the image decides the bean. The last decoration element
        // likewise wins. getContentElem instead keeps the first content element.
        for (int i = 0; cnt > 0 && i < cnt; i++){

            TIMElem elem = msg.getElement(i);

            switch (elem.getType()){
                case Text:
                case Face:
                case Image:
                case Sound:
                case Video:
                    timElem = elem;
                    break;
                case Custom:

                    TimCustomInfo tipsInfo = parseTimCustomInfo((TIMCustomElem) elem);
                    CustomType customType = parseCustomType(tipsInfo);
                    // Custom elements with unparseable JSON or an unknown type are skipped. A
                    // decoration element is set aside to style the bean and never becomes its
                    // content.
                    if (customType != CustomType.INVALID){
                        if(customType == CustomType.DECORATION){
                            decorationInfo = tipsInfo;
                        }else{
                            timElem = msg.getElement(i);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        if (timElem == null){
            return null;
        }

        switch (timElem.getType()){
            case Text:
            case Face:
                message = new TextMessage(msg);
                break;
            case Image:
                message = new ImageMessage(msg, (TIMImageElem) timElem);
                break;
            case Sound:
                message = new VoiceMessage(msg, (TIMSoundElem)timElem);
                break;
            case Video:
                message = new VideoMessage(msg);
                break;
            case Custom:
                // The element's JSON is parsed again here because the loop kept only the element,
                // not its parsed info.
                TimCustomInfo tipsInfo = parseTimCustomInfo((TIMCustomElem) timElem);
                CustomType customType = parseCustomType(tipsInfo);
                if (customType == CustomType.SHARE){
                    message = new ShareMessage(msg, tipsInfo);
                }else  if (customType == CustomType.VIBRATE){
                    message = new VibrateMessage(msg, tipsInfo);
                }else  if (customType == CustomType.REMIND){
                    message = new RemindMessage(msg, tipsInfo);
                }else  if (customType == CustomType.NAME_CARD){
                    message = new NameCardMessage(msg,tipsInfo);
                }else  if (customType == CustomType.AT_MESSAGE){
                    message = new AtMessage(msg,tipsInfo);
                }else  if (customType == CustomType.DELETE_MESSAGE){
                    message = new DeleteMessage(msg,tipsInfo);
                }else  if (customType == CustomType.ADMIN_MESSAGE){
                    message = new AdminMessage(msg,tipsInfo);
                }else if (customType == CustomType.ABUSE_MESSAGE){
                    message = new AbuseMessage(msg,tipsInfo);
                }
                break;
            default:
                break;
        }

        // Decoration is applied only when a bean was built, a decoration element was found and the
        // caller asked for it.
        if (message != null && decorationInfo != null && needDecoration){
            message.setDecorationInfo(decorationInfo.content);
        }

        return message;
    }

    /**
     * Kinds a custom element's JSON can declare. INVALID stands for a null info or an unmatched
     * type. DECORATION marks bubble styling rather than content.
     */
    public enum CustomType{
        SHARE,
        VIBRATE,
        NAME_CARD,
        DECORATION,
        INVALID,
        AT_MESSAGE,
        DELETE_MESSAGE,
        ADMIN_MESSAGE,
        ABUSE_MESSAGE,
        REMIND
    }

    /**
     * Decodes the bytes as UTF-8 and maps the JSON onto TimCustomInfo. Any exception is printed
     * and gives null, which parseCustomType turns into INVALID.
     */
    public static TimCustomInfo parseTimCustomInfo(TIMCustomElem elem){
        try {
            String s = new String(elem.getData(), "UTF-8");
            Gson gsonObject = new Gson();
            return gsonObject.fromJson(s,TimCustomInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tests customeType against the TYPE_ constants in a fixed order. Only when none match does a
     * non-empty remind_message make the type REMIND. So an info with a known type and a remind
     * text keeps the known type, and one with neither is INVALID.
     */
    private static CustomType parseCustomType(TimCustomInfo timInfo){
        CustomType type = CustomType.INVALID;
        if(timInfo == null){
            return type;
        }

        if(timInfo.customeType == TimCustomInfo.TYPE_SHARE){
            type = CustomType.SHARE;
        }else if(timInfo.customeType == TimCustomInfo.TYPE_VIBRATE){
            type = CustomType.VIBRATE;
        }else if(timInfo.customeType == TimCustomInfo.TYPE_NAME_CARD){
            type = CustomType.NAME_CARD;
        }else if(timInfo.customeType == TimCustomInfo.TYPE_AT){
            type = CustomType.AT_MESSAGE;
        }else if(timInfo.customeType == TimCustomInfo.TYPE_DELETE){
            type = CustomType.DELETE_MESSAGE;
        }else if(timInfo.customeType == TimCustomInfo.TYPE_ABUSE){
            type = CustomType.ABUSE_MESSAGE;
        }else if(timInfo.customeType == TimCustomInfo.TYPE_ADMIN_TEXT){
            type = CustomType.ADMIN_MESSAGE;
        }else if(timInfo.customeType == TimCustomInfo.TYPE_DECORATION){
            type = CustomType.DECORATION;
        }else if(!TextUtils.isEmpty(timInfo.remind_message)){
            type = CustomType.REMIND;
        }

        return type;
    }

    /** 返回消息中第一个内容元素，跳过无效的和装饰类型的自定义元素。 */
    public static TIMElem getContentElem(TIMMessage msg){
        // msg must be non-null: unlike getMessage, there is no null check here.
        TIMElem timElem = null;
        long count = msg.getElementCount();
        for (int i = 0; count > 0 && i < count; i++){
            TIMElem elem = msg.getElement(i);
            switch (elem.getType()){
                case Text:
                case Face:
                case Image:
                case Sound:
                case Video:
                    timElem = elem;
                    break;
                case Custom:
                    TimCustomInfo tipsInfo = parseTimCustomInfo((TIMCustomElem) elem);
                    CustomType customType = parseCustomType(tipsInfo);
                    if (customType != CustomType.INVALID && customType != CustomType.DECORATION){
                        timElem = elem;
                    }
                    break;
                default:
                    break;
            }
            // Breaking on the first hit means [Text, Image] yields the text element. An empty
            // message, or one with only decoration or invalid elements, yields null.
            if (timElem != null){
                break;
            }
        }

        return timElem;
    }

}
