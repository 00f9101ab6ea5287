/*
 * Each test signs in, builds HomeActivity and then changes the IM side: a second session for the
 * same user, a signature that runs out, or a message that arrives while the home screen is
 * stopped. alert waits for the screen HomeActivity starts, checks that it is FinishDialogActivity
 * with no user signed in, and hands back its Intent so the test can read the title. The last test
 * follows the notification's own Intent into ChatActivity.
 */
package com.tencent.qcloud.timchat.ui;

import static com.tencent.qcloud.timchat.ImTests.login;
import static com.tencent.qcloud.timchat.ImTests.phone;
import static com.tencent.qcloud.timchat.ImTests.send;
import static com.tencent.qcloud.timchat.ImTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMTextElem;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.presentation.event.LoginEvent;
import com.tencent.qcloud.timchat.utils.GreenDaoHelper;
import com.tencent.qcloud.timchat.utils.IMHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The IM session's status events, raised by the IM server: signed in on another phone, the user
 * signature expired (the screen in front tells why and the IM closes), and a message pushed while the
 * app is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class ImStatusTest {

    private static Intent alert(HomeActivity home) throws InterruptedException {
        Intent[] started = new Intent[1];
        // Polls until HomeActivity has started something, keeping the Intent from the poll on
        // which it appears.
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(FinishDialogActivity.class.getName(), started[0].getComponent().getClassName());
        // An empty login user shows the session was closed by the time the alert came.
        assertEquals("", TIMManager.getInstance().getLoginUser());
        return started[0];
    }

    @Test
    public void signInOnAnotherPhoneForcesThisOneOffline() throws Exception {
        login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A second session for nmb_42, the user signed in here, is what sends this one offline.
        phone("nmb_42");
        assertEquals("已在另外一台设备开启聊天，请确认是否本人操作", alert(home).getStringExtra("ALERT_TITLE"));
        assertTrue(IMHelper.getInstance().isForceOffline());
    }

    @Test
    public void expiredSignatureEndsTheSessionAndDropsTheStoredOne() throws Exception {
        // the app server signs the expiry into the signature: this one ends in a minute
        login("c2lnbmVk." + (System.currentTimeMillis() / 1000 + 60));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // idleFor moves the main looper's clock on 61 s and runs what falls due, one second past
        // the expiry signed into the login above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("聊天功能出现问题,请退出重新进入", alert(home).getStringExtra("ALERT_TITLE"));
        // The stored profile of nmb_42 is gone along with the session.
        assertNull(GreenDaoHelper.getInstance().getCurrentUserProfile("nmb_42"));
    }

    @Test
    public void messageInTheBackgroundIsPushedAndOpensItsChat() throws Exception {
        login();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // pause and stop put the home screen in the background before the message arrives.
        home.pause().stop();
        TIMTextElem text = new TIMTextElem();
        text.setText("明天一起上学吧");
        // A one-to-one message from nmb_7 to nmb_42; the last argument is the text the
        // notification is then expected to show.
        send(phone("nmb_7"), TIMConversationType.C2C, "nmb_42", text, "王小红: 明天一起上学吧");
        waitFor(() -> false);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by LoginEvent.OFFLINE_PUSH_ID, the id it is expected
        // under.
        Notification push = shadowOf(manager).getNotification(LoginEvent.OFFLINE_PUSH_ID);
        assertEquals("王小红: 明天一起上学吧", shadowOf(push).getContentText().toString());
        // getSavedIntent gives the Intent the PendingIntent wraps, so building ChatActivity from
        // it stands for a tap on the notification.
        Intent open = shadowOf(push.contentIntent).getSavedIntent();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        RecyclerView list = chat.findViewById(R.id.list);
        waitFor(() -> false);
        // One row: the chat that opens holds just the pushed message.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(TIMConversationType.C2C, open.getSerializableExtra("type"));
    }
}
