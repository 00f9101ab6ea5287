/*
 * Signs in, builds HomeActivity and checks where the first row of its conversation list leads. The
 * conversations helper is shared with GroupChatTest, which deletes the group's chat from the same
 * list.
 */
package com.tencent.qcloud.timchat.ui;

import static com.tencent.qcloud.timchat.ImTests.login;
import static com.tencent.qcloud.timchat.ImTests.row;
import static com.tencent.qcloud.timchat.ImTests.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tencent.qcloud.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The IM home's conversation list: the friend-request row opens its page. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The IM home's conversation list, with the seeded group's chat. */
    static RecyclerView conversations() throws Exception {
        login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // More than one row means the group's chat has joined the entry at row 0.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    @Test
    public void friendRequestRowOpensTheRequestPage() throws Exception {
        RecyclerView list = conversations();
        row(list, 0).performClick();
        Intent page = null;
        // The page can be started after the click has returned, so the application's started
        // Intents are polled up to 100 times, each try calling waitFor with a condition already
        // met before the read.
        for (int i = 0; i < 100 && page == null; i++) {
            waitFor(() -> true);
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Only the end of the URL is checked, so the test holds whatever base URL is configured.
        assertTrue(page.getStringExtra("url").endsWith("/zone/friend_request"));
    }
}
