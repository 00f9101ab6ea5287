package com.jalrorix.wangxiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.github.jinatonic.confetti.ConfettiView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;
import com.jalrorix.wangxiao.ecard.ClickReadView;
import com.jalrorix.wangxiao.ecard.GifActivity;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessageOfflinePushSettings;
import com.tencent.TIMElem;
import com.tencent.TIMTextElem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import master.flame.danmaku.ui.widget.DanmakuView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

/**
 * The class room opened by its route as the web page's openclass command opens it, for student 1001 of class 1 (the
 * class summary the page reads gives the user's ws_url, IM group and URLs); stages are driven by events posted to
 * the school stand-in.
 */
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
        WangXiaoActivity activity = openClass();
        assertTrue(waitFor(activity, "课前预习") instanceof PreviewFragment);

        post("/school/classes/1/events", "{\"type\":\"enter_stage\",\"data\":{\"stage_index\":9,\"start_at\":0}}");
        assertTrue(waitFor(activity, "布置作业") instanceof ZuoYeFragment);
    }

    /** A tap on the preview page's GIF area shows the GIF the page downloaded. */
    @Test
    public void previewGifOpensFromItsArea() throws Exception {
        WangXiaoActivity activity = openClass();
        Fragment preview = waitFor(activity, "课前预习");
        ClickReadView page = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle(1);
            page = find(preview.getView(), ClickReadView.class);
            if (page != null && page.getDisplayRect() != null && page.getDisplayRect().width() > 0) break;
        }
        RectF shown = page.getDisplayRect();
        tap(page, shown.left + shown.width() * 0.75f, shown.top + shown.height() * 0.7f);
        idle(10);
        Intent gif = shadowOf(activity).getNextStartedActivity();
        assertEquals(GifActivity.class.getName(), gif.getComponent().getClassName());
        GifActivity viewer = Robolectric.buildActivity(GifActivity.class, gif).setup().get();
        assertFalse(viewer.isFinishing());
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.gif)).getDrawable());
    }

    /** In the stage 抢红包中 red envelopes fall; a tap on one opens it and asks the server with open_hong_bao. */
    @Test
    public void redEnvelopesFallAndATapOpensOne() throws Exception {
        WangXiaoActivity activity = openClass();
        waitFor(activity, "课前预习");
        // from here the display's frames follow the clock, as a phone's do
        ShadowChoreographer.setPaused(true);
        post("/school/classes/1/events", "[{\"type\":\"enter_stage\",\"data\":{\"stage_index\":6,\"start_at\":0}},"
                + "{\"type\":\"enter_stage\",\"data\":{\"stage_index\":7,\"start_at\":0}}]");
        waitFor(activity, "抢红包中");
        ConfettiView rain = null;
        float[] at = null;
        for (long end = System.currentTimeMillis() + 10000; at == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle(1);
            rain = find(activity.getWindow().getDecorView(), ConfettiView.class);
            at = rain == null ? null : envelopeOn(rain);
        }
        assertNotNull("no red envelope falling", at);
        tap(rain, at[0], at[1]);
        for (long end = System.currentTimeMillis() + 5000; !get("/school/classes/1/received").contains("open_hong_bao")
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle(1);
        }
        assertTrue(get("/school/classes/1/received").contains("{\"type\":\"open_hong_bao\",\"data\":{\"id\":1},\"user_id\":\"1001\"}"));
    }

    /** For a user who may not grab, the grabs of others run over the stage as danmaku lines whose text is drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void othersGrabsRunAsDanmakuLines() throws Exception {
        WangXiaoActivity activity = openClass();
        waitFor(activity, "课前预习");
        post("/school/classes/1/events", "[{\"type\":\"prepare_hong_bao_falling\",\"data\":{\"users\":[{\"id\":1001,\"allowed_to_hong_bao\":false}]}},"
                + "{\"type\":\"enter_stage\",\"data\":{\"stage_index\":6,\"start_at\":0}},"
                + "{\"type\":\"enter_stage\",\"data\":{\"stage_index\":7,\"start_at\":0}}]");
        Fragment grabbing = waitFor(activity, "抢红包中");
        DanmakuView danmaku = find(grabbing.getView(), DanmakuView.class);
        // the fragment stands from the prepare stage on; the danmaku shows once the grab stage finds the user may not grab
        for (long end = System.currentTimeMillis() + 10000; danmaku.getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end; ) {
            idle(1);
        }
        post("/school/classes/1/events", "{\"type\":\"send_hong_bao\",\"data\":{\"user_id\":1002,\"count\":520,\"content_type\":\"money\"}}");
        boolean textDrawn = false;
        for (long end = System.currentTimeMillis() + 10000; !textDrawn && System.currentTimeMillis() < end; ) {
            idle(1);
            if (danmaku.getWidth() == 0) continue;
            Bitmap shot = Bitmap.createBitmap(danmaku.getWidth(), danmaku.getHeight(), Bitmap.Config.ARGB_8888);
            danmaku.draw(new Canvas(shot));
            // the line's connecting words (恭喜, 抢到了, 红包) are black; its background and icon are light or red
            for (int x = 0; x < shot.getWidth() && !textDrawn; x++) {
                for (int y = 0; y < shot.getHeight() && !textDrawn; y++) {
                    int c = shot.getPixel(x, y);
                    textDrawn = Color.alpha(c) > 0 && Color.red(c) < 0x40 && Color.green(c) < 0x40 && Color.blue(c) < 0x40;
                }
            }
        }
        assertTrue("no danmaku line's text drawn", textDrawn);
    }

    /** The red envelopes' result counts the classmates whose grab came to an amount. */
    @Test
    public void hongBaoResultCountsTheClassmatesWhoGotAnAmount() throws Exception {
        WangXiaoActivity activity = openClass();
        waitFor(activity, "课前预习");
        post("/school/classes/1/events", "{\"type\":\"enter_stage\",\"data\":{\"stage_index\":8,\"start_at\":0}}");
        Fragment result = waitFor(activity, "抢红包准备");
        post("/school/classes/1/events", "{\"type\":\"hong_bao_stop_falling\",\"data\":{\"users\":[{\"id\":1001,\"hong_bao_count\":88},"
                + "{\"id\":1002,\"hong_bao_count\":0},{\"id\":1003,\"hong_bao_count\":120},{\"id\":1004,\"hong_bao_count\":0}]}}");
        TextView all = result.getView().findViewById(R.id.tv_hongbao_all);
        for (long end = System.currentTimeMillis() + 10000; !all.getText().toString().startsWith("本轮共")
                && System.currentTimeMillis() < end; ) {
            idle(1);
        }
        assertEquals("本轮共2位小伙伴抢到了红包", all.getText().toString());
    }

    /**
     * A text sent from the chat tab shows there, and so does a classmate's text to the class's IM group; a second
     * text is taken once the five seconds after the first have passed.
     */
    @Test
    public void classChatShowsSentAndReceivedLines() throws Exception {
        WangXiaoActivity activity = openClass();
        waitFor(activity, "课前预习");
        TabImFragment chat = chat(activity);
        RecyclerView lines = (RecyclerView) chat.getView().findViewById(R.id.messageList);
        chat.chatInput.getEditText().setText("Hello, teacher!");
        chat.sendMessage();
        // the list scrolls to the sent line (below the group's earlier lines, if not yet handed over) before the reply comes
        idle(10);
        say("nmb_1002", "Hi, I am Xiaohong.");
        idle(20);
        List<String> shown = texts(lines);
        assertTrue(shown.toString(), shown.contains("Hello, teacher!"));
        assertTrue(shown.toString(), shown.contains("Hi, I am Xiaohong."));

        // the input is locked for five seconds after a line; then the send button takes the next one
        Button send = find(chat.chatInput, Button.class);
        for (long end = System.currentTimeMillis() + 8000; !send.isEnabled() && System.currentTimeMillis() < end; ) {
            idle(1);
        }
        chat.chatInput.getEditText().setText("Goodbye, teacher!");
        tap(send, 1, 1);
        idle(10);
        assertTrue(texts(lines).toString(), texts(lines).contains("Goodbye, teacher!"));
    }

    /** 加好友 in a classmate's menu toasts the server's answer, and the classmate's request page lists the request. */
    @Test
    public void addFriendFromAClassmatesMenuReachesTheirRequests() throws Exception {
        WangXiaoActivity activity = openClass();
        waitFor(activity, "课前预习");
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "sessionid", "1001");
        RecyclerView lines = (RecyclerView) chat(activity).getView().findViewById(R.id.messageList);
        say("nmb_1002", "Hi, I am Xiaohong.");
        idle(20);
        for (int i = 0; i < lines.getChildCount(); i++) {
            TextView text = lines.getChildAt(i).findViewById(R.id.messageText);
            if (text != null && "Hi, I am Xiaohong.".contentEquals(text.getText())) {
                lines.getChildAt(i).findViewById(R.id.avatar).performClick();
            }
        }
        idle(5);
        java.util.ArrayList<View> items = new java.util.ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(items, "加好友", View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
        String answer = "好友请求已发送，等待对方同意";
        for (long end = System.currentTimeMillis() + 5000; !answer.equals(ShadowToast.getTextOfLatestToast())
                && System.currentTimeMillis() < end; ) {
            idle(1);
        }
        assertEquals(answer, ShadowToast.getTextOfLatestToast());
        HttpURLConnection page = (HttpURLConnection) new URL(server.getBaseUrl() + "/zone/friend_request").openConnection();
        page.setRequestProperty("Cookie", "sessionid=1002");
        try (Scanner s = new Scanner(page.getInputStream(), "UTF-8")) {
            assertTrue(s.useDelimiter("\\A").next().contains("<b>用户1001</b>（用户 1001）<br>请加我为好友吧！"));
        }
    }

    /** After class the medal the user earned by attending is claimed from the medal tab. */
    @Test
    public void afterClassMedalIsClaimed() throws Exception {
        WangXiaoActivity activity = openClass();
        waitFor(activity, "课前预习");
        post("/school/classes/1/events", "{\"type\":\"enter_stage\",\"data\":{\"stage_index\":10,\"start_at\":0}}");
        KeHouFragment afterClass = (KeHouFragment) waitFor(activity, "回放制作中");
        idle(10);
        for (int step = 0; step < 3; step++) {
            afterClass.getView().findViewById(R.id.btn_close).performClick();
            idle(10);
        }
        View award = afterClass.getView().findViewById(R.id.btnAward);
        for (long end = System.currentTimeMillis() + 5000; !award.isShown() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle(1);
        }
        award.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        GetMedalActivity medal = Robolectric.buildActivity(GetMedalActivity.class, intent).setup().get();
        medal.findViewById(R.id.tvGetMedal).performClick();
        TextView title = medal.findViewById(R.id.tvMedalTitle);
        for (long end = System.currentTimeMillis() + 5000; title.length() == 0 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle(1);
        }
        assertEquals("全勤勋章", title.getText().toString());
        assertTrue(get("/school/classes/1/reward_task?userid=1001").contains("\"medal_msg\":[]"));
    }

    /** In the grouping result a tap on a head of the user's own team, listed second by the class, opens that member's card. */
    @Test
    public void groupResultOpensTheCardOfATeammate() throws Exception {
        JsonObject data = classData();
        com.google.gson.JsonArray groups = data.getAsJsonObject("room").getAsJsonArray("groups");
        groups.add(groups.remove(0));
        WangXiaoActivity activity = openClass(data);
        waitFor(activity, "课前预习");
        post("/school/classes/1/events", "{\"type\":\"enter_stage\",\"data\":{\"stage_index\":2,\"start_at\":0}}");
        Fragment grouping = waitFor(activity, "学员翻牌中");
        ViewGroup heads = null;
        for (long end = System.currentTimeMillis() + 10000; heads == null && System.currentTimeMillis() < end; ) {
            idle(1);
            heads = grouping.getView().findViewById(R.id.group_users1);
        }
        idle(10);
        for (int i = 0; i < heads.getChildCount(); i++) {
            if (heads.getChildAt(i).hasOnClickListeners()) {
                heads.getChildAt(i).performClick();
                break;
            }
        }
        assertTrue(activity.findViewById(R.id.userDetailLayout).isShown());
        assertEquals("小明", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
    }

    /** A user the room's user list does not hold yet sees the team headers in the lesson video, then the ranks after class. */
    @Test
    public void classRunsForAUserTheRoomDoesNotListYet() throws Exception {
        JsonObject data = classData();
        data.getAsJsonObject("room").getAsJsonArray("users").remove(0);
        WangXiaoActivity activity = openClass(data);
        waitFor(activity, "课前预习");
        post("/school/classes/1/events", "{\"type\":\"enter_stage\",\"data\":{\"stage_index\":3,\"start_at\":0}}");
        idle(20);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wx_tool_group_name1).getVisibility());
        post("/school/classes/1/events", "{\"type\":\"enter_stage\",\"data\":{\"stage_index\":10,\"start_at\":0}}");
        Fragment afterClass = waitFor(activity, "回放制作中");
        idle(10);
        afterClass.getView().findViewById(R.id.btn_close).performClick();
        idle(20);
        assertTrue(((RecyclerView) afterClass.getView().findViewById(R.id.wx_ke_hou_pk_list1)).getChildCount() > 0);
    }

    /** Student 1001 signed in (as the page's loginstatus does) on WiFi opens class 1 with the URLs its summary gives. */
    private static WangXiaoActivity openClass() throws Exception {
        return openClass(classData());
    }

    /** Class 1 as the server data gives it, at its first stage. */
    private static JsonObject classData() throws Exception {
        return new JsonParser().parse(new String(java.nio.file.Files.readAllBytes(
                new java.io.File("stubs/server-data/school/classes.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("1");
    }

    private static WangXiaoActivity openClass(JsonObject data) throws Exception {
        post("/school/classes/1", data.toString());
        Context app = RuntimeEnvironment.getApplication();
        AppUtils.userPrefs(app).edit().putLong("user_id", 1001L).commit();
        PrefUtils.putString(app, "im_user", "nmb_1001");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JsonObject summary = new JsonParser().parse(get("/school/classes/1?userid=1001")).getAsJsonObject();
        ARouter.getInstance().build("/jalrorixWangXiao/openClass")
                .withString("start_at", "2026-01-01 10:00:00")
                .withBoolean("im_banned", false)
                .withString("ws_url", summary.get("ws_url").getAsString())
                .withString("im_group_id", summary.get("im_group_id").getAsString())
                .withString("http_urls", summary.get("http_urls").toString())
                .navigation(app);
        // The route's interceptors run off the main thread; the Activity starts when they are done.
        Intent intent = null;
        for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(WangXiaoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WangXiaoActivity.class, intent).setup().visible().get();
    }

    /** Runs the main looper until the stage fragment with the tag is shown, or 10 s pass. */
    private static Fragment waitFor(Activity activity, String tag) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle(1);
            Fragment fragment = ((WangXiaoActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.getView() != null) return fragment;
            Thread.sleep(20);
        }
        return null;
    }

    private static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The middle of a red envelope drawn inside the rain's view, or null. */
    private static float[] envelopeOn(ConfettiView rain) throws Exception {
        Field falling = ConfettiView.class.getDeclaredField("confetti");
        falling.setAccessible(true);
        for (Object confetto : (List<?>) falling.get(rain)) {
            if (!(confetto instanceof HongBaoFragment.HongbaoConfetto)) continue;
            HongBaoFragment.HongbaoConfetto envelope = (HongBaoFragment.HongbaoConfetto) confetto;
            float x = envelope.currentX + envelope.getWidth() / 2f, y = envelope.currentY + envelope.getHeight() / 2f;
            if (x > 0 && y > 0 && x < rain.getWidth() && y < rain.getHeight()) return new float[]{x, y};
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The class's chat tab once its message list shows, waiting up to 10 s. */
    private static TabImFragment chat(WangXiaoActivity activity) throws InterruptedException {
        TabImFragment chat = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle(1);
            // the tabs are fragments of the class page's main fragment
            for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.main_frame).getChildFragmentManager().getFragments()) {
                if (f instanceof TabImFragment && f.getView() != null) chat = (TabImFragment) f;
            }
            RecyclerView lines = chat == null ? null : (RecyclerView) chat.getView().findViewById(R.id.messageList);
            if (lines != null && lines.isShown()) break;
        }
        return chat;
    }

    /** A classmate writes to the class's group from their own phone: the IM server keeps it and hands it to this one. */
    private static void say(String from, String text) throws Exception {
        Class<?> imServer = Class.forName("com.tencent.TIMServer");
        Method store = imServer.getDeclaredMethod("store", String.class, TIMConversationType.class, String.class, long.class,
                List.class, TIMMessageOfflinePushSettings.class);
        store.setAccessible(true);
        store.invoke(null, from, TIMConversationType.Group, "class_1", System.currentTimeMillis() / 1000, text(text), null);
    }

    private static List<TIMElem> text(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        List<TIMElem> elems = new java.util.ArrayList<>();
        elems.add(elem);
        return elems;
    }

    /** The message texts the chat list shows. */
    private static List<String> texts(RecyclerView lines) {
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            TextView text = lines.getChildAt(i).findViewById(R.id.messageText);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    private static String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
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
