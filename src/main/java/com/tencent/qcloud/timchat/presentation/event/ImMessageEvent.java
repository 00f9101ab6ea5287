/*
 * Turns SDK message callbacks into Observable notifications. The singleton registers itself with
 * TIMManager when it is first built, converts each incoming TIMMessage through MessageFactory and
 * broadcasts the result to its observers. clear() removes the registration and the observers and
 * drops the singleton, so the next getInstance() builds a new instance that registers again.
 */
package com.tencent.qcloud.timchat.presentation.event;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.qcloud.timchat.utils.MessageFactory;

import java.util.List;
import java.util.Observable;

/**
 * 消息通知
 */
public class ImMessageEvent extends Observable implements TIMMessageListener {

    private static final String TAG = "MessageEvent";

    /**
     * 单例
     */
    private volatile static ImMessageEvent instance;

    private ImMessageEvent(){
        TIMManager.getInstance().addMessageListener(this);
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static ImMessageEvent getInstance(){
        // Double-checked locking; the volatile field lets other threads see the fully built
        // instance.
        if (instance == null){
            synchronized (ImMessageEvent.class){
                if (instance == null){
                    instance = new ImMessageEvent();
                }
            }
        }
        return instance;
    }


    @Override
    public boolean onNewMessages(List<TIMMessage> list){
        for (TIMMessage message:list){
            onNewMessage(message);
        }
        return false;
    }

    /**
     * 收到新消息
     *
     * @param message 新消息
     */
    public void onNewMessage(TIMMessage message){
        // Observable only broadcasts after setChanged, so without this line observers would get
        // nothing.
        setChanged();
        notifyObservers(MessageFactory.getMessage(message));
    }


    /**
     * 移除消息监听、清除观察者并释放单例
     */
    public void clear(){
        TIMManager.getInstance().removeMessageListener(this);
        deleteObservers();
        instance = null;
    }

}
