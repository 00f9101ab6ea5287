package com.galveren.flippedjxb.activity;

import android.view.View;

/** No module list came: the book closes, to be opened again. */
class ReenterConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    ReenterConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exiting = true;
        activity.finish();
    }
}
