/*
 * Picks a chat background and a message bubble through the IM home menu, then checks that a new
 * chat uses both. The pick helper walks one menu entry to its picker screen, taps a row and
 * expects the picker to close. The chat then shows background 3, and a sent message uses bubble 2.
 */
package com.tencent.qcloud.timchat.ui;

import static com.tencent.qcloud.timchat.ImTests.login;
import static com.tencent.qcloud.timchat.ImTests.row;
import static com.tencent.qcloud.timchat.ImTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.TIMConversationType;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat look: background and bubble picked from the IM home menu; the chat shows the background and sends in the bubble. */
@RunWith(RobolectricTestRunner.class)
public class ChatLookTest {

    /**
     * Opens the options item with id android.R.id.button1 and taps the given entry in the popup
     * that appears. It then checks that the started activity is the expected picker, opens it and
     * taps the row at the given position.
     */
    private static <T extends Activity> void pick(HomeActivity home, int menuEntry, Class<T> screen, int position) throws Exception {
        shadowOf(home).clickMenuItem(android.R.id.button1);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(menuEntry).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // A condition that never holds makes waitFor run all 500 rounds, about 5 s, so
        // asynchronous loading of the picker's rows can finish.
        waitFor(() -> false);
        row((RecyclerView) activity.findViewById(R.id.bgRecyclerView), position).performClick();
        // Picking a row must close the picker.
        assertTrue(activity.isFinishing());
        // Lets the looper settle after the pick before the next menu tap.
        waitFor(() -> false);
    }

    @Test
    public void pickedBackgroundAndBubbleShowInTheChat() throws Exception {
        login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Background row 3 is expected to appear as tim_bg_3 below.
        pick(home, R.id.tv_im_change_bg, ChangeChatbgActivity.class, 3);
        // Bubble row 2 is expected to appear as tim_bubble_me_2 on sent messages.
        pick(home, R.id.tv_im_change_bubble, ChangeBubbleActivity.class, 2);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", "nmb_7").putExtra("type", TIMConversationType.C2C);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ImageView bg = chat.findViewById(R.id.bgImg);
        assertEquals(R.drawable.tim_bg_3, shadowOf(bg.getDrawable()).getCreatedFromResId());
        ((EditText) chat.findViewById(R.id.editText)).setText("看我的新气泡");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> ImPresenter.getInstance().getConversationById("nmb_7") != null);
        RecyclerView list = chat.findViewById(R.id.list);
        // The last adapter position is the message just sent, whose text view background must come
        // from the picked bubble.
        assertEquals(R.drawable.tim_bubble_me_2,
                shadowOf(row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.messageText).getBackground()).getCreatedFromResId());
    }
}
