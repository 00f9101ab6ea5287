package com.easemob.easeui.utils;

import android.content.Context;

import com.easemob.easeui.R;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;

public class EaseCommonUtils {

    /**
     * The text of a text message; other kinds give their kind in brackets.
     */
    public static String getMessageDigest(Message message, Context context) {
        switch (message.getType()) {
            case TXT:
                EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                return body == null ? "" : body.getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            case VIDEO:
                return "[视频]";
            case FILE:
                return "[文件]";
            case LOCATION:
                return "[位置]";
            default:
                return "";
        }
    }

    /** The helpdesk project that leave-message tickets are filed under. */
    public static String getJalrorixProjectId(Context context) {
        return context.getString(R.string.chat_kefu_project_id);
    }
}
