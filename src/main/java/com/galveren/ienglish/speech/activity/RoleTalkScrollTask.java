/*
 * Scrolls the dialogue list to one row: focus is taken first, setSelection jumps there at once and
 * smoothScrollToPosition then settles the scroll.
 */
package com.galveren.ienglish.speech.activity;

class RoleTalkScrollTask implements Runnable {
    final RoleTalkActivity activity;
    final int position;

    RoleTalkScrollTask(RoleTalkActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        activity.listView.requestFocusFromTouch();
        activity.listView.setSelection(position);
        activity.listView.smoothScrollToPosition(position);
    }
}
