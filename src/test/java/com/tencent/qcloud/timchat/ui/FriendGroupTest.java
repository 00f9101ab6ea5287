/*
 * Moves a friend to a new group and deletes the emptied group. From the chat with nmb_7, the menu
 * opens the profile, whose group starts as one name. The group screen creates a second group
 * through a dialog and moves the friend there. The group manager then deletes the first, now empty
 * group, leaving one.
 */
package com.tencent.qcloud.timchat.ui;

import static com.tencent.qcloud.timchat.ImTests.editText;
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

import com.tencent.TIMConversationType;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Friend groups: from the chat to the friend's profile, moved to a group made on the way; the emptied group deleted in the manager. */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupTest {

    /**
     * Fills the latest dialog's first EditText when text is non-null, taps its positive button,
     * then waits out the full poll.
     */
    private static void confirm(String text) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> false);
    }

    @Test
    public void friendMovesToANewGroupAndTheEmptiedGroupIsDeleted() throws Exception {
        login();
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("identify", "nmb_7").putExtra("type", TIMConversationType.C2C);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        // The menu item with id android.R.id.button1 leads to the friend's profile.
        shadowOf(chat).clickMenuItem(android.R.id.button1);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        TextView groupText = profile.findViewById(R.id.groupText);
        // The friend starts in the group "同学".
        assertEquals("同学", groupText.getText().toString());

        profile.findViewById(R.id.groupLayout).performClick();
        ChangeGroupsActivity change = Robolectric.buildActivity(ChangeGroupsActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        waitFor(() -> false);
        // Adding a group through the dialog also moves the friend into it and closes the screen,
        // which the next lines wait for.
        change.findViewById(R.id.addGroupLayout).performClick();
        confirm("家人");
        waitFor(change::isFinishing);
        // The profile's existing groupText view updates in place after the move.
        assertEquals("家人", groupText.getText().toString());
        assertEquals("家人", ImPresenter.getInstance().getFriendProfile("nmb_7").getGroupName());

        FriendGroupManagerActivity manager = Robolectric.buildActivity(FriendGroupManagerActivity.class).setup().get();
        RecyclerView groups = manager.findViewById(R.id.groupRecyclerView);
        // Row 0 is the old group, now without members.
        assertEquals("同学", ((TextView) row(groups, 0).findViewById(R.id.groupNameText)).getText().toString());
        row(groups, 0).findViewById(R.id.deleteImg).performClick();
        // A delete confirmation needs no text input, so null skips the typing.
        confirm(null);
        // Deletion is asynchronous, so the test waits until only the new group remains.
        waitFor(() -> ImPresenter.getInstance().getFriendGroups().size() == 1);
        assertEquals("家人", ImPresenter.getInstance().getFriendGroups().get(0).name);
        assertEquals(1, groups.getAdapter().getItemCount());
    }
}
