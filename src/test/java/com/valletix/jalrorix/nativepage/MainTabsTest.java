package com.valletix.jalrorix.nativepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrorix.util.ServerConfig;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.ui.MainActivity;
import com.valletix.jalrorix.utils.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** The five native tabs of the main screen, each loading its page from the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private ApiServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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

    /** The page's own list: the RecyclerView with the most items. */
    static RecyclerView pageList(View view) {
        RecyclerView best = null;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) best = (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = pageList(((ViewGroup) view).getChildAt(i));
                if (found != null && (best == null || found.getAdapter().getItemCount() > best.getAdapter().getItemCount())) best = found;
            }
        }
        return best;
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

    /** Stops the server and starts one, the app pointed at it, on a copy of its data whose native page has this entry too. */
    static ApiServer withEntry(ApiServer server, File data, String page, String entry) throws Exception {
        com.valletix.jalrorix.ui.UpdateDialogActivityTest.copy(ApiServer.defaultDataDir(), data);
        Path file = data.toPath().resolve("native/" + page + ".json");
        com.google.gson.JsonObject json = new com.google.gson.JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        json.getAsJsonArray("data").add(new com.google.gson.JsonParser().parse(entry));
        Files.write(file, json.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = ApiServer.start(0, data);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
        return server;
    }

    /** The texts of the page's list laid out at a phone's full height, so that each item is bound and shown. */
    static List<String> shown(View page) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = pageList(page);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> shown = new ArrayList<>();
        texts(list, shown);
        return shown;
    }

    /** The text view with this text among the view and its children, or null. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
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

    /**
     * The grade picker the main screen opens at the first start: the tapped grade is stored and handed back; the tabs
     * show their pages, the me tab its class circles and courses with their groups' unread message counts.
     */
    @Test
    public void theFirstStartAsksForTheGradeAndItsTabsFollowIt() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        PrefUtils.saveGroupUnreadCount(app, "class_g1", AppUtils.getUserId(app), 120);
        PrefUtils.saveGroupUnreadCount(app, "course_g7", AppUtils.getUserId(app), 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            started = shadowOf(main).getNextStartedActivityForResult();
        }
        Intent asked = started.intent;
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
        pager.setCurrentItem(2, false);
        PBaseFragment me = (PBaseFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        RecyclerView list = pageList(me.getView());
        // the list is laid out at a phone's full height, so that each item is bound and shown
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> shown = new ArrayList<>();
        texts(list, shown);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("三年级二班", "同学 32", "99+", "暑期阅读班", "第3课 名著导读", "3")));
    }

    /**
     * An online school section with course groups: back on its page from another tab, a tap on a group's tab shows
     * that group's courses.
     */
    @Test
    public void aGroupsTabTappedAfterATabSwitchShowsItsCourses() throws Exception {
        server = withEntry(server, folder.newFolder(), "pworld", "{\"category\":\"NBNativeCategoryOnlineschool\","
                + "\"groups\":[{\"name\":\"语文\",\"list\":[\"c1\"]},{\"name\":\"英语\",\"list\":[\"c2\",\"c3\"]}],"
                + "\"list\":[{\"id\":\"c1\",\"title\":\"阅读课\"},{\"id\":\"c2\",\"title\":\"口语课\"},{\"id\":\"c3\",\"title\":\"听力课\"}]}");
        MainActivity main = returningUser();
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(3, false);
        assertTrue(loaded(main, 3, "听力课"));
        PBaseFragment world = (PBaseFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
        assertTrue(shown(world.getView()).contains("阅读课"));
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(3, false);
        View tab = find(world.getView(), "英语");
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        List<String> shown = shown(world.getView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("口语课", "听力课")) && !shown.contains("阅读课"));
    }

    /**
     * The account tab is the server's answer for the signed-in user: a guest's tab asks to sign in; once the web
     * page's login status has handed the app its session, the tab asks again and shows the user, and the app stays
     * signed in when the tab reads its page again (as each message broadcast, such as the IM home's, makes it do).
     */
    /** The main screen of a returning user (the guide seen, a grade chosen), its splash ad skipped, once its tabs are up. */
    static MainActivity returningUser() throws InterruptedException {
        android.content.Context app = RuntimeEnvironment.getApplication();
        PrefUtils.setInt(app, "guide_version", 18174);
        PrefUtils.setLong(app, "guide_time", System.currentTimeMillis());
        PrefsUtil.setSelectedGrade(app, new Gson().fromJson("{\"key\":\"2a\",\"path\":\"/v/menu/2a\",\"page\":\"schoolbook\"}",
                com.valletix.jalrorix.model.AppConfig.GradeOption.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; i < 300 && (pager.getAdapter() == null || pager.getAdapter().getCount() < 5); i++) {
            org.robolectric.shadows.ShadowActivity.IntentForResult ad = shadowOf(main).getNextStartedActivityForResult();
            if (ad != null) shadowOf(main).receiveResult(ad.intent, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return main;
    }

    @Test
    public void theAccountTabFollowsTheWebSession() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        MainActivity main = returningUser();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4, false);
        assertTrue(loaded(main, 4, "点击登录"));

        main.showJsonDialog(new com.google.gson.JsonParser().parse("{\"status\":\"login\",\"userid\":\"1001\",\"sessionid\":\"1001\"}").getAsJsonObject());
        assertTrue(loaded(main, 4, "\"nick_name\":\"用户1001\""));
        ((PUserFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":4")).loadCachedData();
        assertTrue(AppUtils.isLogin(app));
    }

    /** A friend-request push for the loaded me tab (JPush's broadcast to MainReceiver) lights the IM list's request row, one of 0 puts it out. */
    @Test
    public void friendRequestPushLightsTheRequestRow() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        MainActivity main = returningUser();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4, false);
        main.showJsonDialog(new com.google.gson.JsonParser().parse("{\"status\":\"login\",\"userid\":\"1001\",\"sessionid\":\"1001\"}").getAsJsonObject());
        assertTrue(loaded(main, 4, "\"nick_name\":\"用户1001\""));
        com.tencent.qcloud.timchat.ImTests.login();
        for (int count : new int[]{2, 0}) {
            com.google.gson.JsonObject push = new com.google.gson.JsonObject();
            push.addProperty("type", "message");
            push.addProperty("dest_view_name", "main_puc");
            push.addProperty("message", "{\"command\":\"message\",\"message\":\"friendreq\",\"obj\":[{\"id\":\"puc_mymsg_friendreq\",\"msgcount\":" + count + "}]}");
            app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName())
                    .putExtra("cn.jpush.android.MESSAGE", push.toString()));
            shadowOf(Looper.getMainLooper()).idle();
            // the IM home opened afresh, as from the me tab
            RecyclerView list = Robolectric.buildActivity(com.tencent.qcloud.timchat.ui.HomeActivity.class).setup().get()
                    .findViewById(com.tencent.qcloud.common.R.id.recyclerView);
            View row = com.tencent.qcloud.timchat.ImTests.row(list, 0);
            assertEquals(count > 0 ? "您有新的好友请求" : "暂没有新的好友请求",
                    ((TextView) row.findViewById(com.tencent.qcloud.common.R.id.last_message)).getText().toString());
            assertEquals(count > 0, row.findViewById(com.tencent.qcloud.common.R.id.point).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * A book the user starts downloading (a page's download command, for a book the click-read list has listed) shows
     * in the me tab's book section, as the book section of its page takes the downloading books; one for a book the
     * device does not hold starts nothing.
     */
    @Test
    public void aBookStartedDownloadingShowsInTheMeTab() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // the book store opened once before the list's thread and this one both read it
        jalrorix.booksdk.BookManager.getInstance().getDaoSession(app);
        ClickReadListActivity list = Robolectric.buildActivity(ClickReadListActivity.class,
                new Intent(app, ClickReadListActivity.class).putExtra("type", "schoolbook")).setup().get();
        list.onContentSelected("english", "schoolbook", "三年级", "上学期", "所有版本");
        for (int i = 0; i < 300 && jalrorix.booksdk.BookManager.getInstance().findBook(app, "b1") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        MainActivity main = returningUser();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        assertTrue(loaded(main, 2, "离线缓存"));
        // a page's download command for a book the device has never listed starts nothing
        main.handleBookId("b404");
        main.handleBookId("b1");
        assertTrue(loaded(main, 2, "\"bookname\":\"English Book One\""));
    }

    /** A me tab tip whose padding leaves less room than one character is still drawn, a character to a line. */
    @Test(timeout = 20000)
    public void aTipNarrowerThanACharacterIsDrawn() {
        com.valletix.jalrorix.nativepage.view.WordForWordTextView tip = new com.valletix.jalrorix.nativepage.view.WordForWordTextView(RuntimeEnvironment.getApplication());
        tip.setText("每日一练");
        tip.setPadding(20, 0, 20, 0);
        tip.layout(0, 0, 40, 100);
        tip.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(40, 100, android.graphics.Bitmap.Config.ARGB_8888)));
    }
}
