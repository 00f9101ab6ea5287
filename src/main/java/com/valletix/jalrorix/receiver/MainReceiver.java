/*
 * Receives push SDK broadcasts, book download events and login-status queries, and dispatches each
 * by its action string. Push payloads are parsed from JSON into Notification2. Depending on type
 * and source, a payload becomes a system notification, opens a web screen directly, or is posted
 * as EventBus events. Download events are passed unchanged to JobService, so their work runs
 * outside onReceive. Login queries are answered with a broadcast that carries the login flag and,
 * when the user is logged in, the user info JSON.
 */
package com.valletix.jalrorix.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.event.NotificationEvent;
import com.valletix.jalrorix.model.Notification2;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.PackageBroadcaster;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.Logger2;

import org.greenrobot.eventbus.EventBus;

public class MainReceiver extends BroadcastReceiver {

    /**
     * Every notification uses the same fixed id and request code 0, so a new one replaces the
     * previous one, and FLAG_UPDATE_CURRENT overwrites the pending intent's extras with the latest
     * messageid.
     */
    private void showNotification(Context context, String messageid, String title,
                                  String content, String url, String dest_view_name) {
        Intent intent = AppUtils.buildWebIntent(context, url, dest_view_name);
        intent.putExtra("messageid", messageid);
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "jalrorix")
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(activity)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(context, R.color.theme_color))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification);
        Notification notification = builder.build();
        notificationManager.notify(10088, notification);
    }

    /**
     * asNotification is true for custom messages, which become a system notification, and false
     * when the user tapped a notification, which opens the target screen at once. A null parse
     * result drops the message.
     */
    private void dispatchMessage(Context context, String extra, String messageid,
                                 boolean asNotification) {
        final Notification2 notification2 = CommonUtils.fromJson(extra, Notification2.class);
        if (notification2 != null) {
            String type = notification2.type;
            // Only the "notification" type leads to UI; every other type becomes EventBus events.
            switch (type) {
                case "notification":
                    // A non-empty push_id is recorded as enabled in preferences before the message
                    // is shown.
                    if (!TextUtils.isEmpty(notification2.push_id))
                        PrefsUtil.setPushEnabled(context, notification2.push_id, true);
                    if (asNotification) {
                        showNotification(context, messageid, notification2.title, notification2.content,
                                notification2.url, notification2.view);
                    } else {
                        Intent intent = AppUtils.buildWebIntent(context, notification2.url, notification2.view);
                        intent.putExtra("messageid", messageid);
                        // NEW_TASK is required because a receiver context has no activity task to
                        // start into.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    break;
                default:
                    // sub_type 1 posts the whole Notification2 and, when extradata is present,
                    // also a MessageEvent built from extradata's fields. Any other sub_type posts
                    // one MessageEvent built from the top-level fields.
                    if (notification2.sub_type == 1) {
                        EventBus.getDefault().post(new NotificationEvent(notification2));
                        if (notification2.extradata != null) {
                            EventBus.getDefault().post(new MessageEvent(notification2.extradata.dest_view_name,
                                    notification2.extradata.message, notification2.extradata.message_name));
                        }
                    } else {
                        EventBus.getDefault().post(new MessageEvent(notification2.dest_view_name,
                                notification2.message, notification2.message_name));
                    }
                    break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        Logger2.debug("MainReceiver", "onReceive - " + action);
        if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
            // The registration id is only logged; registerPushToken receives just the context.
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Logger2.debug("MainReceiver", "EXTRA_REGISTRATION_ID: " + regId);
            AppUtils.registerPushToken(context);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            String extra = bundle.getString("cn.jpush.android.MESSAGE");
            String messageid = bundle.getString("cn.jpush.android.MSG_ID");
            Logger2.debug("MainReceiver", "收到自定义通知: " + extra);
            if (!TextUtils.isEmpty(extra)) {
                dispatchMessage(context, extra, messageid, true);
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
            // Plain notifications are only logged here; they are handled when opened.
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            Logger2.debug("MainReceiver", "收到普通通知: " + extra);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            if (bundle != null) {
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                String messageid = bundle.getString("cn.jpush.android.MSG_ID");
                Logger2.debug("MainReceiver", "用户点击通知：" + extra);
                if (!TextUtils.isEmpty(extra)) {
                    dispatchMessage(context, extra, messageid, false);
                }
            }
        } else if ("com.jalrorix.booksdk.action.jxb_event".equals(action)) {
            // The intent is forwarded as is, so JobService matches the same action string and
            // finds the extras it expects.
            JobService.startWork(context, intent);
        } else if ("com.jalrorix.booksdk.action.DOWNLOAD_EVENT".equals(action)) {
            JobService.startWork(context, intent);
        } else if ("jalrorix.intent.action.GET_LOGIN_STATUS".equals(action)) {
            // The reply goes out through PackageBroadcaster; login_data is added only for a
            // logged-in user.
            Intent resultIntent = new Intent("jalrorix.intent.action.LOGIN_STATUS_RESULT");
            boolean isLogin = CommonUtils.isLogin(context);
            resultIntent.putExtra("is_login", isLogin);
            if (isLogin) {
                resultIntent.putExtra("login_data", PackageBroadcaster.getUserInfoJson(context));
            }
            PackageBroadcaster.broadcastToPackages(context, resultIntent);
        } else {
            // Any other action is only logged.
            Logger2.debug("MainReceiver", "Unhandled intent - " + action);
        }
    }
}
