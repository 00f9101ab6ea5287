/*
 * Dialog success callback that reads the activity and row index from the
 * VideoListDownloadClickListener that created it, then opens that video with openVideo.
 */
package com.galveren.ienglish.speech.activity;

import com.galveren.flippedjxb.dialog.DownloadDialog;

class VideoListDownloadSuccessBridge implements DownloadDialog.OnDownloadListener {

    final VideoListDownloadClickListener parent;

    VideoListDownloadSuccessBridge(VideoListDownloadClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        parent.activity.openVideo(parent.index);
    }
}
