/*
 * Click handler for going ahead with a download on a mobile network. The position given when it is
 * built picks between opening the module download page and retrying one module in a dialog.
 */
package com.galveren.flippedjxb.activity;

import android.view.View;

import com.galveren.flippedjxb.dialog.ModuleDownloadDialog;
import com.galveren.flippedjxb.sdk.R;

/** Downloads on a mobile network after all: position 0 opens the book's download screen, else the module is fetched again. */
class ContinueDownloadListener implements View.OnClickListener {
    final BookContentActivity activity;
    final int position;

    ContinueDownloadListener(BookContentActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (position == 0) {
            activity.openDownloadByModule();
        } else {
            ModuleDownloadDialog moduleDialog = new ModuleDownloadDialog(activity, R.style.dialog);
            // The book, module and resource name are read from the activity at click time, not
            // when the listener is built.
            moduleDialog.setBookSn(activity.bookID);
            moduleDialog.setModuleId(activity.moduleId);
            moduleDialog.setResourceName(activity.resourceName);
            moduleDialog.setRetry(true);
            moduleDialog.setListener(new ModuleDialogListener(activity));
            moduleDialog.show();
        }
    }
}
