package com.tencent.qcloud.timchat.presentation.viewfeatures;

import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.qcloud.timchat.message.NTimMessage;

import java.util.List;

/**
 * 聊天界面视图
 */
public interface ChatView {
    /**
     * 显示消息
     *
     * @param message
     */
    void showMessage(NTimMessage message);

    /**
     * 显示消息
     *
     * @param messages
     */
    void initMessage(List<NTimMessage> messages);

    /**
     * 发送消息失败
     */
    void onSendMessageFail(int code, String errMsg, TIMMessage message);

    /**
     * 更新语音发送时间
     *
     * @param time
     */
    void updateSendVoice(String time);

    /**
     * 语音发送开始
     */
    void startSendVoice();

    /**
     * 语音发送结束
     *
     * @param isSendSuccess true：发送成功，false，语音发送取消
     */
    void endSendVoice(boolean isSendSuccess);


    /**
     * 更新语音发送时间
     */
    void updateSendVoiceTime(String timeStr);

    /**
     * 清除聊天界面
     */
    void clearAllMessage();

    /**
     * 刷新资料
     */
    void refreshProfile();

    /**
     * 刷新消息
     */
    void refreshWhenSendMsg();
    /**
     * 显示草稿
     * @param draft
     */
    void showDraft(TIMMessageDraft draft);

    //发送发图片
    void sendImage();
    //发送小视频
    void sendVideo(String videoPath);
    //摇一摇
    void sendShake();
    //发送文本
    void sendText();
    //@动弹
    void atMotion();
    //点击名片
    void nameCardClick();

    /**
     * Receives the SDK's own TIMGroupCacheInfo rather than a wrapped type like NTimMessage. Every
     * implementer of this view must provide it, even screens with no group to show; an empty body
     * is how to ignore it.
     */
    void onGroupInfoUpdate(TIMGroupCacheInfo info);
}
