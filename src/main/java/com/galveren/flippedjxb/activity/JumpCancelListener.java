/*
 * Cancel button of the page-jump bar: hides the number input and brings back the button that opens
 * it.
 */
package com.galveren.flippedjxb.activity;

import android.view.View;

/** Hides the page-number input. */
class JumpCancelListener implements View.OnClickListener {
    final BookContentActivity activity;

    JumpCancelListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This reverses the swap made by JumpOpenListener, as a valid jump does too.
        activity.jumpSubmitLayout.setVisibility(View.GONE);
        activity.jumpOpenLayout.setVisibility(View.VISIBLE);
    }
}
