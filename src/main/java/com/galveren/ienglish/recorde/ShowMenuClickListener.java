/*
 * Click handler that only forwards to the activity's showMenu().
 */
package com.galveren.ienglish.recorde;

import android.view.View;

class ShowMenuClickListener implements View.OnClickListener {

    final ListenTapeActivity activity;

    ShowMenuClickListener(ListenTapeActivity ta) {
        activity = ta;
    }

    @Override
    public void onClick(View v) {
        activity.showMenu();
    }
}
