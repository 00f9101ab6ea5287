package com.galveren.flippedjxb.view;

import android.view.View;
import android.view.ViewTreeObserver;

/** Once the original-text panel is laid out with its text, it is centred on the page and shown. */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final YuanWenRelaitive view;

    GlobalLayoutListener(YuanWenRelaitive view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        view.setViewMargins(view.rootView, Math.max(0, (view.screenWidth - view.panelWidth) / 2),
                Math.max(0, (view.screenHeight - view.rootView.getHeight()) / 2));
        view.rootView.setVisibility(View.VISIBLE);
    }
}
