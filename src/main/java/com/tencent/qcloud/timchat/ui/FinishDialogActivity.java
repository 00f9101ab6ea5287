/*
 * Shows an alert with a caller-supplied message and, once the user confirms, closes itself and
 * then the chat screens. open passes the message as the ALERT_TITLE extra and onCreate reads it
 * back. The confirm button finishes this activity and posts a Runnable that, 200 ms later, calls
 * the finish helpers of ChooseConversationActivity, ChatActivity and HomeActivity.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalrorix.commonlib.dialog.DialogUtil;

/**
 * 弹出提示 确定后关闭相关页面
 */
public class FinishDialogActivity extends AppCompatActivity {

	public static void open(Context context, String alertTitle) {
		Intent intent = new Intent(context, FinishDialogActivity.class);
		intent.putExtra("ALERT_TITLE", alertTitle);
        context.startActivity(intent);
    }
	private String alertTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alertTitle = getIntent().getStringExtra("ALERT_TITLE");
		DialogUtil.showAlertDialog(this, "提示", alertTitle, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The Handler is created on the main thread, so the Runnable runs there after the
				// delay, once finish() on this activity has been requested.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ChooseConversationActivity.finishActivity(FinishDialogActivity.this);
						ChatActivity.finishIm(FinishDialogActivity.this);
						HomeActivity.finishIm(FinishDialogActivity.this);
					}
				}, 200);
			}
		}, null);

	}


}
