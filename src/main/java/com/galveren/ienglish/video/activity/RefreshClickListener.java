/*
 * Click handler whose only action is closing the list activity's dialog through
 * dismissDialog(true).
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    RefreshClickListener(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onClick(View v) {
        activity.dismissDialog(true);
    }
}
