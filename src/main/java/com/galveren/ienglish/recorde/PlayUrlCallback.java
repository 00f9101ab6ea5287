/*
 * Handles the reply to a play-URL request for one list position: it reads "url", then plays it at
 * once, asks before playing, or reports a problem.
 */
package com.galveren.ienglish.recorde;

import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;
import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.flippedjxb.utils.NetUtils;
import com.galveren.ienglish.recorde.timing.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 播放回调
class PlayUrlCallback extends RequestCallBack<String> {

	final ListenTapeActivity activity;

	final int position;

	PlayUrlCallback(ListenTapeActivity ta, int pos) {
		activity = ta;
		position = pos;
	}

	public void onSuccess(ResponseInfo<String> t) {
		try {
			JSONObject json = new JSONObject(t.result);
			String url = json.getString("url");
			// Network type 2 without allowMobileData shows a non-cancelable prompt;
			// ContinuePlayListener plays the url, and CancelPlayListener receives this callback.
			if (NetUtils.getNetWorkType(activity) == 2
					&& !ListenTapeActivity.allowMobileData) {
				activity.alertDialog = new AlertDialog(activity)
						.builder()
						.setMsg("当前正在使用流量播放，是否继续学习？")
						.setCancelable(false)
						.setPositiveButton(
								"继续" ,
								new ContinuePlayListener(this, url)).setNegativeButton(
								"取消" ,
								new CancelPlayListener(this));
				activity.alertDialog.show();
			} else {
				// Type 0 shows the timeout string instead of starting playback.
				if (NetUtils.getNetWorkType(activity) == 0) {
					activity.showMessage(activity.getResources().getString(R.string.timeout));
				} else {
					activity.setPlayUrl(url);
					activity.startTrack(position);
				}
			}
		} catch (JSONException je) {
			LogUtil.log(String.valueOf(je.getMessage()));
			activity.showMessage("获取播放地址失败，请稍后重试");
		}
	}

	public void onFailure(HttpException error, String msg) {
		// A failed request is only logged, with its message and exception code.
		LogUtil.log(msg + "===" + error.getExceptionCode());
	}
}
