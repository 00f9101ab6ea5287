package com.galveren.flippedjxb.activity;

import android.view.View;

/** The book is bound to too many devices: the book closes. */
class BindErrorConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    BindErrorConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exiting = true;
        activity.finish();
    }
}
