package com.galveren.flippedjxb.activity;

import android.view.View;

/** The server is busy: the book closes, to be opened again. */
class ServerBusyConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    ServerBusyConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exiting = true;
        activity.finish();
    }
}
