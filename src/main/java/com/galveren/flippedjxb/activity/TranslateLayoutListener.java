package com.galveren.flippedjxb.activity;

import com.galveren.flippedjxb.view.MoveRelative;

/** Keeps where the translation bubble was moved to, so the next one shows there. */
class TranslateLayoutListener implements MoveRelative.LayoutParamsListener {
    final BookContentActivity activity;

    TranslateLayoutListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositionChanged(int x, int y) {
        activity.lastX = x;
        activity.lastY = y;
    }
}
