/*
 * Click handler that calls the activity's loadLessons again each time its view is tapped.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

class VideoListRefreshClickListener implements View.OnClickListener {
    final VideoListActivity activity;

    VideoListRefreshClickListener(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loadLessons();
    }
}
