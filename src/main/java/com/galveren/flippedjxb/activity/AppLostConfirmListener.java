package com.galveren.flippedjxb.activity;

import android.view.View;

/** The app is no longer valid: the book closes. */
class AppLostConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    AppLostConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exiting = true;
        activity.finish();
    }
}
