/*
 * Turns system-message broadcasts into a blocking alert on the video list page. For the system
 * message action, while the activity is not finishing, it dismisses any alert still showing and
 * maps the code to a message. It then shows a non-cancelable dialog whose OK button runs
 * LoginAlertClickListener with the same code. Codes other than 8001 (signed in elsewhere), 8002
 * (server busy) and 9001 leave the text empty, so no new dialog appears.
 */
package com.galveren.ienglish.speech.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.ienglish.speech.R;

class VideoListReceiver extends BroadcastReceiver {
    final VideoListActivity activity;

    VideoListReceiver(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galveren.flippedjxb.SYSTEM_MESSAGE")) {
            if (!activity.isFinishing()) {
                // A broadcast without a code extra is treated as 8002, the server-busy case.
                int code = intent.getIntExtra("code", 8002);
                String msgText = "";
                // The previous alert is closed before the field is reassigned, so an older dialog
                // is not left on screen behind the new one.
                if (activity.alertDialog != null) {
                    if(activity.alertDialog.isShowing()) {
                        activity.alertDialog.dismiss();
                    }
                }
                switch (code) {
                    case 8001: // 顶号
                        msgText = "你的账号已在别的设备登录，如不是你本人操作，请更改密码！";
                        break;
                    case 8002: // 服务器繁忙，请重试
                        msgText = "服务器繁忙，请返回重试";
                        break;
                    case 9001:
                        msgText = activity.getResources().getString(R.string.app_lost);
                        break;
                }
                if (!TextUtils.isEmpty(msgText)) {
                    activity.alertDialog = new AlertDialog(activity).builder().setMsg(msgText).setCancelable(false)
                            .setPositiveButton("确定", new LoginAlertClickListener(this, code));
                    activity.alertDialog.show();
                }
            }
        }
    }
}
