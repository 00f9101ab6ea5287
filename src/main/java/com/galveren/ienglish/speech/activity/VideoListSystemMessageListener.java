/*
 * Receives SDK system messages for the video list and resumes a pending action once a purchase
 * check answers. Code 8006 carries the paid flag. If a check was pending, it clears the wait,
 * hides the loading dialog, and either runs the stored action or shows why it cannot. Any other
 * code hides the loading dialog and shows msg's text.
 */
package com.galveren.ienglish.speech.activity;

import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.data.PayState;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.ienglish.speech.model.TalkLesson;

import java.util.HashMap;

class VideoListSystemMessageListener implements SystemListener {
    final VideoListActivity activity;
    final VideoListActivity.VideoListAction action;
    /**
     * Module used only by the DOWNLOAD action; OPEN_VIDEO takes its module from the current lesson
     * instead.
     */
    final String moduleName;

    VideoListSystemMessageListener(VideoListActivity activity, VideoListActivity.VideoListAction action, String moduleName) {
        this.activity = activity;
        this.action = action;
        this.moduleName = moduleName;
    }

    @Override
    public void onMessage(int code, Object msg) {
        switch (code) {
            case 8006: // 内容购买回调
                // paid is updated on every 8006 message, whether or not a check is pending; msg
                // must be a Boolean for this cast.
                activity.paid = (Boolean) msg;
                // checkingPay is cleared before acting, so a repeated 8006 message does not run
                // the action twice.
                if (activity.checkingPay) {
                    activity.checkingPay = false;
                    activity.loadingDialog.dismiss();
                    if (activity.paid) {
                        switch (action) {
                            case OPEN_UPDATE:
                                activity.openDownloadPage("downloadByUpdate", "扮角色更新");
                                break;
                            case OPEN_DOWNLOAD:
                                activity.openDownloadPage("downloadByBook", "扮角色下载");
                                break;
                            case DOWNLOAD:
                                activity.downloadModule(moduleName);
                                break;
                            case OPEN_VIDEO:
                                TalkLesson lesson = activity.lessons.get(activity.currentPosition);
                                // A module already on the device opens at currentPosition;
                                // otherwise the download dialog is shown for that lesson's module.
                                if (SDKClient.getService(SdkApi.class).isModuleDownloaded(activity, activity.bookId, lesson.getModuleName())) {
                                    // 已下载
                                    activity.openVideo(activity.currentPosition);
                                } else {
                                    String moduleName = lesson.getModuleName();
                                    activity.showDownloadDialog(moduleName, activity.currentPosition);
                                }
                                break;
                        }
                    } else {
                        // When not paid, the WAITEAUTH state gets a wait-for-sync message asking
                        // the user to get in touch if it persists after 30 minutes, and any other
                        // state gets the buy dialog.
                        if (SDKClient.getService(SdkApi.class).getPayState(activity, activity.bookId) == PayState.WAITEAUTH) {
                            activity.showMessage("请等待书本购买信息同步，若30分钟后还出现该信息，请联系我们。");
                        } else {
                            activity.showBuyDialog();
                        }
                    }
                }
                break;
            default:
                activity.loadingDialog.dismiss();
                // For codes other than 8006, msg must be non-null because toString is called on
                // it.
                activity.showMessage(msg.toString());
                break;
        }
    }

    @Override
    public void onUseModuleString(HashMap<String, String> moduleStateList, String moduleData) {

    }
}
