package com.galveren.ienglish.speech.activity;

import android.os.Handler;
import android.os.Message;

/** Hands the PCM player's state messages to the screen on the main thread. */
class RolePlayHandler extends Handler {
    final RoleBaseActivity activity;

    RolePlayHandler(RoleBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.onPlayStateChanged(msg.what);
    }
}
