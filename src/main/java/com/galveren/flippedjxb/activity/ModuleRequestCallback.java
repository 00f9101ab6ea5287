/*
 * Answers the SDK's module request for the activity. On either result the waiting spinner closes
 * first. A module list becomes the activity's useModule and opens the download screen; an error
 * code goes to onModuleResult.
 */
package com.galveren.flippedjxb.activity;

import android.app.ProgressDialog;

import com.galveren.flippedjxb.sdk.Listener.UseModuleListener;
import com.galveren.flippedjxb.sdk.manager.ModuleManager;

import java.util.LinkedHashMap;

/** The book's module list from the SDK server: the download screen opens on it; a refusal is shown. */
class ModuleRequestCallback implements UseModuleListener {
    final BookContentActivity activity;

    ModuleRequestCallback(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUseModuleString(LinkedHashMap<String, String> modules, String fileTypes) {
        dismissProgress();
        // openDownloadByModule works from this list, so it is set before that call.
        activity.useModule = ModuleManager.toList(modules);
        activity.openDownloadByModule();
    }

    @Override
    public void onError(int code, String error) {
        dismissProgress();
        activity.onModuleResult(code, error);
    }

    private void dismissProgress() {
        ProgressDialog progress = activity.progressDialog;
        // The spinner may be unset or already closed, so it is only dismissed when it exists and
        // is showing.
        if (progress != null && progress.isShowing()) progress.dismiss();
    }
}
