package com.galveren.flippedjxb.activity;

import android.view.View;

/** Back to the book instead of leaving it. */
class ExitCancelListener implements View.OnClickListener {
    final BookContentActivity activity;

    ExitCancelListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
