/*
 * Click handler that calls VideoListActivity.reload() and does nothing else; it does not touch any
 * dialog itself.
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    ReloadClickListener(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onClick(View v) {
        activity.reload();
    }
}
