/*
 * Download icon handler: it passes the alias name of the item at its position to onDownloadClicked
 * on the static ListenTapeActivity.instance, not on the adapter's context.
 */
package com.galveren.ienglish.recorde;

import android.view.View;

class TapeItemClickListener implements View.OnClickListener{

    final TapeListAdapter adapter;
    final int position;

    TapeItemClickListener(TapeListAdapter tla, int pos){
        adapter = tla;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        ListenTapeActivity.instance.onDownloadClicked(adapter.items.get(position).getAliasName());
    }
}
