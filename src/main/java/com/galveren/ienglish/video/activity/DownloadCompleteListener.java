/*
 * When a DownloadDialog reports success, tells the list activity's adapter that its data changed,
 * so visible rows are redrawn with their current state.
 */
package com.galveren.ienglish.video.activity;

import com.galveren.flippedjxb.dialog.DownloadDialog;

class DownloadCompleteListener implements DownloadDialog.OnDownloadListener {

    DownloadCompleteListener(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onSuccess() {
        activity.adapter.notifyDataSetChanged();
    }
}
