package com.valletix.jalrorix.nativepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.ui.MainActivity;
import com.valletix.jalrorix.utils.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** The five native tabs of the main screen, each loading its page from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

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

    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static void click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Waits until the page of the tab holds the text among its items, and answers whether it did. */
    static boolean loaded(MainActivity main, int tab, String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            PBaseFragment page = (PBaseFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
            if (page != null && page.getItems() != null && new Gson().toJson(page.getItems()).contains(text)) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** Waits until the screen shows the text, and answers whether it did. */
    public static boolean shows(View root, String text) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            shown.clear();
            texts(root, shown);
            if (shown.contains(text)) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /** The grade picker the main screen opens at the first start: the tapped grade is stored and handed back. */
    @Test
    public void theFirstStartAsksForTheGradeAndItsTabsFollowIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        GradeChooseActivity chooser = Robolectric.buildActivity(GradeChooseActivity.class, asked).setup().visible().get();
        assertTrue(shows(chooser.getWindow().getDecorView(), "二年级上册"));
        click(chooser.getWindow().getDecorView(), "二年级上册");
        assertEquals("2a", PrefsUtil.getSelectedGrade(chooser).key);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);

        ViewPager pager = main.findViewById(R.id.pager);
        // each tab shows the page the server answers for it; the school tab the one of the chosen grade
        String[] expected = {"二年级语文", "童话故事", "离线缓存", "单词闯关", "好友消息"};
        for (int tab = 0; tab < expected.length; tab++) {
            pager.setCurrentItem(tab, false);
            assertTrue("tab " + tab, loaded(main, tab, expected[tab]));
        }
        assertFalse(loaded(main, 0, "一年级语文"));
    }
}
