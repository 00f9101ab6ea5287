package com.galveren.flippedjxb.activity;

import android.view.View;

/** The missing files are not downloaded again. */
class RedownloadCancelListener implements View.OnClickListener {
    final BookContentActivity activity;

    RedownloadCancelListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
