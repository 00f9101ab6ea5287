/*
 * Download listener tied to VideoListActivity; its onError override has an empty body, so an error
 * code and message make no change to the activity.
 */
package com.galveren.ienglish.video.activity;

import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;

class DownloadErrorListener extends DownloadSingleFileListener {

    DownloadErrorListener(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onError(int i, String s) {

    }
}
