/*
 * Click handler that closes WatchVideoActivity by calling finish(), with no other side effects.
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    FinishClickListener(WatchVideoActivity activity) {
        this.activity = activity;
    }

    final WatchVideoActivity activity;

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
