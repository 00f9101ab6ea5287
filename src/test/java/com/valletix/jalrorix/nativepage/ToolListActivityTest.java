/*
 * Tests how ToolListActivity orders and edits its tools against the local ApiServer. The user's
 * saved choice is a comma-separated list of tool ids stored in PrefUtils under the user id
 * followed by "toolitem". It leads the list, ahead of the server's catalogue. The tools helper
 * polls the rendered RecyclerView until an awaited title appears and keeps only known tool titles,
 * in screen order. The tests then edit through enterEditMode, onItemAction or onItemClick, and
 * confirmEdit, and read back what was saved.
 */
package com.valletix.jalrorix.nativepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.valletix.jalrorix.nativepage.model.ToolCatalog;
import com.valletix.jalrorix.nativepage.model.ToolItemInfo;
import com.valletix.jalrorix.R;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ToolListActivityTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ServerConfig.PROPERTY_BASE_URL);
    }

    /**
     * Collects texts depth-first in child order. Visibility is checked only on TextViews, so the
     * children of a hidden ViewGroup are still walked.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Opens the tool list and answers the tools it shows, in order, once the catalogue holds the awaited one. */
    private static List<String> tools(ToolListActivity activity, String awaited) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        // Up to 300 rounds of a 10 ms sleep plus 20 ms of looper time. If the awaited title never
        // shows, the last texts are still filtered and returned, so the caller's assertion fails
        // rather than this loop.
        for (int i = 0; i < 300 && !shown.contains(awaited); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            shown.clear();
            texts(activity.findViewById(R.id.tool_list), shown);
        }
        List<String> tools = new ArrayList<>();
        // The alternation drops headers and other labels and keeps only tool titles in their shown
        // order. With the saved choice "t8,t5" the list is expected to start with 课程表, 作文, then
        // 听写.
        for (String s : shown) if (s.matches("听写|口算|字典|单词|作文|错题本|计时器|课程表")) tools.add(s);
        return tools;
    }

    @Test
    public void theUsersSavedChoiceLeadsTheServersToolList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, CommonUtils.getUserId(app) + "toolitem", "t8,t5");

        List<String> tools = tools(Robolectric.buildActivity(ToolListActivity.class).setup().get(), "课程表");
        // the chosen section first, in the saved order, then the server's catalogue
        assertEquals("课程表", tools.get(0));
        assertEquals("作文", tools.get(1));
        assertEquals("听写", tools.get(2));
    }

    /** A saved choice of fewer than four tools leaves free slots: the edit fills them and saves the four. */
    @Test
    public void anEditFillsTheFreeSlotsOfAShorterSavedChoice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, CommonUtils.getUserId(app) + "toolitem", "t8,t5");
        ToolListActivity activity = Robolectric.buildActivity(ToolListActivity.class).setup().get();
        tools(activity, "课程表");
        activity.enterEditMode();
        // The adapter's items are categories: index 0 holds the chosen section and index 1 the
        // catalogue category where 听写 and 口算 are looked up.
        List<?> categories = ((me.drakeet.multitype.MultiTypeAdapter) ((RecyclerView) activity.findViewById(R.id.tool_list)).getAdapter()).getItems();
        for (ToolItemInfo tool : ((ToolCatalog.ToolCategory) categories.get(1)).list) {
            if ("听写".equals(tool.title) || "口算".equals(tool.title)) activity.onItemAction(tool);
        }
        activity.confirmEdit();
        // The two tools picked in edit mode follow the two saved ids, in the order they were
        // picked, giving four ids in all.
        assertEquals("t8,t5,t1,t2", PrefUtils.getString(app, CommonUtils.getUserId(app) + "toolitem", ""));
    }

    /**
     * A signed-in user's completed choice is reported, and the server's catalogue follows it for that user: where
     * nothing is saved (another device) the chosen section shows it; a guest gets the server's own choice.
     */
    @Test
    public void theReportedChoiceFollowsTheUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A non-empty sessionid makes the rest of the test run as signed-in user 1001; clearing it
        // near the end turns the user back into a guest.
        PrefUtils.saveString(app, "sessionid", "1001", true);
        ToolListActivity activity = Robolectric.buildActivity(ToolListActivity.class).setup().get();
        assertEquals("听写", tools(activity, "课程表").get(0));
        activity.enterEditMode();
        List<?> categories = ((me.drakeet.multitype.MultiTypeAdapter) ((RecyclerView) activity.findViewById(R.id.tool_list)).getAdapter()).getItems();
        // In edit mode, tapping the chosen section's first tool and then picking 作文 changes the
        // choice before it is confirmed. The reopened list is then expected to start with 作文, 口算,
        // 字典, 单词.
        activity.onItemClick(((ToolCatalog.ToolCategory) categories.get(0)).list.get(0));
        for (ToolItemInfo tool : ((ToolCatalog.ToolCategory) categories.get(1)).list) {
            if ("作文".equals(tool.title)) activity.onItemAction(tool);
        }
        activity.confirmEdit();
        // No callback signals that confirmEdit's report has finished, so a fixed 300 ms sleep
        // gives it time before the list is opened again.
        Thread.sleep(300);

        // The catalogue answer is cached in a file keyed by its URL. Deleting that file and
        // blanking the saved choice makes the next list come from the server alone, as on another
        // device.
        File cache = FileUtils.getCacheFile(app, server.getBaseUrl() + "/appnative/tools");
        PrefUtils.putString(app, CommonUtils.getUserId(app) + "toolitem", "");
        cache.delete();
        assertEquals(Arrays.asList("作文", "口算", "字典", "单词"),
                tools(Robolectric.buildActivity(ToolListActivity.class).setup().get(), "课程表").subList(0, 4));

        PrefUtils.saveString(app, "sessionid", "", true);
        // The cache is deleted again because the previous open stored the signed-in user's
        // catalogue in it.
        cache.delete();
        assertEquals("听写", tools(Robolectric.buildActivity(ToolListActivity.class).setup().get(), "课程表").get(0));
    }
}
