package com.galveren.flippedjxb.fragment;

import android.view.View;

/** The user's data is gone from the device: the book closes, to be opened again online. */
class ErrorDialogListener implements View.OnClickListener {
    final BookContentFragment fragment;

    ErrorDialogListener(BookContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) fragment.getActivity().finish();
    }
}
