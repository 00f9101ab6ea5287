/*
 * Opens a download dialog for one module of the video list. When the dialog reports success,
 * VideoListDownloadSuccessBridge opens the video at the stored index. The dialog gets the
 * activity's book id and this listener's module name.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.dialog.DownloadDialog;
import com.galveren.ienglish.speech.R;

class VideoListDownloadClickListener implements View.OnClickListener {

    final VideoListActivity activity;
    /**
     * The module to download, passed in per row; activity.moduleName is not read here.
     */
    final String moduleName;
    final int index;

    VideoListDownloadClickListener(VideoListActivity activity, String moduleName, int index) {
        this.activity = activity;
        this.moduleName = moduleName;
        this.index = index;
    }

    @Override
    public void onClick(View v) {

        // 内容下载
        DownloadDialog downloadDialog = new DownloadDialog(activity, R.style.dialog);
        downloadDialog.setBookID(activity.bookId);
        downloadDialog.setModuleName(moduleName);
        downloadDialog.setDialogTitle(moduleName + "扮角色");
        downloadDialog.setListener(new VideoListDownloadSuccessBridge(this));
        downloadDialog.show();
    }
}
