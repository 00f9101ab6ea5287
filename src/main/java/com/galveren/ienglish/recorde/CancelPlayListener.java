package com.galveren.ienglish.recorde;

import android.view.View;

/** Declines playing over mobile data: the tape does not start and the next one asks again. */
class CancelPlayListener implements View.OnClickListener {
    final PlayUrlCallback parent;

    CancelPlayListener(PlayUrlCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.activity.resetPlayState();
    }
}
