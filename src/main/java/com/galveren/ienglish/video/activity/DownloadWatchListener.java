/*
 * On DownloadDialog success, hides the watch screen's download view with View.GONE, so the view
 * also stops taking up layout space.
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

import com.galveren.flippedjxb.dialog.DownloadDialog;

class DownloadWatchListener implements DownloadDialog.OnDownloadListener {

    DownloadWatchListener(WatchVideoActivity activity) {
        this.activity = activity;
    }

    final WatchVideoActivity activity;

    @Override
    public void onSuccess() {
        activity.downloadView.setVisibility(View.GONE);
    }
}
