package com.jalrorix.commonlib.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalrorix.commonlib.receiver.PlaybackNotification;

/**
 * Runs while a page plays audio, so that playback goes on with the screen off; its notification is the
 * playback notification, whose buttons work from the lock screen.
 */
public class LockScreenService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(PlaybackNotification.NOTIFICATION_ID, PlaybackNotification.current(this));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
