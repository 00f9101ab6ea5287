/*
 * Click handler whose whole action is dismissDialog(true) on VideoListActivity, which closes its
 * dialog and nothing more.
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

class ShowLoadingClickListenerQ implements View.OnClickListener {

    ShowLoadingClickListenerQ(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onClick(View v) {
        activity.dismissDialog(true);
    }
}
