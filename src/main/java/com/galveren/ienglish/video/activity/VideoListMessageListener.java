/*
 * Turns a system message broadcast into a blocking alert over the video list, with the text chosen
 * by its code.
 */
package com.galveren.ienglish.video.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.ienglish.video.R;

/** Shows the SDK's system messages (signed in elsewhere, server busy, app lost) over the video list. */
class VideoListMessageListener extends BroadcastReceiver {
    final VideoListActivity activity;

    VideoListMessageListener(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores other actions and a finishing activity, on which no dialog should open.
        if (!"com.galveren.flippedjxb.SYSTEM_MESSAGE".equals(intent.getAction()) || activity.isFinishing()) {
            return;
        }
        // A missing code counts as 8002, the server-busy case. Codes other than 8001, 8002 and
        // 9001 leave msg empty and show nothing.
        int code = intent.getIntExtra("code", 8002);
        String msg = "";
        switch (code) {
            case 8001:
                msg = "你的账号已在别的设备登录，如不是你本人操作，请更改密码！";
                break;
            case 8002:
                msg = "服务器繁忙，请返回重试";
                break;
            case 9001:
                msg = activity.getResources().getString(R.string.app_lost);
                break;
        }
        if (!TextUtils.isEmpty(msg)) {
            // Closes any open dialog first, then replaces the activity's alertDialog so later
            // dismissDialog calls reach this one. The button gets the code to act on.
            activity.dismissDialog(false);
            activity.alertDialog = new AlertDialog(activity).builder().setMsg(msg).setCancelable(false)
                    .setPositiveButton("确定", new ActionClickListener(this, code));
            activity.alertDialog.show();
        }
    }
}
