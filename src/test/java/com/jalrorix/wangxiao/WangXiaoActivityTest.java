package com.jalrorix.wangxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ServerConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import apiserver.SchoolArea;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WangXiaoActivityTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Class 1 of the server data opens in its preview stage; a stage event from the server switches the stage fragment. */
    @Test
    public void openClassRunsTheStageTheServerSends() throws Exception {
        // student 1001 of class 1 is signed in
        AppUtils.userPrefs(RuntimeEnvironment.getApplication()).edit().putLong("user_id", 1001L).commit();
        // on WiFi, so the class opens without the mobile-data confirm
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ARouter.getInstance().build("/jalrorixWangXiao/openClass")
                .withString("start_at", "2026-01-01 10:00:00")
                .withBoolean("im_banned", false)
                .withString("ws_url", server.area(SchoolArea.class).wsUrl("1"))
                .withString("im_group_id", "group_1")
                .withString("http_urls", httpUrls())
                .navigation(RuntimeEnvironment.getApplication());
        // The route's interceptors run off the main thread; the Activity starts when they are done.
        Intent intent = null;
        for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(WangXiaoActivity.class.getName(), intent.getComponent().getClassName());
        WangXiaoActivity activity = Robolectric.buildActivity(WangXiaoActivity.class, intent).setup().get();

        assertTrue(waitFor(activity, "课前预习") instanceof PreviewFragment);

        post("/school/classes/1/events", "{\"type\":\"enter_stage\",\"data\":{\"stage_index\":9,\"start_at\":0}}");
        assertTrue(waitFor(activity, "布置作业") instanceof ZuoYeFragment);
    }

    /** The class's REST URLs on the server, under the keys the room reads. */
    private static String httpUrls() {
        String base = server.getBaseUrl() + "/school/classes/1/";
        StringBuilder urls = new StringBuilder("{");
        for (String key : new String[]{"pk_info", "class_score", "exercises_review", "next_lesson", "exercise", "survey", "reward_task"}) {
            urls.append(urls.length() > 1 ? "," : "").append('"').append(key).append("\":\"").append(base).append(key).append('"');
        }
        return urls.append('}').toString();
    }

    /** Runs the main looper until the stage fragment with the tag is shown, or 10 s pass. */
    private static Fragment waitFor(Activity activity, String tag) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Fragment fragment = ((WangXiaoActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) return fragment;
            Thread.sleep(20);
        }
        return null;
    }

    private static void post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
