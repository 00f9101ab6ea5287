/*
 * Shows a progress indicator, logs the current user into the IM service, and then moves on. If the
 * launching intent asked for a chat, it opens that chat; otherwise it opens the home screen's IM
 * view. Callers put the NEED_TO_CHAT, CONVERSATION_ID and CONVERSATION_TYPE extras on the intent,
 * onCreate reads them once, and the login callback uses them after success. Status 200 navigates
 * and finishes, 6208 starts the login again, and any other status shows a dialog whose button
 * exits the app.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalrorix.commonlib.activity.BaseActivity2;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.AppUtils;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.presentation.presenter.ImLoginPresenter;
import com.tencent.qcloud.timchat.presentation.viewfeatures.LoginView;
import com.tencent.qcloud.timchat.timevent.ImLoginStatusEvent;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.TimUtils;

/**
 * 初始化IM的界面
 */
public class LoginImActivity extends BaseActivity2 {

    /**
     * Intent extra keys. The CONVERSATION_TYPE extra must hold a serializable TIMConversationType,
     * because onCreate casts it to that type.
     */
    public final static String NEED_TO_CHAT = "need_to_chat";
    public final static String CONVERSATION_ID = "conversation_id";
    public final static String CONVERSATION_TYPE = "conversation_type";

    public final static int TOHOME = 0;
    public final static int C2C = 1;
    public final static int GROUP = 2;
    private boolean needToChat;
    private String conversationId;
    private TIMConversationType conversationType;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        needToChat = intent.getBooleanExtra(NEED_TO_CHAT,false);
        conversationId = intent.getStringExtra(CONVERSATION_ID);
        conversationType = (TIMConversationType) intent.getSerializableExtra(CONVERSATION_TYPE);

        setTitle("获取好友信息");
        IMHelper.getInstance().setForceOffline(false);
        showProgress("正在初始化聊天功能...");
        loginIm();
    }

    private void loginIm(){
        ImLoginPresenter imLoginPresenter = new ImLoginPresenter();
        // Each call builds a new presenter. The anonymous LoginView receives the login result, and
        // its branches below choose where to go next.
        imLoginPresenter.login(this, TimUtils.getImUser(this), new LoginView() {
            @Override
            public void onLoginComplete(ImLoginStatusEvent event) {
                if (event.statusCode == 200 ){
                    hideProgress();
                    if (needToChat){
                        // conversationId and conversationType come straight from the intent and
                        // are null if the caller set NEED_TO_CHAT without them.
                        ChatActivity.navToChat(LoginImActivity.this,conversationId,conversationType);
                    }else {
                        HomeActivity.openIm(LoginImActivity.this);
                    }

                    // Finishing takes this loading screen off the back stack, so Back from the
                    // chat or home screen does not return here.
                    finish();
                }else if (event.statusCode == 6208){
                    // Retries by calling loginIm again, which builds a fresh presenter. The
                    // progress indicator stays up during the retry.
                    loginIm();
                }else {
                    hideProgress();
                    if (AppUtils.isDebug(LoginImActivity.this)) {
                        // Only debug builds toast the raw status code joined with the status text.
                        // Other builds show just the dialog.
                        String msg = event.statusCode + event.status ;
                        toast(msg);
                    }
                    showDialog("提示", "初始化失败,请退出重试", "确定",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    IntentUtil.exitApp();
                                    finish();
                                }
                            });
                    hideProgress();
                }
            }
        });
    }
}
