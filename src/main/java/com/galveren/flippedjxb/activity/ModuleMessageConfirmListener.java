package com.galveren.flippedjxb.activity;

import android.view.View;

/** The module list was refused with a message: the book closes. */
class ModuleMessageConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    ModuleMessageConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exiting = true;
        activity.finish();
    }
}
