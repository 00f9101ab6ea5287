/*
 * Turns push broadcasts into UI, with the int "action" extra choosing the branch. A byte payload
 * is parsed as JSON into a Notification2, and its type decides between showing a system
 * notification and posting a MessageEvent on the default EventBus. A client-id broadcast is only
 * logged, and other actions are ignored.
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
import android.util.Log;

import com.valletix.jalrorix.R;
import com.jalrorix.commonlib.event.MessageEvent;
import com.valletix.jalrorix.model.Notification2;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class PushReceiver extends BroadcastReceiver {

    /**
     * The tap target is the intent CommonUtils builds from url and view. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras.
     */
    private void showNotification(Context context, String title, String content, String url, String view) {
        Intent intent = CommonUtils.createIntent(context, url, view);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 10088 makes each new notification replace the one already shown instead of
        // stacking. Auto-cancel removes it when tapped, and DEFAULT_ALL applies the default sound,
        // vibration and lights.
        manager.notify(10088, new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(context, R.color.theme_color))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification)
                .build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // getInt returns 0 when the key is absent, and 0 matches no case.
        int action = bundle.getInt("action");
        Log.d("PushReceiver", "cmd_action=" + action);
        switch (action) {
            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    Log.d("PushReceiver", "receiver payload : " + data);
                    // push is null when the payload does not parse, and then nothing happens.
                    Notification2 push = FileUtils.fromJson(data, Notification2.class);
                    if (push != null) {
                        switch (push.type) {
                            case "notification":
                                showNotification(context, push.title, push.content, push.url, push.view);
                                break;
                            default:
                                // Any type other than "notification" goes to EventBus subscribers
                                // as the destination view name, message and message name.
                                EventBus.getDefault().post(new MessageEvent(push.dest_view_name,
                                        push.message,
                                        push.message_name));
                                break;
                        }
                    }
                }
                break;

            case 10002:
                // The client id is only logged, not stored.
                String cid = bundle.getString("clientid");
                Log.d("PushReceiver", "cid : " + cid);
                break;
        }
    }
}
