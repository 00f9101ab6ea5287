package com.galveren.ienglish.speech.activity;

import android.widget.PopupWindow;

/** A closed learning menu takes the open-menu arrow off the title. */
class LearnMenuDismissListener implements PopupWindow.OnDismissListener {
    final RoleChoicesActivity activity;

    LearnMenuDismissListener(RoleChoicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.topTitle.setBackgroundResource(0);
    }
}
