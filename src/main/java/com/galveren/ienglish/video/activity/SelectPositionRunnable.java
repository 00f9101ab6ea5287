/*
 * Posted task that moves the video list to a stored row with setSelection, without animation and
 * without a focus change.
 */
package com.galveren.ienglish.video.activity;

class SelectPositionRunnable implements Runnable {

    SelectPositionRunnable(VideoListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    final VideoListActivity activity;
    final int position;

    @Override
    public void run() {
        activity.listView.setSelection(position);
    }
}
