/*
 * Click handler that closes the listening screen by calling finishActivity(true) on the activity
 * it was given.
 */
package com.galveren.ienglish.recorde;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ListenTapeActivity activity;

    CloseClickListener(ListenTapeActivity ta) {
        activity = ta;
    }

    @Override
    public void onClick(View v) {
        activity.finishActivity(true);
    }
}
