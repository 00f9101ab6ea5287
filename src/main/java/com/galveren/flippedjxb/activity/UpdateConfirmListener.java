package com.galveren.flippedjxb.activity;

import android.view.View;

/** The module update goes ahead: the download screen of the book opens. */
class UpdateConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    UpdateConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openDownloadByModule();
    }
}
