/*
 * Signs in, opens SearchActivity, types a pinyin query and follows its one result into a chat,
 * then builds the screen a second time to see the visit kept. The list swaps adapters,
 * SearchProfileAdapter for results and SearchHistoryAdapter for history, and the test tells them
 * apart by type.
 */
package com.tencent.qcloud.timchat.ui;

import static com.tencent.qcloud.timchat.ImTests.login;
import static com.tencent.qcloud.timchat.ImTests.row;
import static com.tencent.qcloud.timchat.ImTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.SearchHistoryAdapter;
import com.tencent.qcloud.timchat.adapters.SearchProfileAdapter;
import com.tencent.qcloud.timchat.utils.GreenDaoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** IM search: a friend found by the pinyin of the name, opened, and kept in the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void pinyinFindsTheFriendAndTheVisitStaysInHistory() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity search = controller.get();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // Empty at first: nothing has been typed and there is no history yet.
        assertEquals(0, list.getAdapter().getItemCount());

        ((EditText) search.findViewById(R.id.searchEditText)).setText("xiaoh");
        // The adapter's type is checked along with its count, since history shows in the same list
        // through another adapter.
        waitFor(() -> list.getAdapter() instanceof SearchProfileAdapter && list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        // The test reads the Intent the click started instead of building the chat.
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("nmb_7", chat.getStringExtra("identify"));
        // The stored history is read only once the screen has been destroyed.
        controller.pause().stop().destroy();
        assertEquals("nmb_7", GreenDaoHelper.getInstance().getSearchHistory().get(0).getImUserId());

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView history = again.findViewById(R.id.recyclerView);
        // A fresh screen with nothing typed shows the history, one entry long, in its own adapter.
        assertTrue(history.getAdapter() instanceof SearchHistoryAdapter);
        assertEquals(1, history.getAdapter().getItemCount());
    }
}
