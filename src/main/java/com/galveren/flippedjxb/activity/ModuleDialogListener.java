/*
 * Called by ModuleDownloadDialog once a module is on the device: it clears the downloading flag
 * and redraws the page now shown.
 */
package com.galveren.flippedjxb.activity;

import com.galveren.flippedjxb.dialog.ModuleDownloadDialog;

/** A module came down: the current page shows it. */
class ModuleDialogListener implements ModuleDownloadDialog.Listener {
    final BookContentActivity activity;

    ModuleDialogListener(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onModuleDownloaded(String moduleName) {
        // This is a static flag, shared by every BookContentActivity.
        BookContentActivity.hasDownloading = false;
        activity.pagerAdapter.getCurrentFragment().refresh();
    }
}
