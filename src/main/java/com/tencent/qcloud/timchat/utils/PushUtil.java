package com.tencent.qcloud.timchat.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tencent.TIMConversationType;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.presentation.event.ImMessageEvent;
import com.tencent.qcloud.timchat.presentation.event.LoginEvent;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a notification for each chat message that arrives while the app is in the background, one per
 * sender (tagged with the peer id, so opening that chat or deleting that friend removes it).
 */
public class PushUtil implements Observer {

    private static final int PUSH_ID = 1;
    private static PushUtil instance;

    private PushUtil() {
        ImMessageEvent.getInstance().addObserver(this);
    }

    public static synchronized PushUtil getInstance() {
        if (instance == null) {
            instance = new PushUtil();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof NTimMessage)) return;
        NTimMessage message = (NTimMessage) data;
        if (message.isSelf() || Foreground.get() == null || Foreground.get().isForeground()) return;
        if (message.getConversation().getType() == TIMConversationType.System) return;
        Context context = IMHelper.getInstance().getApplication();
        String peer = message.getConversation().getPeer();
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", peer);
        intent.putExtra("type", message.getConversation().getType());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, peer.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String sender = message.getSenderProfile() != null && message.getSenderProfile().getNickName() != null
                ? message.getSenderProfile().getNickName() : message.getSender();
        Notification notification = new NotificationCompat.Builder(context, "jalrorix")
                .setContentTitle(sender)
                .setContentText(message.getSummary())
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .build();
        manager().notify(peer, PUSH_ID, notification);
    }

    private NotificationManager manager() {
        return (NotificationManager) IMHelper.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancelByTag(String tag) {
        manager().cancel(tag, PUSH_ID);
    }

    public void cancelOfflinePush() {
        manager().cancel(LoginEvent.OFFLINE_PUSH_ID);
    }

    public void cancelAll() {
        manager().cancelAll();
    }

    /** Stops listening (at logout); the next getInstance() listens again. */
    public void clear() {
        synchronized (PushUtil.class) {
            ImMessageEvent.getInstance().deleteObserver(this);
            if (instance == this) {
                instance = null;
            }
        }
    }
}
