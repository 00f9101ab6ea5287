package com.easemob.easeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.interfaces.LoginListener;
import com.easemob.easeui.ui.ChatActivity;
import com.easemob.easeui.ui.SatisfactionActivity;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.valletix.jalrorix.ui.ConnectKefuActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Customer service: opened as ConnectKefuActivity opens it, a text sent and stored, then the service rated. */
@RunWith(RobolectricTestRunner.class)
public class KefuChatTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Message findText(List<Message> messages, String text) {
        for (Message m : messages) {
            if (m.getBody() instanceof EMTextMessageBody && text.equals(((EMTextMessageBody) m.getBody()).getMessage())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void openedFromConnectKefuSendsTextAndRating() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(EaseUI.getInstance().isSdkInited());
        final boolean[] loggedIn = new boolean[1];
        KefuHelper.getInstance().loginKefu("visitor_1", "secret", new LoginListener() {
            @Override
            public void onSuccess() {
                loggedIn[0] = true;
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
        waitFor(() -> loggedIn[0]);
        assertTrue(KefuHelper.getInstance().isLoggedIn());

        Activity connect = Robolectric.buildActivity(ConnectKefuActivity.class,
                new Intent(app, ConnectKefuActivity.class)).setup().get();
        Intent chatIntent = shadowOf(connect).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        waitFor(() -> false);

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("我的书打不开");
        chat.findViewById(R.id.btn_send).performClick();
        String agent = app.getString(R.string.bases_kefu_im_number);
        waitFor(() -> false);
        Message sent = findText(ChatClient.getInstance().chatManager().getConversation(agent).getAllMessages(), "我的书打不开");
        assertNotNull(sent);
        assertEquals(Message.Status.SUCCESS, sent.status());
        JSONObject weichat = sent.getJSONObjectAttribute("weichat");
        assertEquals("user", weichat.getString("queueName"));
        assertEquals("visitor_1", weichat.getJSONObject("visitor").getString("userNickname"));

        chat.findViewById(R.id.btn_more).performClick();
        ViewGroup menu = chat.findViewById(R.id.extend_menu);
        View satisfaction = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (app.getString(R.string.attach_satisfaction).equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                satisfaction = menu.getChildAt(i);
            }
        }
        satisfaction.performClick();
        Intent rateIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        SatisfactionActivity rate = Robolectric.buildActivity(SatisfactionActivity.class, rateIntent).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(4f);
        ((EditText) rate.findViewById(R.id.edittext)).setText("很耐心");
        rate.findViewById(R.id.submit).performClick();
        assertTrue(rate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());

        // On the desk's side: the agent signs in and gets the visitor's messages.
        final List<Message> desk = new ArrayList<>();
        ChatClient.getInstance().chatManager().addMessageListener(new ChatManager.MessageListener() {
            @Override
            public void onMessage(List<Message> messages) {
                desk.addAll(messages);
            }

            @Override
            public void onCmdMessage(List<Message> messages) {
            }

            @Override
            public void onMessageSent() {
            }

            @Override
            public void onMessageStatusUpdate() {
            }
        });
        ChatClient.getInstance().login(agent, "desk", new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        waitFor(() -> !desk.isEmpty());
        assertNotNull(findText(desk, "我的书打不开"));
        JSONObject enquiry = null;
        for (Message m : desk) {
            JSONObject w = new JSONObject(m.getStringAttribute("weichat", "{}"));
            if ("enquiry".equals(w.optString("ctrlType"))) {
                enquiry = w.getJSONObject("ctrlArgs");
                assertEquals("visitor_1", m.getFrom());
            }
        }
        assertNotNull(enquiry);
        assertEquals("4", enquiry.getString("summary"));
        assertEquals("很耐心", enquiry.getString("detail"));
    }
}
