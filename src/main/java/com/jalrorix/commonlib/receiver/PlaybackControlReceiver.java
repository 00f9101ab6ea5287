/*
 * Turns four playback-control broadcast actions into AudioEvent posts on the default EventBus, so
 * subscribers can react without registering for broadcasts themselves.
 */
package com.jalrorix.commonlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrorix.commonlib.lockscreen.AudioEvent;

import org.greenrobot.eventbus.EventBus;

public class PlaybackControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Each action string maps to a fixed first AudioEvent argument, with 0 as the second; any
        // other action posts nothing.
        switch (action) {
            case "previous":
                EventBus.getDefault().post(new AudioEvent(0, 0));
                break;
            case "next":
                EventBus.getDefault().post(new AudioEvent(1, 0));
                break;
            case "play_pause":
                EventBus.getDefault().post(new AudioEvent(4, 0));
                break;
            case "clear":
                EventBus.getDefault().post(new AudioEvent(11, 0));
        }
    }
}
