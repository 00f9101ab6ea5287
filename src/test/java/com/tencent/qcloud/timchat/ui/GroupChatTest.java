/*
 * Drives the chat screen for group class_1 under Robolectric while other sessions, opened with
 * phone, post into the same group. Each test signs in first, builds the screens it needs, gives
 * pending work time through waitFor, then checks the rows of a RecyclerView or what ImPresenter
 * holds. openGroup, send and lastGroupMessages are the shared steps: they give the screen, post a
 * custom element as JSON, and read the group's latest messages back on a sender's side. The last
 * test reuses HomeActivityTest's conversation list and removes the group's chat from it.
 */
package com.tencent.qcloud.timchat.ui;

import static com.tencent.qcloud.timchat.ImTests.login;
import static com.tencent.qcloud.timchat.ImTests.phone;
import static com.tencent.qcloud.timchat.ImTests.row;
import static com.tencent.qcloud.timchat.ImTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMServer;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.ImTests;
import com.tencent.qcloud.timchat.message.AtMessage;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.utils.MessageFactory;
import com.tencent.qcloud.timchat.utils.TimFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * A group chat: abuse reports and deletes from the class's teacher, an @-mention of a member and the picker's
 * search, a recorded video, and the chat deleted from the IM home's list through its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * Builds ChatActivity the way a caller would start it, with the extras identify (the group id)
     * and type Group; setup takes it through create, start and resume before it is returned.
     */
    private static ChatActivity openGroup() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", "class_1").putExtra("type", TIMConversationType.Group);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Posts a custom message: Gson turns the info into JSON, its bytes become the element's data,
     * and info.remind_message goes to ImTests.send as the last argument.
     */
    private static void send(TIMManager phone, TimCustomInfo info) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(new Gson().toJson(info).getBytes());
        ImTests.send(phone, TIMConversationType.Group, "class_1", elem, info.remind_message);
    }

    @Test
    public void abuseReportsTakeNoRowAndADeleteMarksItsMessage() throws Exception {
        login();
        TIMManager teacher = phone("nmb_9");
        ChatActivity chat = openGroup();
        RecyclerView list = chat.findViewById(R.id.list);
        // The condition never holds, so this is only a pause for the history to load before the
        // rows are counted.
        waitFor(() -> false);
        // The rows already there are counted first, so the checks hold whatever history the group
        // has; shown is also the index the next new row takes.
        int shown = list.getAdapter().getItemCount();

        TIMTextElem text = new TIMTextElem();
        text.setText("不合规的消息");
        ImTests.send(teacher, TIMConversationType.Group, "class_1", text, "李老师: 不合规的消息");
        TimCustomInfo abuse = new TimCustomInfo();
        abuse.customeType = TimCustomInfo.TYPE_ABUSE;
        abuse.remind_message = "有人举报了一条消息";
        // The abuse report goes out right after the text, yet the next check expects a single new
        // row, so the report itself adds none.
        send(teacher, abuse);
        waitFor(() -> false);
        // For example, with shown = 3 the list now holds 4 rows, and the row at index 3 shows the
        // teacher's text.
        assertEquals(shown + 1, list.getAdapter().getItemCount());
        assertEquals("不合规的消息", ((TextView) row(list, shown).findViewById(R.id.messageText)).getText().toString());

        TimCustomInfo delete = new TimCustomInfo();
        delete.customeType = TimCustomInfo.TYPE_DELETE;
        // lastGroupMessages returns the latest first, so of the two latest messages, index 1 is
        // the text sent before the abuse report; the delete names that message's id.
        delete.message_seq = lastGroupMessages(teacher, 2).get(1).getMsgId();
        delete.remind_message = "李老师 撤除了一条消息";
        send(teacher, delete);
        waitFor(() -> false);
        // The count is still shown + 1: the delete adds no row and rewrites the named message's
        // row in place.
        assertEquals(shown + 1, list.getAdapter().getItemCount());
        assertEquals("由于该条消息不合规，已被删除",
                ((TextView) row(list, shown).findViewById(R.id.messageText)).getText().toString());

        // opened again: the history holds the reports; the deleted message is gone
        RecyclerView again = openGroup().findViewById(R.id.list);
        waitFor(() -> false);
        // Back to shown, not shown + 1: on a fresh screen the rewritten row does not come back.
        assertEquals(shown, again.getAdapter().getItemCount());
    }

    /** The group's latest messages as the phone sees them, latest first. */
    private static List<TIMMessage> lastGroupMessages(TIMManager phone, int count) throws InterruptedException {
        // A one-slot array lets the anonymous callback hand the list back to this method; the slot
        // stays null until onSuccess runs.
        final Object[] result = new Object[1];
        TIMConversation group = phone.getConversation(TIMConversationType.Group, "class_1");
        // Asks for count messages, with null given as the message to start from.
        group.getMessage(count, null, new TIMValueCallBack<List<TIMMessage>>() {
            // An error is dropped and leaves result[0] null, so the wait below has nothing to end
            // it.
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                result[0] = messages;
            }
        });
        // Holds the test until onSuccess has filled the slot.
        waitFor(() -> result[0] != null);
        @SuppressWarnings("unchecked") List<TIMMessage> messages = (List<TIMMessage>) result[0];
        return messages;
    }

    @Test
    public void atTypedOpensThePickerAndTheChosenMemberGoesOutMentioned() throws Exception {
        login();
        ChatActivity chat = openGroup();
        EditText input = chat.findViewById(R.id.editText);
        // Typing a lone @ is what opens the member picker; the chat starts the picker itself, so
        // the test only reads the Intent it started.
        input.getText().append("@");
        Intent[] pick = new Intent[1];
        // The assignment sits inside the condition so that the poll which succeeds keeps its
        // Intent; getNextStartedActivity hands each started Intent out once, so a second read
        // would give null.
        waitFor(() -> (pick[0] = shadowOf(chat).getNextStartedActivity()) != null);
        // The chat hands the picker the group's default members in this extra; for this group
        // there are two.
        assertEquals(2, pick[0].getParcelableArrayListExtra(SearchGroupMemberActivity.DEFAULT_GROUP_MEMBER_INFOS).size());

        // The picker is built from the exact Intent the chat started, extras included.
        SearchGroupMemberActivity picker = Robolectric.buildActivity(SearchGroupMemberActivity.class, pick[0]).setup().get();
        RecyclerView members = picker.findViewById(R.id.contractRecyclerView);
        row(members, 1).performClick();
        // The field reads "@小红 " and not "@@小红 ": the typed @ has been completed rather than
        // doubled, with a space after the name.
        assertEquals("@小红 ", input.getText().toString());
        input.getText().append("明天见");
        chat.findViewById(R.id.btn_send).performClick();

        // The mentioned classmate reads the group from a session of their own, so the checks cover
        // what went out rather than the sender's screen.
        TIMManager classmate = phone("nmb_7");
        TIMMessage sent = lastGroupMessages(classmate, 1).get(0);
        // The cast fails unless MessageFactory makes an AtMessage of what was received.
        AtMessage mention = (AtMessage) MessageFactory.getMessage(sent);
        assertEquals("@小红 明天见", mention.getSummary());
        // at_content splits the message: element 0 holds the mentioned user's id and element 1 the
        // text typed after the name.
        assertEquals("nmb_7", mention.getCustomInfo().at_content.get(0).userId);
        assertEquals("明天见", mention.getCustomInfo().at_content.get(1).content);
    }

    /** The @ picker's search leaves out only the user: a classmate whose id holds the user's id is found. */
    @Test
    public void atPickerSearchFindsAClassmateWhoseIdHoldsTheUsers() throws Exception {
        login();
        // A group of its own with three members; the number 142 in nmb_142 contains the 42 of
        // nmb_42, the user signed in here.
        TIMServer.makeGroup("class_2", "三年级二班", Arrays.asList("nmb_9", "nmb_42", "nmb_142"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGroupMemberActivity.class)
                .putExtra(SearchGroupMemberActivity.GROUP_ID, "class_2");
        SearchGroupMemberActivity picker = Robolectric.buildActivity(SearchGroupMemberActivity.class, intent).setup().get();
        RecyclerView members = picker.findViewById(R.id.contractRecyclerView);
        waitFor(() -> false);
        ((EditText) picker.findViewById(R.id.searchEditText)).setText("张");
        // The filter can finish after setText returns, so the test waits for the first result row.
        waitFor(() -> members.getAdapter().getItemCount() > 0);
        // Exactly one row: of the three members, only nmb_142 is listed for 张.
        assertEquals(1, members.getAdapter().getItemCount());
        // A member is shown by name, with the number from its id in brackets.
        assertEquals("张强(142)", ((TextView) row(members, 0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void recordedVideoGoesOutAndShowsInTheChat() throws Exception {
        login();
        ChatActivity chat = openGroup();
        RecyclerView list = chat.findViewById(R.id.list);
        waitFor(() -> false);
        int shown = list.getAdapter().getItemCount();
        // the video dialog's recording, of which no thumbnail can be made here
        Files.write(new File(TimFileUtil.getCacheFilePath("video_1.mp4")).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // sendVideo is given the file's name, not its path; the file written above sits under that
        // name in TimFileUtil's cache folder.
        chat.sendVideo("video_1.mp4");
        waitFor(() -> false);
        assertEquals(shown + 1, list.getAdapter().getItemCount());
        // sendError stays hidden, so the send went through even without a thumbnail.
        assertEquals(View.GONE, row(list, shown).findViewById(R.id.sendError).getVisibility());
        // The summary is read from ImPresenter's conversation rather than from a screen.
        assertEquals("[小视频]", ImPresenter.getInstance().getConversationById("class_1").getLastMessageSummary());
    }

    @Test
    public void longPressDeletesTheChatThroughItsDialog() throws Exception {
        // Signs in and opens the home list; row 0 is the friend-request row checked in
        // HomeActivityTest, so the group's chat is row 1.
        RecyclerView list = HomeActivityTest.conversations();
        assertEquals("三年级一班", ((TextView) row(list, 1).findViewById(R.id.name)).getText().toString());
        row(list, 1).performLongClick();
        // The long press opens a dialog, and its delete view is looked up in the latest dialog
        // Robolectric recorded.
        TextView delete = ShadowDialog.getLatestDialog().findViewById(R.id.delete);
        assertEquals("删除该聊天", delete.getText().toString());
        delete.performClick();
        // The delete ends out of step with the click, so the test waits until ImPresenter no
        // longer knows class_1.
        waitFor(() -> ImPresenter.getInstance().getConversationById("class_1") == null);
        assertNull(ImPresenter.getInstance().getConversationById("class_1"));
        // One row is left: the entry at row 0 stays.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
