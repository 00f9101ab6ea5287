/*
 * OK button of the no-network notice: the click does nothing, so the book stays open and no
 * download starts.
 */
package com.galveren.flippedjxb.activity;

import android.view.View;

/** No network: nothing to download now. */
class TimeoutConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    TimeoutConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
