/*
 * Click handler whose only effect is closing VideoListActivity's dialog by calling
 * dismissDialog(true).
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    DismissClickListener(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onClick(View v) {
        activity.dismissDialog(true);
    }
}
