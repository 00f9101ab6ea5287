package com.galveren.flippedjxb.activity;

import android.view.View;

/** The account signed in on another device: the book closes. */
class OtherLoginConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    OtherLoginConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exiting = true;
        activity.finish();
    }
}
