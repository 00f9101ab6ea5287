/*
 * Passes messages with what 0x10 to the activity's showScore, casting msg.obj to an int, so
 * senders must put a boxed Integer there; other codes are ignored.
 */
package com.galveren.ienglish.speech.activity;

import android.os.Handler;
import android.os.Message;

class SpeechBestScoreHandler extends Handler {

    final SpeechBestScoreActivity activity;

    SpeechBestScoreHandler(SpeechBestScoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x10:
                activity.showScore((int) msg.obj);
                break;
        }
    }
}
