/*
 * Cancel button of the module-update prompt: the click does nothing, so no download starts.
 */
package com.galveren.flippedjxb.activity;

import android.view.View;

/** The module update is put off. */
class UpdateCancelListener implements View.OnClickListener {
    final BookContentActivity activity;

    UpdateCancelListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
