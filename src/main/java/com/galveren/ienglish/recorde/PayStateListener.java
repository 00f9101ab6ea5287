/*
 * Receives SDK system events after a pay check and decides what comes next. On event 8006 it
 * records the paid flag; if paid, it runs the OpenAction given at construction, and if unpaid it
 * shows either a wait notice or the buy dialog. Any other event dismisses the progress dialog and
 * shows the event data as text.
 */
package com.galveren.ienglish.recorde;

import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.data.PayState;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

import java.util.HashMap;

class PayStateListener implements SystemListener {

    final ListenTapeActivity activity;
    final ListenTapeActivity.OpenAction action;
    /**
     * Module alias to download; only the DOWNLOAD action reads it.
     */
    final String pendingTarget;


    PayStateListener(ListenTapeActivity ta, ListenTapeActivity.OpenAction action, String pendingTarget) {
        activity = ta;
        this.action = action;
        this.pendingTarget = pendingTarget;
    }

    @Override
    public void onMessage(int event, Object data) {
        switch (event) {
            case 8006:
                activity.paid = (Boolean) data;
                // checkingPay is cleared right away, so a repeated 8006 only updates paid and
                // triggers no second action or dialog.
                if (activity.checkingPay) {
                    activity.checkingPay = false;
                    activity.progressDialog.dismiss();
                    if (activity.paid) {
                        switch (action) {
                            case OPEN_TAPE:
                                activity.openTape();
                                break;
                            case DOWNLOAD:
                                activity.downloadModule(pendingTarget);
                                break;
                            case OPEN_UPDATE:
                                activity.openModule("downloadByUpdate", "听磁带更新");
                                break;
                            case OPEN_DOWNLOAD:
                                activity.openModule("downloadByBook", "听磁带下载");
                                break;
                        }
                    } else {
                        // If unpaid and the SDK state is WAITEAUTH, the sync wait notice is shown;
                        // any other state offers the purchase dialog.
                        if (SDKClient.getService(SdkApi.class).getPayState(activity, activity.bookId) == PayState.WAITEAUTH) {
                            activity.showMessage("请等待书本购买信息同步，若30分钟后还出现该信息，请联系我们。");
                        } else {
                            activity.showBuyDialog();
                        }
                    }
                }
                break;
            default:
                activity.progressDialog.dismiss();
                activity.showMessage(data.toString());
                break;
        }
    }

    @Override
    public void onUseModuleString(HashMap<String, String> moduleData, String errorMsg) {

    }
}
