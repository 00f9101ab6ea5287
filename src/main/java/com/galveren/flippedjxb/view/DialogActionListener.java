/*
 * Saves the speed and rate from the settings dialog into the cached "speech" SpeechConfig. It
 * reads the stored entry first, so the config's other fields carry over when it is written back.
 */
package com.galveren.flippedjxb.view;

import android.content.Context;

import com.galveren.flippedjxb.dialog.SettingsDialog;
import com.galveren.flippedjxb.sdk.model.SpeechConfig;
import com.galveren.flippedjxb.sdk.util.DataCache;

/** Keeps the reading-aloud settings chosen in the settings dialog (DataCache "speech"). */
class DialogActionListener implements SettingsDialog.ActionListener {
    final SpeechRelative view;

    DialogActionListener(SpeechRelative view) {
        this.view = view;
    }

    @Override
    public void onSettingsChanged(int speed, int rate) {
        Context context = view.getContext();
        SpeechConfig config = DataCache.getInstance(context).get("speech");
        // On the first change nothing is cached yet, so a new SpeechConfig takes the two values.
        if (config == null) config = new SpeechConfig();
        config.setSpeed(speed);
        config.setRate(rate);
        DataCache.getInstance(context).put("speech", config);
    }
}
