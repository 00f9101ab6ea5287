package com.galveren.flippedjxb.activity;

import android.view.View;

/** Leaves the book while modules download: their downloads stop. */
class ExitConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    ExitConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopAllDownloads();
        activity.exiting = true;
        activity.finish();
    }
}
