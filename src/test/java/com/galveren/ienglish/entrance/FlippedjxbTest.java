package com.galveren.ienglish.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.activity.BookContentActivity;
import com.galveren.flippedjxb.sdk.R;
import com.galveren.flippedjxb.sdk.player.AudioPlayer;
import com.galveren.flippedjxb.sdk.task.TokenRefreshTask;
import com.galveren.flippedjxb.view.BookInfoRelativeLayout;

import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;
import com.galveren.flippedjxb.sdk.Listener.UserListener;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.galveren.flippedjxb.sdk.data.FlippedjxbFile;
import com.galveren.flippedjxb.sdk.helper.CryptoUtils;
import com.galveren.flippedjxb.sdk.login.SyncManager;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.OpenListener;
import com.jalrorix.util.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/** A textbook downloaded from the SDK server through the SDK entrance, and the purchase gate in front of it. */
@RunWith(RobolectricTestRunner.class)
public class FlippedjxbTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ServerConfig.init(app);
        ServerConfig.setBaseUrl(app, server.getBaseUrl());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs the phone in on the SDK server, downloads book 101 and returns what the listener heard. */
    private List<String> download(String phone) throws Exception {
        final List<String> events = new ArrayList<>();
        Flippedjxb.setUserID(phone);
        new SyncManager(app).login(phone, new UserListener() {
            @Override
            public void onMessage(int code, String msg) {
                events.add("login " + code);
            }
        });
        await(events, 1);
        new FlippedjxbFile("101_A").downloadFile(app, true, new DownloadSingleFileListener() {
            @Override
            public void onUnzipSuccess() {
                events.add("unzipped");
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        await(events, 2);
        return events;
    }

    private static void await(List<?> events, int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void boughtBookDownloadsAndUnzips() throws Exception {
        assertEquals("[login 8003, unzipped]", download("13800000000").toString());

        assertEquals(FileState.UNZIPSUCCESS, Flippedjxb.getBookState(app, "101_A"));
        assertEquals(1, Flippedjxb.getService(IFlipped.class).getAllBooks(app).size());
        File saved = new File(SDKClient.getService(SdkApi.class).getSavePath(), "101_A/" + CryptoUtils.encrypt32("book.xml"));
        assertTrue(saved.isFile());
    }

    @Test
    public void openedBookShowsItsPagesAndATapAreaPlaysItsSentence() throws Exception {
        download("13800000000");
        final List<Integer> codes = new ArrayList<>();
        Flippedjxb.getService(IFlipped.class).openBook(app, "101_A", new OpenListener() {
            @Override
            public void onSuccess() {
                codes.add(0);
            }

            @Override
            public void onError(int code, String message) {
                codes.add(code);
            }
        });
        assertEquals("[0]", codes.toString());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BookContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("101_A", opened.getStringExtra("bookSN"));

        BookContentActivity reader = Robolectric.buildActivity(BookContentActivity.class, opened).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ViewPager pages = reader.findViewById(R.id.id_viewpager);
        for (int i = 0; i < 200 && pages.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(4, pages.getAdapter().getCount());

        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BookInfoRelativeLayout areas = overlayWithAreas(pages);
        assertEquals(3, areas.getChildCount());
        View hello = areas.getChildAt(0);
        hello.performClick();
        assertTrue(hello.isSelected());
        assertTrue(AudioPlayer.getInstance().getPlaying().endsWith(
                CryptoUtils.encrypt16("MODULE 1 - Unit 1") + "/" + CryptoUtils.encrypt32("data/MODULE 1 - Unit 1/audio/hello.mp3")));

        // the page's menu lists its sound, which plays in the reader's music view
        areas.getChildAt(2).performClick();
        android.view.Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals("Listen to the chant", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.listen_music).getVisibility());
    }

    private static BookInfoRelativeLayout overlayWithAreas(View view) {
        if (view instanceof BookInfoRelativeLayout && ((ViewGroup) view).getChildCount() > 0) return (BookInfoRelativeLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BookInfoRelativeLayout found = overlayWithAreas(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void bookNotBoughtIsRefusedAndDoesNotOpen() throws Exception {
        assertEquals("[login 8003, error 9005]", download("13900000000").toString());

        assertEquals(FileState.DOWNLOADERROR, Flippedjxb.getBookState(app, "101_A"));
        final List<Integer> codes = new ArrayList<>();
        Flippedjxb.getService(IFlipped.class).openBook(app, "101_A", new OpenListener() {
            @Override
            public void onSuccess() {
                codes.add(0);
            }

            @Override
            public void onError(int code, String message) {
                codes.add(code);
            }
        });
        assertEquals("[9007]", codes.toString());
    }

    @Test
    public void tokenTakenByASignInElsewhereIsReportedToTheReader() throws Exception {
        download("13800000000");
        final List<Integer> states = new ArrayList<>();
        TokenRefreshTask refresh = new TokenRefreshTask(app, code -> states.add(code));
        refresh.run();
        await(states, 1);
        assertEquals("[]", states.toString());

        HttpURLConnection elsewhere = (HttpURLConnection) new URL(server.getBaseUrl() + "/jxb/api/v1/auth/login").openConnection();
        elsewhere.setDoOutput(true);
        try (OutputStream out = elsewhere.getOutputStream()) {
            out.write("user_eid=13800000000".getBytes("UTF-8"));
        }
        assertEquals(200, elsewhere.getResponseCode());
        refresh.run();
        await(states, 1);
        assertEquals("[1]", states.toString());
    }
}
