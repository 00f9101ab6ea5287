/*
 * Drives the role-talk flow against a local SDK server. A launch through the IFlipped service
 * yields an Intent that opens the video list. Choosing its first video starts the role-choice
 * screen, and picking a role updates that screen. Each screen fills asynchronously, so the test
 * polls with ModuleData.await before reading views. The server is stopped in finally even when an
 * assertion fails.
 */
package com.galveren.ienglish.speech.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveren.ienglish.ModuleData;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.OpenListener;
import com.galveren.ienglish.entrance.Flippedjxb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;


@RunWith(RobolectricTestRunner.class)
public class RoleTalkModuleTest {

    /** openSpeechByTalk without a video opens the role-talk list that the SDK server sends; a video there opens its
     * roles from its captions, read from the server's files of the module. */
    @Test
    public void listOpensRoleChoicesOfVideo() throws Exception {
        ApiServer server = ModuleData.serve();
        try {
            Intent intent = ModuleData.launched(new Runnable() {
                public void run() {
                    Flippedjxb.getService(IFlipped.class).openSpeechByTalk(RuntimeEnvironment.getApplication(), "101_A", "Module 1", null, (OpenListener) null);
                }
            });
            final VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
            assertTrue(ModuleData.await(() -> list.listView.getAdapter().getCount() == 2));
            // The first of the two listed videos; the Intent it starts must carry talk1.mp4 as
            // voiceName, and the role-choice screen is then built from that Intent.
            list.openVideo(0);
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals("talk1.mp4", next.getStringExtra("voiceName"));
            RoleTalkChoicesActivity choices = Robolectric.buildActivity(RoleTalkChoicesActivity.class, next).setup().get();
            assertTrue(ModuleData.await(() -> choices.roleContainer.getChildCount() > 0));

            // The first child of roleContainer holds one view per role, two here; clicking index 1
            // must set selectedRole to 1 and show that role's name.
            LinearLayout roles = (LinearLayout) choices.roleContainer.getChildAt(0);
            assertEquals(2, roles.getChildCount());
            roles.getChildAt(1).performClick();
            assertEquals(1, choices.selectedRole);
            assertEquals("Amy", choices.roleNameView.getText().toString());
        } finally {
            server.stop();
        }
    }
}
