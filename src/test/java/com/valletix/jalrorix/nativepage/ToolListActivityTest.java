package com.valletix.jalrorix.nativepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrorix.util.CommonUtils;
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

import java.time.Duration;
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

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void theUsersSavedChoiceLeadsTheServersToolList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, CommonUtils.getUserId(app) + "toolitem", "t8,t5");

        ToolListActivity activity = Robolectric.buildActivity(ToolListActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 300 && !shown.contains("课程表"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            shown.clear();
            texts(activity.findViewById(R.id.tool_list), shown);
        }
        // the chosen section first, in the saved order, then the server's catalogue
        List<String> tools = new ArrayList<>();
        for (String s : shown) if (s.matches("听写|口算|字典|单词|作文|错题本|计时器|课程表")) tools.add(s);
        assertEquals("课程表", tools.get(0));
        assertEquals("作文", tools.get(1));
        assertEquals("听写", tools.get(2));
    }
}
