/*
 * Finishes the activity held by the given RoleTalkMessageReceiver when the view it listens to is
 * clicked.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

/** The system message's dialog closes the role talk. */
class RoleTalkDialogConfirmListener implements View.OnClickListener {
    final RoleTalkMessageReceiver receiver;

    RoleTalkDialogConfirmListener(RoleTalkMessageReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(View v) {
        receiver.activity.finish();
    }
}
