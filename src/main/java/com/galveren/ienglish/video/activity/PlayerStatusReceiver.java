/*
 * Broadcast receiver that turns SDK system messages into a blocking alert on the watch screen. For
 * the system-message action, while the activity is not finishing, it closes any alert already
 * showing and maps the code to a text. For known codes it then stops pending handler work, pauses
 * playback and shows a non-cancelable dialog whose button is handled by
 * SystemMessageClickListener.
 */
package com.galveren.ienglish.video.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.ienglish.video.R;

class PlayerStatusReceiver extends BroadcastReceiver {

    PlayerStatusReceiver(WatchVideoActivity activity) {
        this.activity = activity;
    }

    final WatchVideoActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.galveren.flippedjxb.SYSTEM_MESSAGE")) {
            if (!activity.isFinishing()) {
                // A missing code defaults to 8002, which gives the busy message.
                int code = intent.getIntExtra("code", 8002);
                String msg = "";
                if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
                    activity.alertDialog.dismiss();
                }
                switch (code) {
                    case 9001:
                        msg = activity.getResources().getString(R.string.app_lost);
                        break;
                    case 8001:
                        msg = "你的账号已在别的设备登录，如不是你本人操作，请更改密码！";
                        break;
                    case 8002:
                        msg = "服务器繁忙，请返回重试";
                        break;
                }

                // Codes other than 9001, 8001 and 8002 leave msg empty: the old alert is still
                // dismissed, but no new one appears.
                if (!TextUtils.isEmpty(msg)) {
                    if (activity.handler != null) {
                        // Passing null removes every queued message, which stops the progress loop
                        // that reposts message 1.
                        activity.handler.removeCallbacksAndMessages(null);
                    }

                    try {
                        activity.videoView.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    activity.alertDialog = new AlertDialog(activity).builder().setMsg(msg).setCancelable(false)
                            .setPositiveButton("确定", new SystemMessageClickListener(this, code));


                    activity.alertDialog.show();
                }
            }
        }
    }
}
