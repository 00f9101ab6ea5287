package com.galveren.flippedjxb.activity;

import android.view.View;

/** The missing files are downloaded again: the download screen of the book opens. */
class RedownloadConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    RedownloadConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openDownloadByModule();
    }
}
