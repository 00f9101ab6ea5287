/*
 * Runnable that scrolls the tape list to one position and marks that row as playing, so the step
 * can be posted to run later.
 */
package com.galveren.ienglish.recorde;

class SelectPositionRunnable implements Runnable {
    final ListenTapeActivity activity;
    final int position;

    SelectPositionRunnable(ListenTapeActivity ta, int position) {
        activity = ta;
        this.position = position;
    }

    @Override
    public void run() {
        activity.listView.setSelection(position);
        activity.listView.setPlayingPosition(position);
    }
}
