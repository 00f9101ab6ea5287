/*
 * Runs one end-to-end IM flow against a local ApiServer. First, ImLoginPresenter logs in user
 * nmb_42, and the test checks the stored signature, its expiry and the friend list. Then a
 * ChatActivity with nmb_7 sends a text, and the test checks the message list, the conversation
 * summary and the cleared input. Each asynchronous step is awaited by pumping the Robolectric main
 * looper.
 */
package com.tencent.qcloud.timchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ServerConfig;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.greendao.CurrentUserProfile;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.presentation.presenter.ImLoginPresenter;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.presentation.viewfeatures.LoginView;
import com.tencent.qcloud.timchat.timevent.ImLoginStatusEvent;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.utils.GreenDaoHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;

/** IM: log in with the signature the API server gives, then send a text in a chat and find it in the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {
    /**
     * Shared by every test in the class. It is started once before them and stopped once after
     * them.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        // The server's base URL is published as a system property before any test runs.
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, so it waits
     * about 5 s at most. It does not fail on timeout, so the assertions after each call catch a
     * condition that never held. A final idle runs either way.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginThenSentTextIsTheConversationsLastMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback hand its event back, since a local
        // captured by it cannot be reassigned.
        final ImLoginStatusEvent[] result = new ImLoginStatusEvent[1];
        new ImLoginPresenter().login(app, "nmb_42", new LoginView() {
            @Override
            public void onLoginComplete(ImLoginStatusEvent event) {
                result[0] = event;
            }
        });
        waitFor(() -> result[0] != null);
        assertNotNull(result[0]);
        assertEquals(200, result[0].statusCode);
        assertEquals("nmb_42", TIMManager.getInstance().getLoginUser());
        // Exactly one friend is expected after login.
        assertEquals(1, ImPresenter.getInstance().getAllFriends().size());
        CurrentUserProfile signed = GreenDaoHelper.getInstance().getCurrentUserProfile("nmb_42");
        assertTrue(signed.getUsersign().length() > 20);
        // The expiry must lie more than 100 days ahead. The L suffix is needed because 86400000 ×
        // 100 = 8.64e9 overflows an int.
        assertTrue(AppUtils.parseTime(signed.getExpire()) > System.currentTimeMillis() + 86400000L * 100);

        Intent intent = new Intent(app, ChatActivity.class)
                .putExtra("identify", "nmb_7").putExtra("type", TIMConversationType.C2C);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity chat = controller.get();
        ((EditText) chat.findViewById(R.id.editText)).setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        // Sending completes asynchronously, so the test waits until the conversation with nmb_7
        // exists.
        waitFor(() -> ImPresenter.getInstance().getConversationById("nmb_7") != null);

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.list);
        // The chat list holds just the one sent message.
        assertEquals(1, list.getAdapter().getItemCount());
        Conversation conversation = ImPresenter.getInstance().getConversationById("nmb_7");
        assertNotNull(conversation);
        assertEquals("你好", conversation.getLastMessageSummary());
        // Sending clears the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.editText)).getText().toString());
        controller.pause().stop().destroy();
    }
}
