/*
 * Signs in, opens nmb_7's profile and works its two dialogs: first the remark dialog's field and
 * OK button, then the delete confirmation. Both dialogs are taken from
 * ShadowDialog.getLatestDialog right after the click that opens them. Results are checked on the
 * screen and in ImPresenter's friend data.
 */
package com.tencent.qcloud.timchat.ui;

import static com.tencent.qcloud.timchat.ImTests.editText;
import static com.tencent.qcloud.timchat.ImTests.login;
import static com.tencent.qcloud.timchat.ImTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A friend's profile: the remark set there names the friend; deleting ends the friendship on both sides. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void remarkNamesTheFriendAndDeleteEndsTheFriendship() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("identify", "nmb_7");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

        profile.findViewById(R.id.remarkLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found through its window's decor view by ImTests.editText.
        editText(dialog.getWindow().getDecorView()).setText("同桌");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The remark is saved out of step with the click, so the wait ends once remarkText shows
        // it.
        waitFor(() -> "同桌".equals(((TextView) profile.findViewById(R.id.remarkText)).getText().toString()));
        // After the change, the name ImPresenter gives for the friend is the remark.
        assertEquals("同桌", ImPresenter.getInstance().getFriendProfile("nmb_7").getName());

        profile.findViewById(R.id.btnDel).performClick();
        // The condition never holds, so this is a pause before the confirmation dialog is read as
        // the latest one.
        waitFor(() -> false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The profile finishes itself once the friendship has ended.
        waitFor(profile::isFinishing);
        assertTrue(profile.isFinishing());
        assertFalse(ImPresenter.getInstance().isFriend("nmb_7"));
    }
}
