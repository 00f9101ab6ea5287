/*
 * Cancel button of the purchase prompt: the click does nothing, so the reader stays in the book.
 */
package com.galveren.flippedjxb.activity;

import android.view.View;

/** The purchase is put off. */
class PurchaseCancelListener implements View.OnClickListener {
    final BookContentActivity activity;

    PurchaseCancelListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
