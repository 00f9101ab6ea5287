/*
 * Robolectric test that the page's video_dub app action opens the dub screen only when the phone's
 * codec list allows it. It starts its own API server inside a try block, so the finally stops it
 * even when an assertion fails. The same command is posted twice. Before Phone.setUp() a dialog
 * refuses and no activity starts. After it, DubVideoActivity opens with the command's URL as its
 * json_url extra.
 */
package com.valletix.jalrorix.web;

import static com.valletix.jalrorix.ui.MainActivityTest.pageOf;
import static com.valletix.jalrorix.ui.MainActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.dub.DubVideoActivity;
import com.jalrorix.util.ServerConfig;
import com.valletix.jalrorix.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

/** The page's dub command checks the phone first: the dub screen needs an H.264 video encoder. */
@RunWith(RobolectricTestRunner.class)
public class VideoDubCommandTest {

    @Test
    public void dubOpensOnlyOnAPhoneThatEncodesVideo() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty(ServerConfig.PROPERTY_BASE_URL, server.getBaseUrl());
        try {
            BaseWebViewActivity web = Robolectric.buildActivity(BaseWebViewActivity.class,
                    new Intent().putExtra("url", server.getBaseUrl() + "/html/index.html")).setup().visible().get();
            AbsFragment page = pageOf(web);
            String dub = "{\"command\":\"appaction\",\"name\":\"video_dub\",\"url\":\"" + server.getBaseUrl() + "/api/dub/1\"}";

            // no encoder in the codec list: the user is told, and nothing opens
            page.handleCommand(new JsonParser().parse(dub).getAsJsonObject());
            // Idling the main looper lets the refusal dialog be shown before ShadowDialog is asked
            // for the latest one.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog refused = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) refused.findViewById(android.R.id.message)).getText().toString().contains("不支持"));
            // A null next-started activity means the refused command launched nothing.
            assertNull(shadowOf(web).getNextStartedActivity());

            // From here the codec list offers an encoder, so the same command must now pass the
            // check.
            Phone.setUp();
            page.handleCommand(new JsonParser().parse(dub).getAsJsonObject());
            Intent opened = nextStarted(web);
            assertEquals(DubVideoActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(server.getBaseUrl() + "/api/dub/1", opened.getStringExtra("json_url"));
        } finally {
            server.stop();
        }
    }
}
