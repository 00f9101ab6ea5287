/*
 * Posted task that brings the subtitle list to a given row: it takes focus, jumps to the row with
 * setSelection, then animates any remaining scroll with smoothScrollToPosition.
 */
package com.galveren.ienglish.video.activity;

class ListScrollRunnable implements Runnable {

    ListScrollRunnable(WatchVideoActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    final WatchVideoActivity activity;
    final int position;

    @Override
    public void run() {
        activity.subtitleListView.requestFocusFromTouch();
        activity.subtitleListView.setSelection(position);
        activity.subtitleListView.smoothScrollToPosition(position);
    }
}
