/*
 * Dialog success callback that opens the video at the index captured at construction; it has the
 * same effect as the bridge but holds activity and index directly.
 */
package com.galveren.ienglish.speech.activity;

import com.galveren.flippedjxb.dialog.DownloadDialog;

class VideoListDownloadSuccessListener implements DownloadDialog.OnDownloadListener {
    final VideoListActivity activity;
    final int index;

    VideoListDownloadSuccessListener(VideoListActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onSuccess() {
        activity.openVideo(index);
    }
}
