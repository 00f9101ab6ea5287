/*
 * Only closes the activity through finishActivity(true); nothing is reloaded here.
 */
package com.galveren.ienglish.recorde;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final ListenTapeActivity activity;

    RefreshClickListener(ListenTapeActivity ta) {
        activity = ta;
    }

    @Override
    public void onClick(View v) {
        activity.finishActivity(true);
    }
}
