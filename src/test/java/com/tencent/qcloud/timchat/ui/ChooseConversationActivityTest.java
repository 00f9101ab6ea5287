/*
 * Follows a link share into an IM chat. The activity is opened with a CUSTOM_SHARE message, and
 * the test goes through creating a conversation and picking the first friend in
 * SearchContractActivity. Confirming the dialog must send the link to nmb_7, whose conversation
 * then summarises it.
 */
package com.tencent.qcloud.timchat.ui;

import static com.tencent.qcloud.timchat.ImTests.login;
import static com.tencent.qcloud.timchat.ImTests.row;
import static com.tencent.qcloud.timchat.ImTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.timevent.ImMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Share to a chat: opened as the share dialog opens it, a friend picked, confirmed, and the link sent to that chat. */
@RunWith(RobolectricTestRunner.class)
public class ChooseConversationActivityTest {

    @Test
    public void sharedLinkIsSentToThePickedFriend() throws Exception {
        login();
        ImMessage share = new ImMessage();
        share.url = "http://127.0.0.1/book/1";
        share.messageText = "三年级英语";
        share.subtitle = "第一课";
        share.messageType = ImMessage.Type.CUSTOM_SHARE;
        // The share message travels as the "trans_message" extra beside action_type 222.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseConversationActivity.class)
                .putExtra("action_type", 222).putExtra("trans_message", share);
        ChooseConversationActivity choose = Robolectric.buildActivity(ChooseConversationActivity.class, intent).setup().get();

        // The first row's create-conversation control starts the friend picker, whose intent is
        // replayed into SearchContractActivity.
        row((RecyclerView) choose.findViewById(R.id.conversationRecyclerView), 0).findViewById(R.id.createConversation).performClick();
        Intent pick = shadowOf(choose).getNextStartedActivity();
        SearchContractActivity contracts = Robolectric.buildActivity(SearchContractActivity.class, pick).setup().get();
        RecyclerView friends = contracts.findViewById(R.id.contractRecyclerView);
        // Friends load asynchronously, so the test waits until the adapter exists and has at least
        // one row.
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getItemCount() > 0);
        row(friends, 0).performClick();
        // A full-length wait lets the confirm dialog appear after the friend is picked.
        waitFor(() -> false);

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows a space after the tag, whereas the conversation summary checked below
        // has none.
        assertEquals("[链接] 三年级英语", ((TextView) confirm.findViewById(R.id.contentTxt)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ImPresenter.getInstance().getConversationById("nmb_7") != null);
        assertEquals("[链接]三年级英语", ImPresenter.getInstance().getConversationById("nmb_7").getLastMessageSummary());
    }
}
