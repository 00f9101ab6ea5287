/*
 * Chat screen that hosts a ChatFragment in R.id.container and adds it only once the helpdesk login
 * has succeeded. If the helper is already logged in, the fragment is added at once; otherwise a
 * progress dialog covers the login, and an error dialog appears if it fails. The menu, the back
 * key, robot replies and order events received through the EventBus subscriber are all forwarded
 * to that fragment. A static field exposes the live instance, and a new intent for a different
 * userId replaces the page instead of reusing it.
 */
package com.easemob.easeui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.easemob.easeui.KefuHelper;
import com.easemob.easeui.R;
import com.easemob.easeui.event.EaseCmd;
import com.easemob.easeui.interfaces.LoginListener;
import com.google.gson.Gson;
import com.jalrorix.commonlib.event.CsMessageEvent;
import com.jalrorix.commonlib.model.AppType;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天页面
 *
 */
public class ChatActivity extends EaseBaseActivity {

    private static final String TAG = "ChatActivity";

    /**
     * Set in onCreate and cleared in onDestroy only when it still points to this instance, so
     * destroying an older page never clears a newer one.
     */
    public static ChatActivity activityInstance;
    private ChatFragment chatFragment;
    String toChatUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDarkStatusIcon(true);
        setContentView(R.layout.em_activity_chat);
        activityInstance = this;
        // After recreation the fragment manager restores the fragment already in the container.
        // Only when there is none is a new one built, with the intent extras as its arguments.
        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        Intent intent = getIntent();
        toChatUsername = intent.getStringExtra("userId");
        if (chatFragment == null) {
            chatFragment = new ChatFragment();
            //传入参数
            chatFragment.setArguments(intent.getExtras());
        }
        // the visitor signs in to the helpdesk (the user's id and IM password) before the chat starts
        if (KefuHelper.getInstance().isLoggedIn()) {
            showChat();
        } else {
            String userId = AppUtils.getUserId(this);
            showProgress("正在连接客服...");
            // The IM password is read from preferences under the same user id. Both callbacks hide
            // the progress dialog before showing the chat or the error.
            KefuHelper.getInstance().loginKefu(userId, PrefUtils.getImPassword(this, userId), new LoginListener() {
                @Override
                public void onSuccess() {
                    hideProgress();
                    showChat();
                }

                @Override
                public void onFail(Throwable e) {
                    hideProgress();
                    showErrorDialog("连接客服失败: " + e.getMessage(), true);
                }
            });
        }
        if (KefuHelper.getInstance().getAppType() == AppType.JALRORIX) {
            setTitle("示例应用客服");
        } else {
            setTitle("示例学堂客服");
        }
        // The menu button asks the fragment to send a transfer-to-agent message. chatFragment is
        // already non-null by this point.
        setMenu("人工客服", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatFragment.sendTransferToKefuMessage();
            }
        });

    }

    private void showChat() {
        // The isAdded guard stops a restored fragment from being added twice.
        // commitAllowingStateLoss lets a late login callback still add the fragment after state
        // has been saved.
        if (!chatFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it and not the one that started
        // the page.
        setIntent(intent);

        // 保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        //新的conversation和原来是一样的
        if (toChatUsername.equals(username))
            super.onNewIntent(intent);
        else {
            // A different userId closes this page and starts a fresh one with the new intent, so
            // only one chat page is open at a time.
            finish();
            startActivity(intent);
        }

    }

    /**
     * 接收到客服订单消息
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCsMessage(CsMessageEvent event) {
        // Only the "cs_message" command is handled; any other name or an empty name is ignored.
        // The message is parsed as JSON into EaseCmd. A null result, which Gson gives for null or
        // empty input, or a missing kefu_message shows a toast instead of sending.
        String cmdName = event.cmdName;
        String message = event.message;
        if (!TextUtils.isEmpty(cmdName)) {
            switch (cmdName) {
                case EaseCmd.CMD_CS_MESSAGE:
                    Gson gson = new Gson();
                    EaseCmd easeCmd = gson.fromJson(message, EaseCmd.class);
                    if (easeCmd == null || easeCmd.kefu_message == null) {
                        toast("获取订单信息失败!");
                    } else {
                        chatFragment.sendPictureTxtMessage(easeCmd.kefu_message);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed entirely to the fragment and super is not called, so the fragment decides
        // whether the page closes.
        chatFragment.onBackPressed();
    }

    public void sendRobotMessage(String content, String menuId) {
        chatFragment.sendRobotMessage(content, menuId);
    }

    /**
     * Runs the base class handling first, then has the fragment send the transfer message.
     */
    @Override
    public void sendTransferToKefuMessage() {
        super.sendTransferToKefuMessage();
        chatFragment.sendTransferToKefuMessage();
    }
}
