/*
 * Exercises the offline-cache screens against one ApiServer shared by the whole class, with a
 * cache entry inserted straight into CacheManager. The first test lists a cached course, taps it
 * into CachedActivity, and runs the MainService request that screen starts by hand. It then waits
 * for the entry's token to change and taps a lesson, once before and once after the server grants
 * the course. The second test taps a paused lesson in CachingActivity, runs the started service,
 * and waits for the lesson file to appear with the size the server gives it. The tap helper and
 * openCourse rely on the rows having been laid out and on the entry id wk101.
 */
package com.valletix.jalrorix.weikecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.CacheItem;
import com.valletix.jalrorix.nativepage.MainTabsTest;
import com.valletix.jalrorix.receiver.MainService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import apiserver.ApiServer;
import apiserver.WeikeArea;

/** The offline cache: the cached course is listed, and its lessons play only while the course is bought. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // The property is cleared so that later test classes do not pick up the address of a
        // server that is already stopped.
        System.clearProperty(ServerConfig.PROPERTY_BASE_URL);
    }

    /**
     * Simulates a finger tap on one row: a DOWN and an UP event 50 ms apart at the same point,
     * which the list's item click handling receives as a click.
     */
    private static void tap(RecyclerView list, int position) {
        // A headless list has no size, so it is measured (spec 0 is UNSPECIFIED) and laid out at
        // 480 by 2000 px; without this, findViewByPosition returns null and the row lookup throws.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch point is 10 px inside the row's left edge, at its vertical middle.
        float x = row.getLeft() + 10, y = (row.getTop() + row.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the course's cached lessons and runs the token request the screen hands to MainService. */
    private static CachedActivity openCourse(Application app, Intent open) throws Exception {
        // Building the screen is expected to start MainService, and that request is read from the
        // application shadow.
        CachedActivity course = Robolectric.buildActivity(CachedActivity.class, open).setup().visible().get();
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), request.getComponent().getClassName());
        // Robolectric does not run started services, so the request is delivered by hand with
        // start id 1.
        Robolectric.buildService(MainService.class, request).create().startCommand(0, 1);
        // The token is sampled before polling; the loop then gives the main looper 20 ms steps and
        // background threads 10 ms of real time, for at most 300 rounds, until the token differs
        // from that value.
        String before = CacheManager.getInstance().getCacheEntity(app, "wk101").token;
        // The entity id wk101 is hard-coded, so this helper works only with the course entry that
        // the first test inserts.
        for (int i = 0; i < 300 && TextUtils.equals(before, CacheManager.getInstance().getCacheEntity(app, "wk101").token); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        Thread.sleep(1100); // past the second the token was given in
        shadowOf(Looper.getMainLooper()).idle();
        return course;
    }

    @Test
    public void theCachedCourseIsListedAndPlaysOnlyOnceBought() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The signed-in user id 42 matches the "42" passed to each CacheItem below.
        AppUtils.userPrefs(app).edit().putLong("user_id", 42L).commit();
        File audio = new File(app.getFilesDir(), "wk101.wav");
        // A 1024-byte file of zeros stands in as the cached audio, and its path is stored in the
        // entry.
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[1024]);
        }
        // This entry passes 3 as its third argument, where the paused entry in the next test
        // passes 0.
        CacheManager.getInstance().insertCacheEntity(app, new CacheItem(null, "42", 3, "audio", null, null, "0.1", "3",
                "wk101", "第1课 a o e", null, "wk1", "拼音入门", null, null, null, 0, 0, audio.getPath(), "1"));

        OfflineCacheActivity cache = Robolectric.buildActivity(OfflineCacheActivity.class).setup().visible().get();
        // The course title given to the entry must be visible somewhere in the screen's view tree.
        assertTrue(MainTabsTest.shows(cache.getWindow().getDecorView(), "拼音入门"));
        tap(cache.findViewById(R.id.rvCache), 0);
        Intent open = shadowOf(cache).getNextStartedActivity();
        // The started screen is keyed by the course value wk1, not by the lesson id wk101.
        assertEquals("wk1", open.getStringExtra("key"));

        // not bought: the server's token ends now, so the lesson is refused
        CachedActivity course = openCourse(app, open);
        tap(course.findViewById(R.id.recyclerView), 0);
        assertEquals("您购买的微课已过期，请先购买", ShadowToast.getTextOfLatestToast());

        // After the server grants course wk1, reopening the course fetches a new token.
        server.area(WeikeArea.class).grant("wk1", 30);
        // Without this reset, the refusal toast from the first attempt would still be the latest
        // one, and the next assertion would fail even if the lesson played.
        ShadowToast.reset();
        course = openCourse(app, open);
        tap(course.findViewById(R.id.recyclerView), 0);
        // Only the refusal text is ruled out: any other toast, or none, passes.
        assertNotEquals("您购买的微课已过期，请先购买", ShadowToast.getTextOfLatestToast());
    }

    /** A paused lesson tapped in the downloading list is fetched again by its id, and its file (bytes as the server sizes it) downloads. */
    @Test
    public void aPausedLessonTappedDownloadsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.userPrefs(app).edit().putLong("user_id", 42L).commit();
        // The shadow ConnectivityManager is made to report a connected Wi-Fi network before the
        // download is started.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // The path comes from CacheManager for lesson wk201 in course wk2, so the loop below waits
        // on the same path the entry records.
        File lesson = new File(CacheManager.getInstance().getCachedFilePath(app, "wk201", "wk2"));
        CacheItem paused = new CacheItem(null, "42", 0, "audio", null, null, "0.1", "3", "wk201", "第1课 十以内加法", null,
                "wk2", "口算练习", null, null, null, 0, 0, lesson.getPath(), "1");
        CacheManager.getInstance().insertCacheEntity(app, paused);
        // The entry is deleted in finally so that it does not stay in the cache when an assertion
        // fails.
        try {
            CachingActivity caching = Robolectric.buildActivity(CachingActivity.class).setup().visible().get();
            assertTrue(MainTabsTest.shows(caching.getWindow().getDecorView(), "第1课 十以内加法"));
            tap(caching.findViewById(R.id.rvCache), 0);
            // The tap starts MainService, which is run by hand with start id 1, as in openCourse.
            Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // The loop waits for at most 300 rounds of 20 ms looper time and 10 ms real sleep for
            // the file to exist.
            for (int i = 0; i < 300 && !lesson.exists(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            // The expected length is 44 + 8000 × 3 = 24044 bytes.
            assertEquals(44 + 8000 * 3, lesson.length()); // the server's three-second tone
            // 24044 bytes is about 0.023 MB, which the stored size string shows as 0.0 at one
            // decimal place.
            assertEquals("0.0", CacheManager.getInstance().getCacheEntity(app, "wk201").size); // its bytes in MB
        } finally {
            CacheManager.getInstance().deleteCacheEntity(app, CacheManager.getInstance().getCacheEntity(app, "wk201"));
        }
    }
}
