/*
 * Drives the customer-service chat end to end under Robolectric, against an ApiServer started once
 * for the class whose base URL reaches the app through a system property. openChat is the shared
 * entry point: it stores the user id, signs the TIM client in through ImLoginPresenter, opens
 * ConnectKefuActivity and builds the ChatActivity that it starts. Tests then play the desk, either
 * as a second ChatClient or as the main one signed in as the agent account, and check stored
 * conversations, visible views and dialogs. Background work only lands through waitFor, which
 * alternates idling the main looper with real sleeps.
 */
package com.easemob.easeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.ui.ChatActivity;
import com.easemob.easeui.ui.ChatFragment;
import com.easemob.easeui.ui.SatisfactionActivity;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;
import com.tencent.TIMManager;
import com.tencent.qcloud.timchat.presentation.presenter.ImLoginPresenter;
import com.valletix.jalrorix.ui.ConnectKefuActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/**
 * Customer service: the visitor signed in with the IM password as the chat opens (from ConnectKefuActivity),
 * a text sent and stored, the service rated; a sign-in of the account elsewhere ends the chat; the account's
 * messages come back at its next sign-in on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class KefuChatTest {
    /**
     * Shared by every test in the class; it is started in startServer and stopped in stopServer.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        // Set before any test builds an activity, so every request the app makes through
        // ServerConfig goes to this server for the whole class.
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Ignores every outcome; tests that pass it judge success by waiting on state, such as a shown
     * view or a collected message, instead.
     */
    private static final Callback NO_CALLBACK = new Callback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String error) {
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    };

    /**
     * Runs up to 500 rounds of idling the main looper and then sleeping 10 ms, so about 5 s at
     * most, and stops early once done is true. The final idle runs anything posted during the last
     * sleep. It never fails on timeout, so callers assert afterwards; with a supplier of false it
     * always runs all 500 rounds as a fixed pause.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first message with a text body equal to text, skipping non-text bodies, or null
     * when none matches.
     */
    private static Message findText(List<Message> messages, String text) {
        for (Message m : messages) {
            if (m.getBody() instanceof EMTextMessageBody && text.equals(((EMTextMessageBody) m.getBody()).getMessage())) {
                return m;
            }
        }
        return null;
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the string,
     * ignoring case, across the whole window.
     */
    private static boolean shows(Activity activity, String text) {
        ArrayList<View> shown = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
        return !shown.isEmpty();
    }

    private static ChatActivity openChat() throws Exception {
        // User 42 is the id that the tests' "42" assertions expect.
        return openChat(42L);
    }

    /** The user signed in to the app and its IM (whose password the app server gives), then the chat opened. */
    private static ChatActivity openChat(long user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fails here if the application has not initialised the SDK, rather than with a null later
        // on.
        assertTrue(EaseUI.getInstance().isSdkInited());
        // The id is stored before ConnectKefuActivity runs; the last check expects ChatClient to
        // be signed in under its decimal form, so 42 becomes "42".
        PrefUtils.putLong(app, "user_id", user);
        // Signing out first means each call starts without a TIM session, whatever the previous
        // test left behind.
        TIMManager.getInstance().logout();
        // The array lets the lambda set a flag that the wait can read, because captured locals
        // must be effectively final.
        final boolean[] imSignedIn = new boolean[1];
        // The IM account is "nmb_" followed by the id, for example nmb_42.
        new ImLoginPresenter().login(app, "nmb_" + user, event -> imSignedIn[0] = true);
        waitFor(() -> imSignedIn[0]);

        Activity connect = Robolectric.buildActivity(ConnectKefuActivity.class,
                new Intent(app, ConnectKefuActivity.class)).setup().get();
        // Robolectric records the intent that ConnectKefuActivity starts without launching it, so
        // the chat is built by hand from that intent.
        Intent chatIntent = shadowOf(connect).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        // The send field exists only once the chat's views are inflated.
        waitFor(() -> chat.findViewById(R.id.et_sendmessage) != null);
        assertEquals(String.valueOf(user), ChatClient.getInstance().getCurrentUserName());
        return chat;
    }

    @Test
    public void openedFromConnectKefuSendsTextAndRating() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatActivity chat = openChat();

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("我的书打不开");
        chat.findViewById(R.id.btn_send).performClick();
        // The agent account name is also the conversation id under which the sent message is
        // stored.
        String agent = app.getString(R.string.bases_kefu_im_number);
        // Sending finishes in the background and reports to no callback here, so the test pauses
        // for the full wait.
        waitFor(() -> false);
        Message sent = findText(ChatClient.getInstance().chatManager().getConversation(agent).getAllMessages(), "我的书打不开");
        assertNotNull(sent);
        // SUCCESS shows that the message went out, not just that it was stored locally.
        assertEquals(Message.Status.SUCCESS, sent.status());
        // The outgoing message carries a weichat attribute naming the "user" queue and a visitor
        // nickname equal to the user id.
        JSONObject weichat = sent.getJSONObjectAttribute("weichat");
        assertEquals("user", weichat.getString("queueName"));
        assertEquals("42", weichat.getJSONObject("visitor").getString("userNickname"));

        chat.findViewById(R.id.btn_more).performClick();
        ViewGroup menu = chat.findViewById(R.id.extend_menu);
        View satisfaction = null;
        // The satisfaction entry has no id and is found by its label; if no label matches,
        // satisfaction stays null and the click below fails the test.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (app.getString(R.string.attach_satisfaction).equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                satisfaction = menu.getChildAt(i);
            }
        }
        satisfaction.performClick();
        // The chat starts the rating screen for a result; that intent is used to build the screen.
        Intent rateIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        SatisfactionActivity rate = Robolectric.buildActivity(SatisfactionActivity.class, rateIntent).setup().get();
        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(4f);
        ((EditText) rate.findViewById(R.id.edittext)).setText("很耐心");
        // Submits a 4-star rating with a comment; the screen must finish with RESULT_OK.
        rate.findViewById(R.id.submit).performClick();
        waitFor(rate::isFinishing);
        assertTrue(rate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());

        // On the desk's side: the agent signs in and gets the visitor's messages.
        final List<Message> desk = new ArrayList<>();
        // Registered before the agent signs in, so no message delivered at sign-in is missed.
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
        // The same client now signs in as the agent with password "desk", so the visitor's
        // messages arrive as incoming ones.
        ChatClient.getInstance().login(agent, "desk", NO_CALLBACK);
        waitFor(() -> !desk.isEmpty());
        assertNotNull(findText(desk, "我的书打不开"));
        JSONObject enquiry = null;
        for (Message m : desk) {
            // Messages without the attribute default to "{}", so optString returns an empty string
            // and they are skipped.
            JSONObject w = new JSONObject(m.getStringAttribute("weichat", "{}"));
            if ("enquiry".equals(w.optString("ctrlType"))) {
                enquiry = w.getJSONObject("ctrlArgs");
                assertEquals("42", m.getFrom());
            }
        }
        assertNotNull(enquiry);
        // The rating bar's 4f arrives as the string "4" in summary, and the comment arrives in
        // detail.
        assertEquals("4", enquiry.getString("summary"));
        assertEquals("很耐心", enquiry.getString("detail"));
    }

    /** A rating that cannot go out (the chat's connection lost meanwhile) says so, hides its wait and reports no rating. */
    @Test
    public void ratingThatFailsToSendIsNotReportedDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signed out, so the rating cannot be sent; the intent is built directly with the extras
        // the chat would pass.
        ChatClient.getInstance().logout(true, NO_CALLBACK);
        Intent rateIntent = new Intent(app, SatisfactionActivity.class).putExtra("isInitiative", true)
                .putExtra("toChatUsername", app.getString(R.string.bases_kefu_im_number));
        SatisfactionActivity rate = Robolectric.buildActivity(SatisfactionActivity.class, rateIntent).setup().get();
        rate.findViewById(R.id.submit).performClick();
        waitFor(() -> false);
        // The failure must show the request-failed toast, leave the result unset and clear the
        // loading dialog.
        assertEquals(app.getString(R.string.tip_request_fail), ShadowToast.getTextOfLatestToast());
        assertNotEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
        assertNull(rate.getLoadingDialog());
    }

    @Test
    public void agentsReplyReachesTheOpenChat() throws Exception {
        ChatActivity chat = openChat();
        String agent = RuntimeEnvironment.getApplication().getString(R.string.bases_kefu_im_number);
        // the agent, signed in on the desk's own client, answers the visitor while the visitor is signed in
        ChatClient desk = new ChatClient();
        desk.login(agent, "desk", NO_CALLBACK);
        // The sign-in callback is ignored, so one idle lets the sign-in land before sending.
        shadowOf(Looper.getMainLooper()).idle();
        desk.chatManager().sendMessage(Message.createTxtSendMessage("请先更新到最新版本", "42"));
        ArrayList<View> shown = new ArrayList<>();
        // The list only grows, so the first match found keeps the wait satisfied.
        waitFor(() -> {
            chat.getWindow().getDecorView().findViewsWithText(shown, "请先更新到最新版本", View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
        assertFalse(shown.isEmpty());
        // The reply is stored in the agent's conversation with the agent as its sender.
        assertEquals(agent, findText(ChatClient.getInstance().chatManager().getConversation(agent).getAllMessages(),
                "请先更新到最新版本").getFrom());
        // Signing the desk out keeps it from receiving messages in later tests.
        desk.logout(true, NO_CALLBACK);
    }

    @Test
    public void historyComesBackAtTheNextSignInOfItsAccountOnly() throws Exception {
        // Starts signed out so the history comes only from the sign-in that openChat makes.
        ChatClient.getInstance().logout(true, NO_CALLBACK);
        ChatActivity chat = openChat(42L);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("课本的音频在哪里下载");
        chat.findViewById(R.id.btn_send).performClick();
        ChatClient desk = new ChatClient();
        desk.login(RuntimeEnvironment.getApplication().getString(R.string.bases_kefu_im_number), "desk", NO_CALLBACK);
        shadowOf(Looper.getMainLooper()).idle();
        desk.chatManager().sendMessage(Message.createTxtSendMessage("在书架里点开课本即可下载", "42"));
        waitFor(() -> shows(chat, "在书架里点开课本即可下载"));
        // Both clients sign out and the chat closes, so the next open is a fresh sign-in.
        desk.logout(true, NO_CALLBACK);
        ChatClient.getInstance().logout(true, NO_CALLBACK);
        chat.finish();

        ChatActivity again = openChat(42L);
        // After signing in again as 42, both the visitor's question and the agent's reply show.
        waitFor(() -> shows(again, "在书架里点开课本即可下载"));
        assertTrue(shows(again, "课本的音频在哪里下载"));
        assertTrue(shows(again, "在书架里点开课本即可下载"));
        ChatClient.getInstance().logout(true, NO_CALLBACK);
        again.finish();

        // User 43 gets a fixed pause, then neither text may show.
        ChatActivity other = openChat(43L);
        waitFor(() -> false);
        assertFalse(shows(other, "课本的音频在哪里下载"));
        assertFalse(shows(other, "在书架里点开课本即可下载"));
    }

    /** A chat page that the system builds again (the phone turned) shows its one chat. */
    @Test
    public void chatBuiltAgainShowsOneChat() throws Exception {
        // The page is built again from openChat's intent, then recreated as after a rotation; a
        // fragment added again on top of the restored one would make the count 2.
        ActivityController<ChatActivity> page = Robolectric.buildActivity(ChatActivity.class, openChat().getIntent()).setup();
        page.recreate();
        int chats = 0;
        for (Fragment shown : page.get().getSupportFragmentManager().getFragments()) {
            if (shown instanceof ChatFragment) chats++;
        }
        assertEquals(1, chats);
    }

    @Test
    public void signInElsewhereDisconnectsTheChat() throws Exception {
        openChat();
        // Another client signs in as 42 with a different password, standing for a second device.
        new ChatClient().login("42", "other device", NO_CALLBACK);
        waitFor(() -> false);
        // The helper must report itself signed out and show the interruption dialog with this
        // exact message.
        assertFalse(KefuHelper.getInstance().isLoggedIn());
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("客服连接被中断,您是否正在其他设备上与客服联系?",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
