package com.galveren.ienglish.speech.activity;

import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;

/**
 * Single-file download listener bound to the video list activity; its onError override takes no
 * action on the result code or description.
 */
class VideoListDownloadErrorListener extends DownloadSingleFileListener {

    final VideoListActivity activity;

    VideoListDownloadErrorListener(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int resultCode, String resultDesc) {
    }
}
