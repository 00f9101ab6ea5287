/*
 * Turns each incoming message into one status-bar notification that replaces the previous one,
 * since every post uses the same id. onNewMsg keeps a running count of messages and a set of
 * distinct senders while that notification stays on screen, and isNotificationShown decides when
 * to reset them. Title, text, icons and the tap target come from an optional provider, and each
 * one falls back to an app default on its own. onNewMsg is synchronized so the counter updates and
 * the post happen as one step.
 */
package com.easemob.easeui.model;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.easemob.easeui.utils.EaseCommonUtils;
import com.hyphenate.chat.Message;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows a notification for each new message; the provider gives its title, text, icons and the
 * screen it opens, and null or 0 keeps the default (app name, message digest, app icon, launcher).
 */
public class EaseNotifier {

    public interface EaseNotificationInfoProvider {
        String getDisplayedText(Message message);

        String getLatestText(Message message, int fromUsersNum, int messageNum);

        String getTitle(Message message);

        int getSmallIcon(Message message);

        Intent getLaunchIntent(Message message);

        int getLargeIcon(Message message);
    }

    /**
     * Shared by the notification and its pending intent; reusing it replaces the shown
     * notification instead of stacking new ones.
     */
    private static final int NOTIFY_ID = 0x0365;
    private static final String CHANNEL_ID = "jalrorix";

    private final Context appContext;
    private final Set<String> fromUsers = new HashSet<>();
    private int notifyNum;
    private EaseNotificationInfoProvider notificationInfoProvider;

    public EaseNotifier(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    public synchronized void onNewMsg(Message message) {
        // Counters restart only when no notification with this id is active, for example after it
        // was swiped away or tapped, which auto-cancel removes.
        if (!isNotificationShown()) {
            notifyNum = 0;
            fromUsers.clear();
        }
        notifyNum++;
        fromUsers.add(message.getFrom());
        String title = null;
        String text = null;
        int smallIcon = 0;
        int largeIcon = 0;
        Intent intent = null;
        if (notificationInfoProvider != null) {
            title = notificationInfoProvider.getTitle(message);
            // Three messages from two senders while the notification stays up give
            // getLatestText(message, 2, 3); a null answer falls back to the per-message text.
            text = notificationInfoProvider.getLatestText(message, fromUsers.size(), notifyNum);
            if (text == null) {
                text = notificationInfoProvider.getDisplayedText(message);
            }
            smallIcon = notificationInfoProvider.getSmallIcon(message);
            largeIcon = notificationInfoProvider.getLargeIcon(message);
            intent = notificationInfoProvider.getLaunchIntent(message);
        }
        // An empty title counts as unset here, but below only a null text does, so a provider can
        // show an empty text.
        if (TextUtils.isEmpty(title)) {
            title = appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
        }
        if (text == null) {
            text = EaseCommonUtils.getMessageDigest(message, appContext);
        }
        if (intent == null) {
            intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        }
        // FLAG_UPDATE_CURRENT lets the newest intent's extras replace those of the pending intent
        // already registered under the same request code; from M on it is also marked immutable.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(smallIcon != 0 ? smallIcon : appContext.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent, flags));
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), largeIcon));
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFY_ID, builder.build());
        }
    }

    private boolean isNotificationShown() {
        // Active notifications cannot be listed before M, so there it reports shown and the
        // counters never reset while the process lives.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return true;
        }
        for (StatusBarNotification sbn : manager.getActiveNotifications()) {
            if (sbn.getId() == NOTIFY_ID) {
                return true;
            }
        }
        return false;
    }
}
