package com.galveren.flippedjxb.fragment;

import android.view.View;

import com.galveren.flippedjxb.listener.YuanWenListener;

/** The download prompt of a page whose module is not on the device: the reader starts the download. */
class DownloadClickListener implements View.OnClickListener {
    final BookContentFragment fragment;

    DownloadClickListener(BookContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((YuanWenListener) fragment.getActivity()).onDownloadRequired();
    }
}
