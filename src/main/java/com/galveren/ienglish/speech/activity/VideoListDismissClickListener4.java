/*
 * Click handler that only closes the video list page with closePage(true), the same as its
 * numbered siblings.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

class VideoListDismissClickListener4 implements View.OnClickListener {

    final VideoListActivity activity;

    VideoListDismissClickListener4(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closePage(true);
    }
}
