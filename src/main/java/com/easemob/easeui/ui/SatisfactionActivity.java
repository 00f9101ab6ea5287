/*
 * Rating screen that turns the chosen stars and an optional comment into a hidden text message
 * carrying a "weichat" attribute with ctrlType "enquiry". When the rating is self-initiated, fresh
 * ctrlArgs are built and sent to the given user. Otherwise the ctrlArgs of the stored invitation
 * message (msgId) are reused, the reply goes to that message's sender, and the invitation is
 * removed. The send callback hides progress and closes the page, setting RESULT_OK only on
 * success. Tapping outside the focused text box hides the keyboard.
 */
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.easemob.easeui.R;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.helpdesk.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价界面
 * 
 * 
 */
public class SatisfactionActivity extends EaseBaseActivity {

	private final static String TAG="SatisfactionActivity";
	/**
	 * Id of the stored invitation message whose weichat data is reused when the rating is not
	 * self-initiated.
	 */
	private String msgId = "";
	private RatingBar ratingBar = null;
	private Button btnSubmit = null;
	private EditText etContent = null;
	private boolean isInitiative = false;
	private String toChatUsername = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_satisfaction);
		setTitle("评价");
		msgId = getIntent().getStringExtra("msgId");
		// A missing extra counts as a self-initiated rating.
		isInitiative = getIntent().getBooleanExtra("isInitiative", true);
		toChatUsername = getIntent().getStringExtra("toChatUsername");
		initView();
	}

	private void initView() {
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		btnSubmit = (Button) findViewById(R.id.submit);
		etContent = (EditText) findViewById(R.id.edittext);

		MyClickListener listener = new MyClickListener();
		btnSubmit.setOnClickListener(listener);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Any attempt to drop below one star is reset to one, so the rating sent is never
				// below 1.
				if (rating < 1) {
					ratingBar.setRating(1f);
				}
			}
		});
	}

	/**
	 *
	 * @param isInitiative 评价是否主动发起
	 * @param toChatUserName 会话对象名称
	 */
	private void sendSatifactionMessage(boolean isInitiative,String toChatUserName) {
		// The float rating is truncated, so 3.5 stars is sent as "3".
		String summary = String.valueOf((int) ratingBar.getRating());
		String detail = etContent.getText().toString();
		String inviteId = "";
		String serviceSessionId = "";
		Message msg  = Message.createSendMessage(Message.Type.TXT);

		// Marks the rating message as hidden.
		msg.setAttribute("hide_message",true);
		Log.i(TAG, "sendSatifactionMessage: ");
		try {

			Message textMessage=null;

			// Self-initiated: inviteId and serviceSessionId stay empty, because there is no
			// invitation to copy them from.
			if(isInitiative){
				JSONObject weichat = new JSONObject();
				JSONObject ctrlArgs = new JSONObject();
				ctrlArgs.put("inviteId", inviteId);
				ctrlArgs.put("serviceSessionId", serviceSessionId);
				ctrlArgs.put("summary", summary);
				ctrlArgs.put("detail", detail);
				weichat.put("ctrlArgs", ctrlArgs);
				weichat.put("ctrlType", "enquiry");

				msg.setAttribute("weichat", weichat);
				msg.setTo(toChatUserName);
				msg.addBody(new EMTextMessageBody(""));
			}else{
				// Invitation reply: the stored message's weichat object is edited in place, adding
				// summary, detail and ctrlType, then attached to the new message.
				textMessage = ChatClient.getInstance().chatManager().getMessage(msgId);
				//获取weichat属性
				JSONObject jsonObjectAttribute = null;
				jsonObjectAttribute = textMessage.getJSONObjectAttribute("weichat");
				JSONObject jsonObject = jsonObjectAttribute.getJSONObject("ctrlArgs");
				jsonObject.put("summary", summary);
				jsonObject.put("detail",detail);

				jsonObjectAttribute.put("ctrlType","enquiry");

				msg.setAttribute("weichat",jsonObjectAttribute);
				msg.setTo(textMessage.getFrom());
				msg.addBody(new EMTextMessageBody(""));
			}

			// The local msgId shadows the field and is filled from the invitation message. It is
			// only used to remove that message.
			String toChatName = "";
			String msgId= "";
			if(!isInitiative){
				toChatName = textMessage.getFrom();
				msgId = textMessage.getMsgId();
			}else{
				toChatName = toChatUserName;
			}
			showProgress(getResources().getString(R.string.tip_wating));

			ChatClient.getInstance().chatManager().sendMessage(msg);
			if(!isInitiative){
				// After sending, the answered invitation is removed from the local conversation.
				ChatClient.getInstance().chatManager().getConversation(toChatName).removeMessage(msgId);
			}
			// Callbacks are posted to the UI thread, and skipped once the activity is finishing.
			// On error the page closes without setResult, so the caller gets the default canceled
			// result.
			msg.setMessageStatusCallback(new Callback() {
				@Override
				public void onSuccess() {
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							toast("评价成功");
							setResult(RESULT_OK);
							finish();
						}
					});
				}

				@Override
				public void onError(int code, String error) {
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							toast(getString(R.string.tip_request_fail));
							finish();
						}
					});
				}

				@Override
				public void onProgress(int i, String s) {
				    Log.i(TAG, "onProgress: " + i + s);
                }
            });

			// The rating message just sent is also removed from the local conversation, so it
			// never shows in the chat.
			ChatClient.getInstance().chatManager().getConversation(toChatName).removeMessage(msg.getMsgId());



		} catch (JSONException | HyphenateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Submit-button handler that sends with the intent's initiative flag and target user.
	 */
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			sendSatifactionMessage(isInitiative,toChatUsername);
		}
	}






    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN checks whether to hide the keyboard, and the event is still dispatched
		// normally afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window first and fall back to onTouchEvent when no view consumes
		// them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

    /**
     * True only when the focused view is an EditText and the touch is outside its window bounds.
     * Example: a box at left 40, top 300, 600 wide and 100 tall keeps the keyboard for a touch at
     * (50, 350). A touch at y = 400 counts as outside, because the comparisons are strict.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};

			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
