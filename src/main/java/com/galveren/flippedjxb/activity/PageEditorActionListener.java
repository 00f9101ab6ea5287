/*
 * The keyboard's done key on the page-number field runs the jump button's logic, with the same
 * range check and toast.
 */
package com.galveren.flippedjxb.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's done key on the page-number input turns to the page. */
class PageEditorActionListener implements TextView.OnEditorActionListener {
    final BookContentActivity activity;

    PageEditorActionListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false for any other action lets the system handle it as usual.
        if (actionId != EditorInfo.IME_ACTION_DONE) return false;
        new JumpConfirmListener(activity).onClick(v);
        return true;
    }
}
