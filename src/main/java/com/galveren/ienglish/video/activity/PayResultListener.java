/*
 * Receives SDK system messages for the video list and acts on a pending pay check. Code 8006
 * carries the paid flag; any other code closes the loading dialog and shows the text of the
 * message object. When the activity is waiting on a pay check, a paid result runs the Action
 * chosen at construction, using moduleName to open or download, and an unpaid result shows either
 * a wait-for-sync message or the pay dialog.
 */
package com.galveren.ienglish.video.activity;

import android.content.Intent;

import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.sdk.data.PayState;

import java.util.HashMap;

class PayResultListener implements SystemListener {

    PayResultListener(VideoListActivity activity, VideoListActivity.Action action, String moduleName) {
        this.activity = activity;
        this.action = action;
        this.moduleName = moduleName;
    }

    final VideoListActivity activity;
    final VideoListActivity.Action action;
    final String moduleName;

    @Override
    public void onUseModuleString(HashMap<String, String> map, String s) {

    }

    @Override
    public void onMessage(int code, Object obj) {
        // Every code other than 8006 is treated as a message to show, whatever checkingPayState
        // holds.
        if (code != 8006) {
            activity.loadingDialog.dismiss();
            activity.showMessage(obj.toString());
        } else {
            // isPaid is updated on every 8006, even when no check is pending, and obj must be a
            // Boolean.
            activity.isPaid = (boolean) obj;
            if (activity.checkingPayState) {
                // The flag is cleared first, so a repeated 8006 only refreshes isPaid and does not
                // run the action again.
                activity.checkingPayState = false;
                activity.loadingDialog.dismiss();
                if (activity.isPaid) {
                    switch (action) {
                        case OPEN_VIDEO:
                            Intent intent = new Intent(activity, WatchVideoActivity.class);
                            intent.putExtra("bookID", activity.bookId);
                            intent.putExtra("position", activity.position);
                            intent.putExtra("moduleName", moduleName);
                            intent.putExtra("mainList", activity.mainList);
                            intent.putExtra("url", activity.urlPrefix);
                            intent.putExtra("ser", activity.ser);
                            activity.startActivity(intent);
                            break;
                        case DOWNLOAD:
                            activity.downloadModule(moduleName);
                            break;
                        case OPEN_UPDATE:
                            activity.openDownloadPage("downloadByUpdate", "看动画更新");
                            break;
                        case OPEN_DOWNLOAD:
                            activity.openDownloadPage("downloadByBook", "看动画下载");
                            break;

                    }
                } else {
                    // When the result is unpaid and the pay state is WAITEAUTH, the user is told
                    // to wait for the purchase to sync instead of being offered payment again.
                    if (SDKClient.getService(SdkApi.class).getPayState(activity, activity.bookId) == PayState.WAITEAUTH) {
                        activity.showMessage("请等待书本购买信息同步，若30分钟后还出现该信息，请联系我们。");
                    } else {
                        activity.showPayDialog();
                    }
                }
            }
        }
    }
}
