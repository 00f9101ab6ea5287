/*
 * Checks the video side of the lesson web page and the ExoPlayer fragment against one local
 * ApiServer started for the whole class. Its base URL is published through the ServerConfig system
 * property before any activity is built. The page test loads the web view and sends a mediainfo
 * message through its JavaScript bridge. It then expects a MediaPlayerFragment for that URL placed
 * over the page. The second test drives ExoPlayerFragment alone to a failed load and checks its
 * retry button.
 */
package com.google.android.exoplayer.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.web.VideoWebViewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;

import apiserver.ApiServer;

/** A video lesson page hands its video to the screen, which plays it above the page. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {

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

    /**
     * Depth-first search for the first WebView at or under view, returning null when there is
     * none; for a view that is not a ViewGroup, the loop ends at once.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void pagesVideoPlaysAboveThePage() throws Exception {
        VideoWebViewActivity page = Robolectric.buildActivity(VideoWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoWebViewActivity.class).putExtra("url", server.getBaseUrl() + "/").putExtra("template", "video")).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bridge is registered under the name jalrorix. Its class is not imported here, so
        // postMessage is looked up and called by reflection, with setAccessible allowing the call
        // even if that class is not public.
        Object bridge = shadowOf(find(page.findViewById(R.id.webview_layout))).getJavascriptInterface("jalrorix");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        String video = server.getBaseUrl() + "/api/dub/video/1";
        post.invoke(bridge, "{\"command\":\"mediainfo\",\"playurl\":\"" + video + "\",\"title\":\"Peppa\",\"duration\":10}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment player = page.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
        assertEquals(video, ((MediaPlayerFragment) player).getUri().toString());
        ViewGroup container = page.findViewById(R.id.video_fragment);
        // The height must be width × 9 / 16 in integer division, e.g. a width of 1080 gives 9720 /
        // 16 = 607.
        assertEquals(player.getView(), container.getChildAt(0));
        // 16:9 over the page's top
        assertEquals(container.getWidth() * 9 / 16, container.getHeight());
    }

    /** On a mobile network the player waits for "continue"; a video that then fails offers its retry. */
    @Test
    public void continuedVideoThatFailsOffersRetry() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExoPlayerFragment player = new ExoPlayerFragment();
        Bundle arguments = new Bundle();
        arguments.putString("uri", server.getBaseUrl() + "/no/such/video.mp4");
        player.setArguments(arguments);
        // commitNow attaches the fragment synchronously, so its view exists for the click below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        // After continue is tapped, the load of the unknown path must fail within the idled second
        // and show retry_button.
        player.getView().findViewById(R.id.tv_continue_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.getView().findViewById(R.id.retry_button).isShown());
    }
}
