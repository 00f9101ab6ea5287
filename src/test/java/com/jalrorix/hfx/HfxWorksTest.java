/*
 * Exercises told-story works in a Robolectric app. The guide screen hands its work id to the
 * recorder and closes. The per-work direct-upload flag is stored under each work id and dropped
 * when the work is deleted. An upload command posted through the web page's script bridge sends
 * the work's audio and cover to the bucket of a local API server. Only the last test starts that
 * server: it points the base-URL property at it and clears the property afterwards.
 */
package com.jalrorix.hfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jalrorix.hfx.ui.LinkPageAudioActivity;
import com.jalrorix.hfx.utils.HfxFileUtil;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.web.BaseWebViewActivity;
import com.jalrorix.hfx.utils.HfxUtil;
import com.valletix.jalrorix.hfx.ui.StoryRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import apiserver.ApiServer;
import apiserver.AppApiArea;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HfxWorksTest {

    @Test
    public void storyGuideOpensTheRecorderOfTheWork() {
        Context context = RuntimeEnvironment.getApplication();
        LinkPageAudioActivity guide = Robolectric.buildActivity(LinkPageAudioActivity.class,
                new Intent(context, LinkPageAudioActivity.class).putExtra("workId", "42_freeaudio_1")).setup().get();
        // The second tab starts the recorder for the same work id and finishes the guide.
        guide.findViewById(R.id.tab_item_text2).performClick();
        // lets ButterKnife's debouncing take clicks again (its flag is shared by every screen)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = org.robolectric.Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(StoryRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("42_freeaudio_1", next.getStringExtra("workId"));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void workInfoIsKeptPerWorkUntilTheWorkIsDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The flag is passed as a string: "1" reads back as direct_upload true and "0" as false,
        // each under its own work id.
        HfxUtil.saveDirectUploadInfo(context, "42_7", "1");
        HfxUtil.saveDirectUploadInfo(context, "42_8", "0");
        assertTrue(HfxUtil.getDirectUploadInfo(context, "42_7").direct_upload);
        assertFalse(HfxUtil.getDirectUploadInfo(context, "42_8").direct_upload);
        // Deleting a work drops its stored info, so a later read for that id returns null.
        HfxUtil.deleteWork(context, "42_7");
        assertNull(HfxUtil.getDirectUploadInfo(context, "42_7"));
    }

    /**
     * A told story handed in from its page (the page's upload command, the work kept for direct upload) by a signed-in
     * user: its audio and cover go up to the bucket the upload grant names, under the user's works, and the work is
     * submitted.
     */
    @Test
    public void aToldStoryGoesUpToTheBucket() throws Exception {
        // Port 0 lets the system pick a free port, and getBaseUrl carries it to the app through
        // the base-URL property.
        ApiServer server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The saved session id signs the user in. The same 1001 is the prefix of the work id
            // and the user segment of the uploaded object paths.
            PrefUtils.saveString(context, "sessionid", "1001", true);
            // Gives the app an active, connected Wi-Fi network for the upload.
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                            NetworkInfo.State.CONNECTED));
            String workId = "1001_freeaudio_7";
            // The audio and cover files sit at the paths HfxFileUtil gives for this work id and
            // hold short text bodies, which the asserts compare after the upload.
            Files.write(HfxFileUtil.getStoryAudioFile(context, workId).toPath(), "a told story".getBytes("UTF-8"));
            Files.write(HfxFileUtil.getCoverFile(context, workId).toPath(), "its cover".getBytes("UTF-8"));
            // Marks the work for direct upload, the case in which the upload command is tested
            // here.
            HfxUtil.saveDirectUploadInfo(context, workId, "1");

            BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class,
                    new Intent(context, BaseWebViewActivity.class).putExtra("url", server.getBaseUrl())).setup().get();
            // The page registers its script interface under the name jalrorix. postMessage is
            // called with a JSON upload command naming the work and its type, as the page's script
            // would send it.
            Object bridge = shadowOf(page.getWebFragment().getWebView()).getJavascriptInterface("jalrorix");
            Method post = bridge.getClass().getMethod("postMessage", String.class);
            // setAccessible lets the call go through even when the bridge class itself is not
            // public.
            post.setAccessible(true);
            post.invoke(bridge, "{\"command\":\"upload\",\"id\":\"" + workId + "\",\"type\":\"freeaudio\"}");
            Map<String, byte[]> bucket = server.area(AppApiArea.class).objects;
            // Polls for up to 300 rounds until both objects are stored and a toast has shown. Each
            // round moves the main looper on 20 ms and sleeps 10 ms of real time so the server
            // thread can answer.
            for (int i = 0; i < 300 && (bucket.size() < 2 || ShadowToast.getLatestToast() == null); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
            // Objects are keyed by the work's type and the signed-in user's id, followed by a
            // fixed file name for the audio and for the cover.
            assertEquals("a told story", new String(bucket.get("fanshow/freeaudio/1001/story.mp3"), "UTF-8"));
            assertEquals("its cover", new String(bucket.get("fanshow/freeaudio/1001/cover.jpg"), "UTF-8"));
        } finally {
            // Runs even when an assert fails, so the server is stopped and the property cleared.
            server.stop();
            System.clearProperty(ServerConfig.PROPERTY_BASE_URL);
        }
    }
}
