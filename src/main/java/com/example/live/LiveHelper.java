package com.example.live;

import android.media.AudioManager;
import android.view.WindowManager;

import com.jalrorix.commonlib.activity.BaseActivity;

/**
 * Readies a host screen for a live room: the screen stays on while it shows, and the volume keys set the volume
 * of the room's sound.
 */
public class LiveHelper {
    public static void init(BaseActivity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
