package com.galveren.ienglish.video.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galveren.flippedjxb.utils.ACache;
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

@RunWith(RobolectricTestRunner.class)
public class WatchVideoActivityTest {

    /** openVideo lists a book's animations without a video name, and plays the named one with one. */
    @Test
    public void listsAndOpensNamedVideoWithSubtitles() throws Exception {
        ACache.get(RuntimeEnvironment.getApplication()).put("video_B2F", ModuleData.encrypt("<root><moduleList>"
                + "<module><name>Module 1</name><aliasName>M1</aliasName><videos><video file='a.mp4' duration='10' title='Hello'/></videos></module>"
                + "<module><name>Module 2</name><aliasName>M2</aliasName><videos><video file='b.mp4' duration='20' title='Goodbye'/></videos></module>"
                + "</moduleList></root>"));
        Intent intent = ModuleData.launched(new Runnable() {
            public void run() {
                Flippedjxb.getService(IFlipped.class).openVideo(RuntimeEnvironment.getApplication(), "B2F", null, null, (OpenListener) null);
            }
        });
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        assertEquals(2, list.listView.getAdapter().getCount());

        intent = ModuleData.launched(new Runnable() {
            public void run() {
                Flippedjxb.getService(IFlipped.class).openVideo(RuntimeEnvironment.getApplication(), "B2F", "Module 2", "b.mp4", (OpenListener) null);
            }
        });
        WatchVideoActivity watch = Robolectric.buildActivity(WatchVideoActivity.class, intent).setup().get();
        assertEquals("Goodbye", ((TextView) watch.findViewById(R.id.watch_title)).getText().toString());
        assertEquals(View.VISIBLE, watch.downloadView.getVisibility());

        watch.loadSubtitle("[00:01.5]Good morning.\nnoise\n[01:02.25]Goodbye.\n");
        assertEquals(Arrays.asList(1500, 62250), watch.subtitleTimes);
        assertEquals(Arrays.asList("Good morning.", "Goodbye."), watch.subtitleLines);
    }
}
