/*
 * Drives one chat screen. init binds a view and looks up the TIMConversation. start or startLocal
 * then subscribes to the message, refresh and group observables and loads history from the server
 * or from local storage, and stop unsubscribes. Observer callbacks show new messages for this
 * conversation and mark them read, reload the list on refresh, and pass group info updates to the
 * view. Two flags allow at most one server load and one local load at a time. Every message is
 * converted by MessageFactory before it reaches the view.
 */
package com.tencent.qcloud.timchat.presentation.presenter;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.presentation.event.GroupEvent;
import com.tencent.qcloud.timchat.presentation.event.ImMessageEvent;
import com.tencent.qcloud.timchat.presentation.event.RefreshEvent;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.MessageFactory;
import com.tencent.qcloud.timchat.utils.PushImUnreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChatPresenter implements Observer{

    private static final String TAG = "ChatPresenter";

    private ChatView view;
    private String id;
    private TIMConversationType type;
    private TIMConversation conversation;
    /**
     * True while a server fetch is pending. getMessage returns early while it is set, and both
     * callbacks reset it, so a failed fetch does not block later ones.
     */
    private boolean isGetingMessage = false;
    /**
     * Same guard as isGetingMessage, but for getLocalMessage.
     */
    private boolean isGetingLocalMessage = false;

    //每次获取的消息数量
    private final int LAST_MESSAGE_NUM = 100;
    //每次获取本地消息的数量
    private final int LOCAL_MESSAGE_NUM = 1000;

    public ChatPresenter(){
    }

    /**
     * 初始化聊天界面
     * @param view 聊天界面view
     * @param id 聊天id，群聊为群id，单聊为对方id
     * @param type 聊天类型
     */
    public void init(ChatView view, String id, TIMConversationType type){
        this.view = view;
        this.id = id;
        // init must run before start, startLocal, readMessages or sendMessage, because those use
        // conversation without a null check.
        conversation = TIMManager.getInstance().getConversation(type,id);
    }

    public void start(){
        //注册消息监听
        ImMessageEvent.getInstance().addObserver(this);
        //注册刷新监听
        RefreshEvent.getInstance().addObserver(this);
        //注册群消息监听
        GroupEvent.getInstance().addObserver(this);

        // Passing no anchor message loads the most recent LAST_MESSAGE_NUM (100) messages.
        getMessage(null);
        //显示草稿
        if (conversation.hasDraft()){
            view.showDraft(conversation.getDraft());
        }
    }

    /**
     * 获取本地保存的消息
     */
    public void startLocal() {
        //注册消息监听
        ImMessageEvent.getInstance().addObserver(this);
        //注册刷新监听
        RefreshEvent.getInstance().addObserver(this);
        //注册群消息监听
        GroupEvent.getInstance().addObserver(this);

        // Same observer registration as start(), but history comes from local storage, up to
        // LOCAL_MESSAGE_NUM (1000) messages.
        getLocalMessage();
        //显示草稿
        if (conversation.hasDraft()){
            view.showDraft(conversation.getDraft());
        }
    }

    private void getLocalMessage() {
        if(!isGetingLocalMessage) {
            isGetingLocalMessage = true;
            conversation.getLocalMessage(LOCAL_MESSAGE_NUM, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                    isGetingLocalMessage = false;
                    Log.e(TAG, "get message error" + desc);
                }

                @Override
                public void onSuccess(List<TIMMessage> timMessages) {
                    isGetingLocalMessage = false;
                    List<NTimMessage> messages = new ArrayList<>();
                    for (TIMMessage msg : timMessages) {
                        messages.add(MessageFactory.getMessage(msg));
                    }
                    // As in getMessage, the loaded batch is handed to initMessage; both loads go
                    // through the same view method.
                    view.initMessage(messages);
                }
            });
        }
    }


    public void stop(){
        // Must pair with start or startLocal; otherwise the singletons keep notifying this
        // presenter and its view after the screen is gone.
        ImMessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
        GroupEvent.getInstance().deleteObserver(this);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public void sendMessage(TIMElem elem, String data){
        // Sending is delegated to IMHelper together with the view, so the presenter itself does
        // not track the send result.
        IMHelper.getInstance().sendMessage(conversation,elem,view,data);
    }


    @Override
    public void update(Observable observable, Object data) {
        if(observable instanceof ImMessageEvent){
            if(data instanceof NTimMessage) {
                //正常消息
                refreshMsgList((NTimMessage) data);
            }else if(data == null){
                //data为null时刷新界面并设置已读
                view.refreshWhenSendMsg();
                // A null payload has no message to match against this conversation. It still
                // refreshes the view and marks the whole conversation read.
                readMessages();
            }
        }else if(observable instanceof RefreshEvent){
            // A refresh clears the list and reloads the latest server messages, even if the screen
            // was started with startLocal.
            view.clearAllMessage();
            getMessage(null);
        }else if(observable instanceof GroupEvent){
            if(data instanceof GroupEvent.NotifyCmd){
                GroupEvent.NotifyCmd cmd = (GroupEvent.NotifyCmd) data;
                // Only UPDATE commands carrying a TIMGroupCacheInfo reach the view; every other
                // group notification is ignored.
                if(cmd.type == GroupEvent.NotifyType.UPDATE && cmd.data != null && cmd.data instanceof TIMGroupCacheInfo) view.onGroupInfoUpdate((TIMGroupCacheInfo) cmd.data);
            }
        }
    }

    /**
     * 刷新消息列表
     * @param message 消息
     */
    private void refreshMsgList(NTimMessage message){
        // Both peer and type must match, so a C2C peer and a group that share the same id string
        // stay separate. Messages for other conversations are dropped here.
        if (message.getConversation().getPeer().equals(conversation.getPeer()) && message.getConversation().getType() == conversation.getType()){
            view.showMessage(message);
            readMessages();
        }
    }

    /**
     * 加载消息
     */
    public void getMessage(@Nullable TIMMessage msg){
        // Calls made while a fetch is pending are dropped, not queued.
        if (isGetingMessage) return;
        if (conversation == null){
            return;
        }
        isGetingMessage = true;
        conversation.getMessage(LAST_MESSAGE_NUM, msg, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                isGetingMessage = false;
                Log.e(TAG, "get message error" + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                isGetingMessage = false;
                List<NTimMessage> messages = new ArrayList<>();
                for (TIMMessage msg : timMessages) {
                    messages.add(MessageFactory.getMessage(msg));
                }
                view.initMessage(messages);
            }
        });
    }

    public void readMessages() {
        // Marks the conversation read, then pushes the overall unread count. Group chats also push
        // their own unread count keyed by id.
        conversation.setReadMessage();
        PushImUnreadUtil.pushImUnread();
        if(conversation.getType() == TIMConversationType.Group){
            PushImUnreadUtil.pushGroupUnread(id);
        }
    }

    public void saveDraft(TIMMessage last) {
        if (conversation == null){
            return;
        }
        //清除草稿
        conversation.setDraft(null);
        //保存草稿
        if (last != null && last.getElementCount() > 0){
            TIMMessageDraft draft = new TIMMessageDraft();
            // Copies every element of the message, in order, into the draft.
            for (int i=0;i<last.getElementCount();i++){
                draft.addElem(last.getElement(i));
            }
            conversation.setDraft(draft);
        }
    }
}
