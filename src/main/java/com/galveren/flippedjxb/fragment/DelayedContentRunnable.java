package com.galveren.flippedjxb.fragment;

/** A page made again after the first load shows its areas once it is the visible page. */
class DelayedContentRunnable implements Runnable {
    final BookContentFragment fragment;

    DelayedContentRunnable(BookContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.userVisible && fragment.isAdded()) fragment.startOverlay();
    }
}
