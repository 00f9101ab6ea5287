/*
 * Listens for the system-message broadcast. For codes 8001, 8002 and 9001 it halts the role-talk
 * screen and shows a non-cancelable dialog whose confirm button goes to
 * RoleTalkDialogConfirmListener. Other actions are ignored, and nothing happens once the activity
 * is finishing.
 */
package com.galveren.ienglish.speech.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.ienglish.speech.R;

class RoleTalkMessageReceiver extends BroadcastReceiver {
    final RoleTalkActivity activity;

    RoleTalkMessageReceiver(RoleTalkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 系统消息
        if (intent.getAction().equals("com.galveren.flippedjxb.SYSTEM_MESSAGE")) {
            if (activity.isFinishing()) {
                return;
            }
            String str_dialog = "";
            // A broadcast without a code is treated as 8002.
            int code = intent.getIntExtra("code", 8002);
            // Any open dialog is closed first, even for a code with no message, so an unknown code
            // only closes the current dialog.
            if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
                activity.alertDialog.dismiss();
            }
            switch (code) {
                // 系统繁忙
                case 8002:
                    str_dialog = "服务器繁忙，请返回重试";
                    break;
                // 登录互踢
                case 8001:
                    str_dialog = "你的账号已在别的设备登录，如不是你本人操作，请更改密码！";
                    break;
                case 9001:
                    str_dialog = activity.getResources().getString(R.string.app_lost);
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(str_dialog)) {
                try {
                    // Clearing all handler messages ends the 100 ms progress loops of
                    // RoleTalkProgressHandler, because those loops depend on re-posting
                    // themselves.
                    if (activity.handler != null)
                        activity.handler.removeCallbacksAndMessages(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.player.pause();
                // The evaluator is cancelled and destroyed only while it is evaluating.
                if (activity.evaluator.isEvaluating()) {
                    activity.evaluator.cancel();
                    activity.evaluator.destroy();
                }
                if (activity.scoreThread != null)
                    activity.scoreThread.interrupt();
                activity.alertDialog = new AlertDialog(activity).builder()
                        .setMsg(str_dialog)
                        .setCancelable(false)
                        .setPositiveButton("确定", new RoleTalkDialogConfirmListener(this));
                activity.alertDialog.show();
            }
        }
    }
}
