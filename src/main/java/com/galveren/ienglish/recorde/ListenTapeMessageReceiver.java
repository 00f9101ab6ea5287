/*
 * Reacts to the system-message broadcast by clearing pending handler work, stopping playback and
 * showing a non-cancelable alert whose text depends on the integer code extra; the OK button hands
 * that code to LoginConflictClickListener.
 */
package com.galveren.ienglish.recorde;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galveren.flippedjxb.dialog.AlertDialog;

class ListenTapeMessageReceiver extends BroadcastReceiver {

	final ListenTapeActivity activity;

	ListenTapeMessageReceiver(ListenTapeActivity ta) {
		activity = ta;
	}

	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (intentAction.equals("com.galveren.flippedjxb.SYSTEM_MESSAGE")) {
			if (activity.isFinishing()) {
				return;
			}

			// A missing extra counts as 8002, and any code other than 9001, 8001 or 8002 leaves
			// msg empty, so nothing happens.
			int code = intent.getIntExtra("code", 8002);
			String msg = "";
			// Any open dialog is dismissed before its reference is replaced below.
			if (activity.alertDialog != null) {
				if (activity.alertDialog.isShowing()) {
					activity.alertDialog.dismiss();
				}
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
			if (!TextUtils.isEmpty(msg)) {
				if (activity.handler != null) {
					// Queued handler messages are dropped first, so pending ticks cannot touch the
					// player after it stops.
					activity.handler.removeCallbacksAndMessages(null);
				}
				activity.stopPlayback();
				activity.resetPlayState();
				activity.alertDialog = new AlertDialog(activity).builder().setMsg(msg)
						.setCancelable(false)
						.setPositiveButton("确定" , new LoginConflictClickListener(this, code));
				activity.alertDialog.show();
			}
		}
	}
}
