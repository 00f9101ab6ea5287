package com.galveren.flippedjxb.activity;

import android.widget.Toast;

import com.galveren.flippedjxb.sdk.util.UiUtils;
import android.view.View;

/** Turns to the typed page number (counted after the covers) and hides the input; a number out of the book is refused. */
class JumpConfirmListener implements View.OnClickListener {
    final BookContentActivity activity;

    JumpConfirmListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int page;
        try {
            page = Integer.parseInt(activity.pageInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            page = -1;
        }
        if (page < 0 || page > activity.bookInfo.getShowPagerToal()) {
            UiUtils.showToast(activity, "页码超出范围", Toast.LENGTH_SHORT);
            return;
        }
        activity.viewPager.setCurrentItem(page + activity.bookInfo.getCoverPageTotal());
        activity.jumpSubmitLayout.setVisibility(View.GONE);
        activity.jumpOpenLayout.setVisibility(View.VISIBLE);
    }
}
