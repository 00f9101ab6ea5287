/*
 * Builds and posts one media notification under a fixed id, so each show replaces the previous one
 * and cancel removes it. show builds the notification from the play state, cover and title and
 * keeps it in a static field. current hands back that last notification, or a plain paused one,
 * for code that needs a Notification before anything was shown. Every build first makes sure the
 * low-importance channel exists, and each button sends a broadcast limited to this app's package.
 */
package com.jalrorix.commonlib.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The notification of the audio a page plays: cover, title and the previous / play-pause / next / close buttons,
 * which broadcast the actions {@link PlaybackControlReceiver} turns into audio events. It shows on the lock
 * screen too.
 */
public class PlaybackNotification {
    /**
     * notify, cancel and any later notify all use this id, so they address the same notification.
     */
    public static final int NOTIFICATION_ID = 0x5c20;
    public static final String CHANNEL_ID = "jalrorix_low";

    /**
     * Last notification built by show; cancel clears it.
     */
    private static Notification current;

    public static void show(Context context, boolean playing, boolean showPrevNext, boolean showMode, Bitmap cover,
                            String title) {
        current = build(context, playing, showPrevNext, cover, title);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, current);
    }

    public static void cancel(Context context) {
        current = null;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    /** The notification shown last, or a plain one when none was shown yet. */
    public static Notification current(Context context) {
        return current != null ? current : build(context, false, false, null, null);
    }

    private static Notification build(Context context, boolean playing, boolean showPrevNext, Bitmap cover, String title) {
        createChannel(context);
        // While playing, the notification is ongoing and can't be swiped away. When paused it can
        // be swiped, and swiping sends the same "clear" broadcast as the close button. Only the
        // first post alerts; later updates stay silent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(title)
                .setLargeIcon(cover)
                .setOngoing(playing)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(action(context, "clear"));
        // Tapping opens the app's launch activity. When the package has no launcher intent, the
        // notification gets no content action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // Previous and next surround the play button only when showPrevNext is set, giving four
        // actions; otherwise there are two.
        if (showPrevNext) {
            builder.addAction(android.R.drawable.ic_media_previous, "上一首", action(context, "previous"));
        }
        // The middle button shows pause while playing and play while paused. Both states send the
        // same "play_pause" action.
        builder.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                playing ? "暂停" : "播放", action(context, "play_pause"));
        if (showPrevNext) {
            builder.addAction(android.R.drawable.ic_media_next, "下一首", action(context, "next"));
        }
        builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "关闭", action(context, "clear"));
        return builder.build();
    }

    /**
     * Each action string gives a different intent and request code (its hashCode), so the buttons
     * get separate PendingIntents. setPackage limits the broadcast to this app.
     */
    private static PendingIntent action(Context context, String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Channels exist only from Android 8.0 (API 26); below that, the builder's channel id is
     * ignored. The check on each build creates the channel just once.
     */
    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "播放",
                        NotificationManager.IMPORTANCE_LOW));
            }
        }
    }
}
