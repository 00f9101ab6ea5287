/*
 * Click handler for declining a download on a mobile network; it holds the activity, but its click
 * changes nothing.
 */
package com.galveren.flippedjxb.activity;

import android.view.View;

/** No download on a mobile network. */
class CloseDownloadListener implements View.OnClickListener {
    final BookContentActivity activity;

    CloseDownloadListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}
