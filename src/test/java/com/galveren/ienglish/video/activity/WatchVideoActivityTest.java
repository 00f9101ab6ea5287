/*
 * Runs openVideo twice against the local SDK server. Without a video name it must open book
 * 101_A's animation list; with Module 2 and b.mp4 it must open the player for that video, with its
 * title and subtitles. The server is stopped in finally, so a failed assertion does not leave it
 * running.
 */
package com.galveren.ienglish.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galveren.ienglish.ModuleData;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.OpenListener;
import com.galveren.ienglish.entrance.Flippedjxb;
import com.galveren.ienglish.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WatchVideoActivityTest {

    /** openVideo lists the animations that the SDK server sends for the book without a video name, and plays the
     * named one with one, with the subtitles that the server gives for it. */
    @Test
    public void listsAndOpensNamedVideoWithSubtitles() throws Exception {
        ApiServer server = ModuleData.serve();
        try {
            Intent intent = ModuleData.launched(new Runnable() {
                public void run() {
                    Flippedjxb.getService(IFlipped.class).openVideo(RuntimeEnvironment.getApplication(), "101_A", null, null, (OpenListener) null);
                }
            });
            final VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
            // The list arrives asynchronously, so await polls until both of the book's two
            // animations are in the adapter.
            assertTrue(ModuleData.await(() -> list.listView.getAdapter().getCount() == 2));

            intent = ModuleData.launched(new Runnable() {
                public void run() {
                    Flippedjxb.getService(IFlipped.class).openVideo(RuntimeEnvironment.getApplication(), "101_A", "Module 2", "b.mp4", (OpenListener) null);
                }
            });
            final WatchVideoActivity watch = Robolectric.buildActivity(WatchVideoActivity.class, intent).setup().get();
            assertEquals("Goodbye", ((TextView) watch.findViewById(R.id.watch_title)).getText().toString());
            assertEquals(View.VISIBLE, watch.downloadView.getVisibility());
            // Subtitles load after the screen is built, so both lists are read only once
            // subtitleTimes is non-empty.
            assertTrue(ModuleData.await(() -> !watch.subtitleTimes.isEmpty()));
            // Times and lines pair by index: 1500 goes with "Good morning." and 62250 with
            // "Goodbye.".
            assertEquals(Arrays.asList(1500, 62250), watch.subtitleTimes);
            assertEquals(Arrays.asList("Good morning.", "Goodbye."), watch.subtitleLines);
        } finally {
            server.stop();
        }
    }
}
