/*
 * Open button of the page-jump bar: swaps it for the number input, which the cancel or confirm
 * button swaps back.
 */
package com.galveren.flippedjxb.activity;

import android.view.View;

/** Shows the page-number input. */
class JumpOpenListener implements View.OnClickListener {
    final BookContentActivity activity;

    JumpOpenListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.jumpOpenLayout.setVisibility(View.GONE);
        activity.jumpSubmitLayout.setVisibility(View.VISIBLE);
    }
}
