package com.galveren.flippedjxb.activity;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import android.view.View;

/** Goes to buy the book: the host app hears the order request (SdkApi.zf) and the book closes. */
class PurchaseConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    PurchaseConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).zf(activity, activity.bookID, activity.getIntent().getSerializableExtra("ser"));
        activity.exiting = true;
        activity.finish();
    }
}
