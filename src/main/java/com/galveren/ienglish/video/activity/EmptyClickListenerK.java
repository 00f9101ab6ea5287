/*
 * Keeps a VideoListActivity reference only; its empty onClick body means a click has no effect at
 * all.
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

class EmptyClickListenerK implements View.OnClickListener {

    EmptyClickListenerK(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onClick(View v) {

    }
}
