package com.galveren.flippedjxb.view;

import android.view.View;
import android.widget.RelativeLayout;

/** Closes a panel over the page (the original text, the repeat choice); the repeat choice's listener hears it. */
class CloseClickListener implements View.OnClickListener {
    final RelativeLayout view;

    CloseClickListener(RelativeLayout view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.setVisibility(View.INVISIBLE);
        if (view instanceof YuanWenRelaitive) {
            ((YuanWenRelaitive) view).rootView.setVisibility(View.INVISIBLE);
        } else if (view instanceof SpeechChooseRelative && ((SpeechChooseRelative) view).listener != null) {
            ((SpeechChooseRelative) view).listener.onClose();
        }
    }
}
