/*
 * Handles Getui push events; most callbacks only log, while onReceiveMessageData decodes the
 * payload as JSON into a Notification2 and routes it by its type. A "notification" message records
 * the push-enabled switch, sends feedback and posts a system notification whose tap opens a web
 * intent built from its url and view. Every other type is posted on the EventBus as a
 * NotificationEvent and/or a MessageEvent for subscribers elsewhere in the app. Messages with no
 * payload, or that fail to parse, are dropped.
 */
package com.valletix.jalrorix.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.event.NotificationEvent;
import com.valletix.jalrorix.model.Notification2;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.jalrorix.commonlib.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int i) {
        Log.d("GTIntentService", "onReceiveServicePid -> pid = " + i);
    }

    /**
     * 显示通知
     * @param context
     * @param messageid
     * @param title
     * @param content
     * @param url
     * @param view
     */
    private void showNotification(Context context, String messageid, String title, String content, String url, String view) {
        Intent intent = AppUtils.buildWebIntent(context, url, view);
        intent.putExtra("messageid", messageid);
        // NEW_TASK is required because the activity is started from a service context rather than
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent when the built intents
        // match apart from their extras, so the latest message's extras replace an earlier
        // unopened one's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Posts on the "jalrorix" channel id. setDefaults(~0) turns on every default flag (sound,
        // vibration and lights), and auto-cancel removes the notification once it is tapped.
        Notification notification = new NotificationCompat.Builder(context, "jalrorix")
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(~0)
                .setColor(ContextCompat.getColor(context, R.color.theme_color))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification)
                .build();
        // The fixed id 10088 means each new notification replaces the one shown before instead of
        // stacking.
        manager.notify(10088, notification);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.d("GTIntentService", "onReceiveMessageData -> msg = " + msg);
        byte[] payload = msg.getPayload();
        String taskId =   msg.getTaskId();
        String messageId = msg.getMessageId();

        if (payload != null) {
            // Decoded with the platform default charset, which on Android is UTF-8.
            String data = new String(payload);
            Log.d("GTIntentService", "receiver payload : " + data);
            Notification2 notification2 = com.jalrorix.util.AppUtils.fromJson(data, Notification2.class);
            // A payload that does not parse yields null, and the message is ignored.
            if (null == notification2) {
                return;
            }
            String type = notification2.type;
            // type must be non-null, because a switch on a null String throws
            // NullPointerException.
            switch (type) {
                case "notification":
                    //保存消息开关状态
                    if (!TextUtils.isEmpty(notification2.push_id)) {
                        // Only a non-empty push_id is recorded, and it is marked as enabled.
                        PrefsUtil.setPushEnabled(context, notification2.push_id, true);
                    }
                    //反馈消息
                    PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
                    showNotification(context, messageId, notification2.title, notification2.content, notification2.url, notification2.view);
                    break;
                default:
                    // With sub_type 1 the whole Notification2 is posted and the routing data is
                    // read from extradata. Any other value takes dest_view_name, message and
                    // message_name from the top level.
                    if (notification2.sub_type == 1) {
                        EventBus.getDefault().post(new NotificationEvent(notification2));
                        if (notification2.extradata != null) {
                            // With sub_type 1 but no extradata, only the NotificationEvent is
                            // posted.
                            EventBus.getDefault().post(new MessageEvent(notification2.extradata.dest_view_name, notification2.extradata.message, notification2.extradata.message_name));
                        }
                    } else {
                        MessageEvent event = new MessageEvent(notification2.dest_view_name, notification2.message, notification2.message_name);
                        EventBus.getDefault().post(event);
                    }
                    break;
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.d("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d("GTIntentService", "onReceiveOnlineState -> online = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d("GTIntentService", "onReceiveCommandResult -> cmdMessage = " + cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.d("GTIntentService", "onNotificationMessageArrived -> gtNotificationMessage = " + gtNotificationMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.d("GTIntentService", "onNotificationMessageClicked -> gtNotificationMessage = " + gtNotificationMessage);
    }
}
