/*
 * OK button of the wrong-clock notice: raises the activity's exiting flag, then finishes the
 * activity, as the other closing listeners do.
 */
package com.galveren.flippedjxb.activity;

import android.view.View;

/** The device clock is wrong: the book closes. */
class LocalTimeConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    LocalTimeConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exiting = true;
        activity.finish();
    }
}
