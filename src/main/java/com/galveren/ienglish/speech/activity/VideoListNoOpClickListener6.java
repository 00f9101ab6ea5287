/*
 * Click handler whose onClick does nothing, so a tap on its view has no effect.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

class VideoListNoOpClickListener6 implements View.OnClickListener {
    final VideoListActivity activity;

    VideoListNoOpClickListener6(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // noop
    }
}
