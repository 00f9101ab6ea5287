package com.galveren.flippedjxb.callback;

import java.io.File;

/**
 * Callback of a module file download; onWaiting is heard when the download is queued.
 */
public abstract class ModuleCallback extends com.iss.access.http.callback.RequestCallBack<File> {
    public ModuleCallback() {
    }

    public ModuleCallback(Object userTag) {
        super(userTag);
    }

    public void onWaiting() {
    }
}
