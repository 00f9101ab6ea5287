/*
 * Positive button of the prompt in PlayUrlCallback: it sets the static allowMobileData so that
 * later responses skip the prompt, then plays the fetched url at the callback's position.
 */
package com.galveren.ienglish.recorde;

import android.view.View;

class ContinuePlayListener implements View.OnClickListener {

    final PlayUrlCallback parent;
    final String url;

    ContinuePlayListener(PlayUrlCallback parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        ListenTapeActivity.allowMobileData = true;
        parent.activity.setPlayUrl(url);
        parent.activity.startTrack(parent.position);
    }
}
