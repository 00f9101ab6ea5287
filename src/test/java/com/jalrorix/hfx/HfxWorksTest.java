package com.jalrorix.hfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.jalrorix.hfx.ui.LinkPageAudioActivity;
import com.jalrorix.hfx.utils.HfxUtil;
import com.valletix.jalrorix.hfx.ui.StoryRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HfxWorksTest {

    @Test
    public void storyGuideOpensTheRecorderOfTheWork() {
        Context context = RuntimeEnvironment.getApplication();
        LinkPageAudioActivity guide = Robolectric.buildActivity(LinkPageAudioActivity.class,
                new Intent(context, LinkPageAudioActivity.class).putExtra("workId", "42_freeaudio_1")).setup().get();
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
        HfxUtil.saveDirectUploadInfo(context, "42_7", "1");
        HfxUtil.saveDirectUploadInfo(context, "42_8", "0");
        assertTrue(HfxUtil.getDirectUploadInfo(context, "42_7").direct_upload);
        assertFalse(HfxUtil.getDirectUploadInfo(context, "42_8").direct_upload);
        HfxUtil.deleteWork(context, "42_7");
        assertNull(HfxUtil.getDirectUploadInfo(context, "42_7"));
    }
}
