/*
 * Relays SystemListener messages for one download to that file's listener, found under
 * "<book>%<module>#<type>". Code 8003 (signed in) passes the message on and resumes the download
 * through manager.resume. Every other code, including the 8001 that onFailure produces, goes to
 * onError. Module lists are ignored.
 */
package com.galveren.flippedjxb.sdk.download;

import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.bean.DownloadParameter;

import java.util.HashMap;

class ModuleMessageListener implements SystemListener {

    final DownloadParameter parameter;
    final DownloadManager manager;

    ModuleMessageListener(DownloadManager manager, DownloadParameter parameter) {
        this.parameter = parameter;
        this.manager = manager;
    }

    @Override
    public void onUseModuleString(HashMap<String, String> hashMap, String fileTypeString) {

    }

    /** The sign-in failed: the download's listener hears it as an ended sign-in (8001). */
    @Override
    public void onFailure(String msg) {
        onMessage(8001, msg);
    }

    @Override
    public void onMessage(int what, Object msg) {
        // The listener is looked up on each message without a null check, so one must be
        // registered for this file before any message arrives.
        DownloadSingleFileListener listener = manager.listeners.get(parameter.getBookID() + "%"
                + parameter.getModuleName() + "#"
                + parameter.getFileType().value());
        switch (what) {
            case 8003:
                listener.onMessage(msg.toString());
                manager.resume(parameter);
                break;
            default:
                listener.onError(what, msg.toString());
                break;
        }
    }
}
