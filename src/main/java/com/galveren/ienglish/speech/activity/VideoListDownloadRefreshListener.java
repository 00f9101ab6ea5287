/*
 * Download dialog listener that calls notifyDataSetChanged on the activity's adapter on success,
 * so visible list rows are rebound from current data.
 */
package com.galveren.ienglish.speech.activity;

import com.galveren.flippedjxb.dialog.DownloadDialog;

class VideoListDownloadRefreshListener implements DownloadDialog.OnDownloadListener {
    final VideoListActivity activity;

    VideoListDownloadRefreshListener(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.adapter.notifyDataSetChanged();
    }
}
